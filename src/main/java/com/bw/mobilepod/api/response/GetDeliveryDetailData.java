/*
 * Reply giving one dh_doc_code with its DeliveryDetail rows, plus status and error text.
 */
package com.bw.mobilepod.api.response;

import com.bw.mobilepod.model.DeliveryDetail;

import java.util.List;

public class GetDeliveryDetailData {
    public String status;
    public String error;
    public String dh_doc_code;
    public List<DeliveryDetail> delivery_detail_list;
}
