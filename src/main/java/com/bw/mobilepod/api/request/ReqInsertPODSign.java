/*
 * Pairs a list of Invoice objects with one SignData value, so both are sent together as a single
 * request.
 */
package com.bw.mobilepod.api.request;

import com.bw.mobilepod.data.SignData;
import com.bw.mobilepod.model.Invoice;

import java.util.List;

public class ReqInsertPODSign {
    public List<Invoice> listInvoice;
    public SignData signData;

    public ReqInsertPODSign(List<Invoice> listInvoice, SignData signData) {
        this.listInvoice = listInvoice;
        this.signData = signData;
    }
}
