/*
 * Pairs a vhc_code with a c1_doccode in one request object whose fields are public.
 */
package com.bw.mobilepod.api.request;

public class ReqUpdateBookingJobAccept {
    public String vhc_code;
    public String c1_doccode;

    public ReqUpdateBookingJobAccept(String vhc_code, String c1_doccode) {
        this.vhc_code = vhc_code;
        this.c1_doccode = c1_doccode;
    }
}
