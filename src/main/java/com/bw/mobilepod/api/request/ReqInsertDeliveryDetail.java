/*
 * Holds one delivery document's header values together with its list of DeliveryDetail rows, so
 * they travel as one request object.
 */
package com.bw.mobilepod.api.request;

import com.bw.mobilepod.model.DeliveryDetail;

import java.util.List;

public class ReqInsertDeliveryDetail {
    public String dh_doc_code;
    public String c1;
    public String vhc_code;
    public List<DeliveryDetail> delivery_detail_list;
    /**
     * sum_currency is a String, not a number, so any total kept here is text and this class does
     * no arithmetic on it.
     */
    public String sum_currency;
    public String create_name;
    public String action_type;

    /**
     * Stores each argument as given; the list is kept by reference, so later changes the caller
     * makes to it show here.
     */
    public ReqInsertDeliveryDetail(String dh_doc_code, String c1, String vhc_code, List<DeliveryDetail> delivery_detail_list, String sum_currency, String create_name, String action_type) {
        this.dh_doc_code = dh_doc_code;
        this.c1 = c1;
        this.vhc_code = vhc_code;
        this.delivery_detail_list = delivery_detail_list;
        this.sum_currency = sum_currency;
        this.create_name = create_name;
        this.action_type = action_type;
    }
}
