/*
 * One return invoice row that Gson reads from upper-case keys: document and invoice numbers,
 * customer name and ship-to area, document code, branch code and document status.
 */
package com.bw.mobilepod.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class ReturnInvoice implements Serializable {
    @SerializedName("DOC_ID")
    public String billNo;//เอกสาร

    @SerializedName("INV_NO")
    public String invoiceNo;//ใบส่งสินค้า

    @SerializedName("CUS_NAME")
    public String customerName;//ชื่อร้านค้า

    @SerializedName("CUS_SHIPSUBDISTRICT")
    public String subDistrict;//ตำบล

    @SerializedName("CUS_SHIPDISTRICT")
    public String district;//อำเภอ

    @SerializedName("CUS_SHIPPROVINCE")
    public String province;//จังหวัด

    @SerializedName("C1_DOCCODE")
    public String c1_doccode;//เอกสาร

    @SerializedName("BR_CODE")
    public String br_code;

    @SerializedName("DOC_STATUS")
    public String doc_status;

    /**
     * Has no annotation and defaults to false, so Gson matches it only by the name isSelected.
     */
    public boolean isSelected = false;
}
