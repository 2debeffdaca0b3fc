/*
 * Reply with status, error and province names; the list starts empty, not null.
 */
package com.bw.mobilepod.api.response;

import java.util.ArrayList;
import java.util.List;

public class GetLogin {
    public String status;
    public String error;
    public List<String> listProvince = new ArrayList<>();
}
