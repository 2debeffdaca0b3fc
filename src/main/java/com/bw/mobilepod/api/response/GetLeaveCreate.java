/*
 * Reply with four string lists, for leave types, reasons, employees and branch codes; none of them
 * is initialized here.
 */
package com.bw.mobilepod.api.response;

import java.util.List;

public class GetLeaveCreate {
    public String status;
    public String error;
    public List<String> listLeaveType;
    public List<String> listLeaveReason;
    public List<String> listEmployee;
    public List<String> listBrCode;
}
