/*
 * Holds one branch record that Gson fills from the upper-case JSON keys in the annotations; every
 * value, including latitude, longitude and check-in distance, stays a String.
 */
package com.bw.mobilepod.model;

import com.google.gson.annotations.SerializedName;

public class BrCode {
    @SerializedName("BR_CHKIN_DISTANCE")
    public String br_chkin_distance;
    @SerializedName("BRCODE")
    public String br_code;
    @SerializedName("BRID")
    public String br_id;
    @SerializedName("BRNAME")
    public String br_name;
    @SerializedName("BRLAT")
    public String br_lat;
    @SerializedName("BRLNG")
    public String br_lng;
}
