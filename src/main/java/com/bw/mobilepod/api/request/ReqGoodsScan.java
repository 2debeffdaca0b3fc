/*
 * Bundles a list of GoodsScan entries with a create_name and an action_type into one request
 * object whose fields are all public.
 */
package com.bw.mobilepod.api.request;

import com.bw.mobilepod.model.GoodsScan;

import java.util.List;

public class ReqGoodsScan {
    public List<GoodsScan> goods_scan_list;
    public String create_name;
    public String action_type;

    public ReqGoodsScan(List<GoodsScan> goods_scan_list, String create_name, String action_type) {
        this.goods_scan_list = goods_scan_list;
        this.create_name = create_name;
        this.action_type = action_type;
    }
}
