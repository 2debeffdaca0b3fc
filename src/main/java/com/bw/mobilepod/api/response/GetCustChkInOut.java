/*
 * Reply with status, error and a single chkInOutType string.
 */
package com.bw.mobilepod.api.response;

public class GetCustChkInOut {
    public String status;
    public String error;
    public String chkInOutType;
}
