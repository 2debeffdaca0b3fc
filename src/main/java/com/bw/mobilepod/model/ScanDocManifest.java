/*
 * Maps the C1_DOCCODE, CREATE_DATETIME and BR_CODE keys to Strings through Gson, and is
 * Serializable for Java serialization.
 */
package com.bw.mobilepod.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class ScanDocManifest implements Serializable {
    @SerializedName("C1_DOCCODE")
    public String c1_doccode;//เอกสาร

    @SerializedName("CREATE_DATETIME")
    public String create_datetime;

    @SerializedName("BR_CODE")
    public String br_code;
}
