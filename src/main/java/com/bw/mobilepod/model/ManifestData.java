/*
 * Gson reads the C1, DETAIL_DATE and CREATE_DATETIME keys into three Strings; the dates stay
 * unparsed text.
 */
package com.bw.mobilepod.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class ManifestData implements Serializable {
    @SerializedName("C1")
    public String c1;

    @SerializedName("DETAIL_DATE")
    public String detail_date;

    @SerializedName("CREATE_DATETIME")
    public String create_datetime;
}
