/*
 * Holds the values for creating one leave entry, every one of them a string.
 */
package com.bw.mobilepod.api.request;

public class ReqInsertLeaveCreate {
    public String employeeName;
    public String telNo;
    public String brCode;
    public String vhcCode;
    public String leaveTypeNo;
    public String leaveReason;
    /**
     * startDate and endDate are plain strings, and nothing here checks their format or that the
     * start comes before the end.
     */
    public String startDate;
    public String endDate;

    public ReqInsertLeaveCreate(String employeeName, String telNo, String brCode, String vhcCode, String leaveTypeNo, String leaveReason, String startDate, String endDate) {
        this.employeeName = employeeName;
        this.telNo = telNo;
        this.brCode = brCode;
        this.vhcCode = vhcCode;
        this.leaveTypeNo = leaveTypeNo;
        this.leaveReason = leaveReason;
        this.startDate = startDate;
        this.endDate = endDate;
    }
}
