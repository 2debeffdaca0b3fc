/*
 * Holds the values for one manifest, with separate BranchInvoice lists for invoices and returns;
 * with only the default constructor, each field starts null until set.
 */
package com.bw.mobilepod.api.request;

import com.bw.mobilepod.model.BranchInvoice;

import java.util.List;

public class ReqInsertManifestCreate {
    public String br_id;
    public String vhc_code;
    public String br_code;
    public String deliveryType;
    public String em_code;
    public String em_position;
    public String em_name;
    public String hub_br_code;
    public List<BranchInvoice> invoiceList;
    public List<BranchInvoice> returnList;
}
