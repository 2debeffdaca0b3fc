/*
 * Holds one leave request as Gson reads it: employee and branch names, document code, type and
 * status text, the raw status value, and the start, end and creation dates, all kept as unparsed
 * Strings.
 */
package com.bw.mobilepod.model;

import com.google.gson.annotations.SerializedName;

public class Leave {
    @SerializedName("EMPLOYEE_NAME")
    public String employeeName;

    @SerializedName("LEAVE_DOC_CODE")
    public String leaveDocCode;

    @SerializedName("LEAVE_TYPE_DESC")
    public String typeDesc;

    @SerializedName("START_DATE")
    public String startDate;

    @SerializedName("END_DATE")
    public String endDate;

    @SerializedName("LEAVE_STATUS_DESC")
    public String statusDesc;

    @SerializedName("CREATE_DATETIME")
    public String createDate;

    @SerializedName("LEAVE_STATUS")
    public String status;

    @SerializedName("BRNAME")
    public String brName;
}
