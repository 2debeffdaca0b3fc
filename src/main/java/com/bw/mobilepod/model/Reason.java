/*
 * Pairs a reason name with its code; the package-private fields are exposed only through getters,
 * so outside this package they are read-only after construction.
 */
package com.bw.mobilepod.model;

public class Reason {
    String reasonName = null;
    String reasonCode = null;

    public Reason(String reasonName,String reasonCode) {
        this.reasonName = reasonName;
        this.reasonCode = reasonCode;
    }

    public String getReasonCode() {
        return reasonCode;
    }

    public String getReasonName() {
        return reasonName;
    }
}
