/*
 * Maps the POSITION_ID and POSITION_NAME JSON keys to two public Strings through Gson.
 */
package com.bw.mobilepod.model;

import com.google.gson.annotations.SerializedName;

public class EmPosition {
    @SerializedName("POSITION_ID")
    public String positionId;

    @SerializedName("POSITION_NAME")
    public String positionName;
}
