/*
 * Keeps one invoice's delivery status, branch location and document details as Strings set by one
 * constructor, plus a selection flag and an integer program code. Being Serializable, it can pass
 * whole through Java serialization, so new fields need serializable types.
 */
package com.bw.mobilepod.model;

import java.io.Serializable;

public class Invoice implements Serializable {
    public String inv = "";// ใบแจ้งหนี้
    public String bill_no = "";//บิล
    public String invStatus = "";// สถานะการส่งสินค้า เข้า เดิน out scan
    public String br_code = "";// branch code
    public String br_lat = "";
    public String br_lng = "";
    public String br_id = "";
    public String c1_doccode = "";
    public String c1_date = "";
    public String c1_time = "";
    public String doc_invType = "";
    /**
     * Not a constructor argument, so every new Invoice starts unselected.
     */
    public boolean selected = false;

    public int fromProgram = 0;// code program

    public String receive_goods = "";
    public String ref ="";
    public String remark1 ="";
    public String remark2 ="";
    public String remark3 ="";

    /**
     * Takes seventeen values in an order unlike the field list: br_id comes before c1_doccode, and
     * bill_no and the branch coordinates follow the date and time, so positional calls must match
     * this signature. Each argument replaces its empty-string default, null included.
     */
    public Invoice(String inv,String invStatus, String br_code, String br_id,String c1_doccode, String c1_date, String c1_time,String bill_no,String br_lat,String br_lng,String doc_invType
                    ,int fromProgram,String receive_goods,String ref,String remark1,String remark2,String remark3) {
        this.inv = inv;
        this.invStatus = invStatus;
        this.br_code = br_code;
        this.c1_doccode = c1_doccode;
        this.br_id = br_id;
        this.c1_date = c1_date;
        this.c1_time = c1_time;
        this.bill_no = bill_no;
        this.br_lat = br_lat;
        this.br_lng = br_lng;
        this.doc_invType = doc_invType;
        this.fromProgram = fromProgram;
        this.receive_goods = receive_goods;
        this.ref = ref;
        this.remark1 = remark1;
        this.remark2 = remark2;
        this.remark3 = remark3;

    }
}
