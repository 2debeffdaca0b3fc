/*
 * Reply that splits ManifestData into a waiting list and a history list, beside status and error.
 */
package com.bw.mobilepod.api.response;

import com.bw.mobilepod.model.ManifestData;

import java.util.List;

public class GetDeliveryC1List {
    public String status;
    public String error;
    public List<ManifestData> wait_manifest_list;
    public List<ManifestData> history_manifest_list;
}
