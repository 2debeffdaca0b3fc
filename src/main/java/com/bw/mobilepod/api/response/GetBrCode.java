/*
 * Reply with status and error text and a list of BrCode entries.
 */
package com.bw.mobilepod.api.response;

import com.bw.mobilepod.model.BrCode;

import java.util.List;

public class GetBrCode {
    public String status;
    public String error;
    public List<BrCode> brCodeList;
}
