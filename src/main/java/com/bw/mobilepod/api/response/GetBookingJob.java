/*
 * Reply with status and error strings plus a single bookingType value.
 */
package com.bw.mobilepod.api.response;

public class GetBookingJob {
    public String status;
    public String error;
    public String bookingType;
}
