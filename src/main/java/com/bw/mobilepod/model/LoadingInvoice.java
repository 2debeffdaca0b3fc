/*
 * Pairs an invoice number and a selection flag with its goods lines; the list is null until
 * assigned.
 */
package com.bw.mobilepod.model;

import java.io.Serializable;
import java.util.List;

public class LoadingInvoice implements Serializable {
    public String invoiceNo;
    public boolean isSelected;
    public List<GoodsScan> goodsScanList;
}
