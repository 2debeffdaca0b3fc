/*
 * Reply with the lists of branches as BrCode, positions as EmPosition, and provinces and contract
 * types as strings; each list starts empty rather than null.
 */
package com.bw.mobilepod.api.response;

import com.bw.mobilepod.model.BrCode;
import com.bw.mobilepod.model.EmPosition;

import java.util.ArrayList;
import java.util.List;

public class GetRegisterData {
    public String status;
    public String error;
    public List<BrCode> listBranch = new ArrayList<>();
    public List<EmPosition> listPosition = new ArrayList<>();
    public List<String> listProvince = new ArrayList<>();
    public List<String> listContractType = new ArrayList<>();
}
