/*
 * Reply with a BranchInvoice list and province names; listProvince starts as an empty list, while
 * listInvoice starts null.
 */
package com.bw.mobilepod.api.response;

import com.bw.mobilepod.model.BranchInvoice;

import java.util.ArrayList;
import java.util.List;

public class GetBrInvoiceList {
    public String status;
    public String error;
    public List<BranchInvoice> listInvoice;
    public List<String> listProvince = new ArrayList<>();
}
