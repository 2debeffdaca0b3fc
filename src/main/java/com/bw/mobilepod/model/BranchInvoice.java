/*
 * Carries one branch invoice row, either read from JSON by Gson through the upper-case keys or
 * built directly with the constructor. Because it is Serializable, the whole object can go through
 * Java serialization, so any field added must have a serializable type.
 */
package com.bw.mobilepod.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class BranchInvoice implements Serializable {
    @SerializedName("DOC_ID")
    public String billNo;//เอกสาร

    @SerializedName("INV_NO")
    public String invoiceNo;//ใบส่งสินค้า

    @SerializedName("DOC_INVTYPE")
    public String docType;//ประเภทเอกสาร

    @SerializedName("CUS_NAME")
    public String customerName;//ชื่อร้านค้า

    @SerializedName("CUS_SHIPSUBDISTRICT")
    public String subDistrict;//ตำบล

    @SerializedName("CUS_SHIPDISTRICT")
    public String district;//อำเภอ

    @SerializedName("CUS_SHIPPROVINCE")
    public String province;//จังหวัด

    /**
     * Has no annotation, so Gson matches it by the field name itself; the constructor never sets
     * it, so new objects start unselected.
     */
    public boolean isSelected = false;

    /**
     * Copies the seven values as given, with no null or empty checks.
     */
    public BranchInvoice(String billNo, String invoiceNo, String docType, String customerName, String subDistrict, String district, String province) {
        this.billNo = billNo;
        this.invoiceNo = invoiceNo;
        this.docType = docType;
        this.customerName = customerName;
        this.subDistrict = subDistrict;
        this.district = district;
        this.province = province;
    }
}
