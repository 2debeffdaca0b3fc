/*
 * Reply with status, error, one badge value and five button values, each held as a string.
 */
package com.bw.mobilepod.api.response;

public class GetMenu {
    public String status;
    public String error;
    public String txvBadgePOD;
    public String btnPOD;
    public String btnLeaveList;
    public String btnBranchCheckInOut;
    public String btnDeliveryDetail;
    public String btnBookingJob;
}
