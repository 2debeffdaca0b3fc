/*
 * Reply with status, error and a plain list of c1 strings.
 */
package com.bw.mobilepod.api.response;

import java.util.List;

public class GetPodC1List {
    public String status;
    public String error;
    public List<String> c1List;
}
