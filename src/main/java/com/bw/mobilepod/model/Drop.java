/*
 * Holds one drop entry, all as Strings: address, subdistrict, district and province ids, extra
 * address text, document code, branch code, invoice, POD and express counts, and three remarks.
 */
package com.bw.mobilepod.model;

public class Drop {
    public String geo_Add = "";// id ที่อยู่
    public String geo_Sub = "";// id ตำบล
    public String geo_Dis = "";// id อำเภอ
    public String geo_Prv = "";// id จังหวัด
    public String cus_Localname = "";// ที่อยู่เพิ่มเติม
    public String c1_Doccode = "";// c1
    public String br_code = "";// branch code
    public String sum_AllInv = "";// จำนวนอินวอย
    public String sum_Status2 = "";// จำนวน pod
    public String sum_Express = "";//จำนวน express
    public String remark1 = "";// last invoice number
    public String remark2 = "";
    public String remark3 = "";

    /**
     * The parameter order differs from the field order: the document code comes first and the POD
     * count comes before the invoice total, so positional calls must follow this signature. Every
     * field is overwritten, so a null argument replaces its empty-string default.
     */
    public Drop(String c1_Doccode, String cus_Localname, String geo_Add, String geo_Sub, String geo_Dis, String geo_Prv, String sum_Status2, String sum_AllInv, String br_code, String sum_Express, String remark1, String remark2, String remark3) {
        this.cus_Localname = cus_Localname;
        this.geo_Add = geo_Add;
        this.geo_Sub = geo_Sub;
        this.geo_Dis = geo_Dis;
        this.geo_Prv = geo_Prv;
        this.c1_Doccode = c1_Doccode;
        this.sum_AllInv = sum_AllInv;
        this.sum_Status2 = sum_Status2;
        this.br_code = br_code;
        this.sum_Express = sum_Express;
        this.remark1 = remark1;
        this.remark2 = remark2;
        this.remark3 = remark3;
    }
}
