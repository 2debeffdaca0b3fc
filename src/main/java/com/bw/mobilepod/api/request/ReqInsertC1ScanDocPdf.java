/*
 * Carries a c1_doccode and a br_code together in one request object with public fields.
 */
package com.bw.mobilepod.api.request;

public class ReqInsertC1ScanDocPdf {
    public String c1_doccode;
    public String br_code;

    public ReqInsertC1ScanDocPdf(String c1_doccode, String br_code) {
        this.c1_doccode = c1_doccode;
        this.br_code = br_code;
    }
}
