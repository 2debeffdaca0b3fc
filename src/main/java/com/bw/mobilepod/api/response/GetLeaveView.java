/*
 * Reply describing one leave: employee, status with its description, type, branch, dates and
 * reason, each held as a string.
 */
package com.bw.mobilepod.api.response;

public class GetLeaveView {
    public String status;
    public String error;
    public String employeeName;
    public String telNo;
    public String leaveStatus;
    public String leaveStatusDesc;
    public String leaveType;
    public String branch;
    public String startDate;
    public String endDate;
    public String reason;
}
