/*
 * Reply holding status and error text with one chkInOutType string.
 */
package com.bw.mobilepod.api.response;

public class GetBrChkInOut {
    public String status;
    public String error;
    public String chkInOutType;
}
