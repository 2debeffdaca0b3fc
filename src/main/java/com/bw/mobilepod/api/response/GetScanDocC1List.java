/*
 * Reply with status, error and a list of ScanDocManifest entries.
 */
package com.bw.mobilepod.api.response;

import com.bw.mobilepod.model.ScanDocManifest;

import java.util.List;

public class GetScanDocC1List {
    public String status;
    public String error;
    public List<ScanDocManifest> manifestList;
}
