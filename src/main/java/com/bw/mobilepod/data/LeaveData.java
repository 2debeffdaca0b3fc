/*
 * Plain serializable holder for one leave request's details, with every text field starting as an
 * empty string rather than null.
 */
package com.bw.mobilepod.data;

import java.io.Serializable;

public class LeaveData implements Serializable {

    public String leaveDocCode = "";
    public String leaveTypeNo = "";
    public String leaveReason = "";

    public String employeeName = "";
    public String brCode = "";
    public String startDate = "";
    public String endDate = "";
    public String telNo = "";

}
