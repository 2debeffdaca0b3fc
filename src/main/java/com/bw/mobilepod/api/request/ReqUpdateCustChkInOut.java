/*
 * Groups the codes, cust_name and chkInOutType for a check-in or check-out with a lat and lng pair
 * in one request.
 */
package com.bw.mobilepod.api.request;

public class ReqUpdateCustChkInOut {
    public String vhc_code;
    public String c1_doccode;
    public String br_code;
    public String cust_name;
    public String chkInOutType;
    /**
     * lat and lng are strings, so the caller chooses their text format, and nothing here checks
     * that they are valid numbers.
     */
    public String lat;
    public String lng;

    public ReqUpdateCustChkInOut(String vhc_code, String c1_doccode, String br_code, String cust_name, String chkInOutType, String lat, String lng) {
        this.vhc_code = vhc_code;
        this.c1_doccode = c1_doccode;
        this.br_code = br_code;
        this.cust_name = cust_name;
        this.chkInOutType = chkInOutType;
        this.lat = lat;
        this.lng = lng;
    }
}
