/*
 * Serializable holder for a customer's local name, coordinates and address parts, all kept as
 * strings that default to empty.
 */
package com.bw.mobilepod.data;

import java.io.Serializable;

public class RecDataFromBill implements Serializable {

    public String cus_Localname = "";
    public String cus_Lat = "";
    public String cus_Lng = "";

    public String geo_Add = ""; // เลขที่ ประเภท หมวด
    public String geo_Dist = ""; // อำเภอ
    public String geo_Subdist = ""; // ตำบล
    public String geo_Prov = ""; // จังหวัด

    public RecDataFromBill() {

    }
}
