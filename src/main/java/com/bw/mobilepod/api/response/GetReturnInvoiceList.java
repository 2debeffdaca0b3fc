package com.bw.mobilepod.api.response;

import com.bw.mobilepod.model.ReturnInvoice;

import java.util.ArrayList;
import java.util.List;

public class GetReturnInvoiceList {
    public String status;
    public String error;
    /**
     * listInvoice starts null, while listProvince below starts empty.
     */
    public List<ReturnInvoice> listInvoice;
    public List<String> listProvince = new ArrayList<>();
}
