/*
 * Wraps a list of Invoice objects as one request, and stores that list by reference.
 */
package com.bw.mobilepod.api.request;

import com.bw.mobilepod.model.Invoice;

import java.util.List;

public class ReqInsertPODImage {
    public List<Invoice> listInvoice;

    public ReqInsertPODImage(List<Invoice> listInvoice) {
        this.listInvoice = listInvoice;
    }
}
