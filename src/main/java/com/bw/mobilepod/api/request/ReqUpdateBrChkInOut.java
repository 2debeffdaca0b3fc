/*
 * Holds a vhc_code, br_code and chkInOutType together; chkInOutType is free text, and no allowed
 * values are enforced here.
 */
package com.bw.mobilepod.api.request;

public class ReqUpdateBrChkInOut {
    public String vhc_code;
    public String br_code;
    public String chkInOutType;

    public ReqUpdateBrChkInOut(String vhc_code, String br_code, String chkInOutType) {
        this.vhc_code = vhc_code;
        this.br_code = br_code;
        this.chkInOutType = chkInOutType;
    }
}
