/*
 * Holds a list of ReturnInvoice objects with an em_name; the constructor takes em_name first, the
 * reverse of the field order.
 */
package com.bw.mobilepod.api.request;

import com.bw.mobilepod.model.ReturnInvoice;

import java.util.List;

public class ReqUpdateReturnInvoice {
    public List<ReturnInvoice> invoiceList;
    public String em_name;

    public ReqUpdateReturnInvoice(String em_name, List<ReturnInvoice> invoiceList) {
        this.invoiceList = invoiceList;
        this.em_name = em_name;
    }
}
