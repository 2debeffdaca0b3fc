/*
 * Reply with a GoodsScan list and an isLatestScan flag, which defaults to false.
 */
package com.bw.mobilepod.api.response;

import com.bw.mobilepod.model.GoodsScan;

import java.util.List;

public class GetGoodsScan {
    public String status;
    public String error;
    public List<GoodsScan> goodsScanList;
    public boolean isLatestScan;
}
