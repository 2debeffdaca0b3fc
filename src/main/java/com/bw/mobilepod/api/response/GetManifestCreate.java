/*
 * Reply listing hubs as BrCode entries and delivery types as strings; both lists start empty
 * rather than null.
 */
package com.bw.mobilepod.api.response;

import com.bw.mobilepod.model.BrCode;

import java.util.ArrayList;
import java.util.List;

public class GetManifestCreate {
    public String status;
    public String error;
    public List<BrCode> listHub = new ArrayList<>();
    public List<String> listDeliveryType = new ArrayList<>();
}
