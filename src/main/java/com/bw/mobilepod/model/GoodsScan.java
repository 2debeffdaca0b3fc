/*
 * One goods line to scan for a document, with expected and scanned quantities both kept as text.
 * It is Serializable, which LoadingInvoice needs because it holds a list of these.
 */
package com.bw.mobilepod.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class GoodsScan implements Serializable {
    @SerializedName("C1_DOCCODE")
    public String c1_doccode;//เอกสาร

    @SerializedName("CUS_NAME")
    public String cus_name;

    @SerializedName("BARCODE")
    public String barcode;

    @SerializedName("ITEMS_NAME")
    public String items_name;

    @SerializedName("UNIT")
    public String unit;

    @SerializedName("QTY")
    public String qty;

    /**
     * Starts at "0" and keeps that value when the JSON has no SCANQTY key.
     */
    @SerializedName("SCANQTY")
    public String scanQty = "0";

    @SerializedName("BR_CODE")
    public String br_code;

    @SerializedName("VHC_CODE")
    public String vhc_code;
}
