/*
 * Pairs a vhc_code with a br_code in one request object with public fields.
 */
package com.bw.mobilepod.api.request;

public class ReqInsertBookingJob {
    public String vhc_code;
    public String br_code;

    public ReqInsertBookingJob(String vhc_code, String br_code) {
        this.vhc_code = vhc_code;
        this.br_code = br_code;
    }
}
