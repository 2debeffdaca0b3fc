/*
 * One log record with document and invoice codes, cplate, reason, timestamp and position, all as
 * Strings. The constructor overwrites every empty-string default, so a null argument stays null.
 */
package com.bw.mobilepod.model;

public class LogData {
    public String c1 = "";
    public String inv = "";
    public String cplate = "";
    public String reason = "";
    public String dateTime = "";
    public String lat = "";
    public String lng = "";

    public LogData(String c1, String inv, String cplate, String reason,String dateTime, String lat, String lng) {
        this.c1 = c1;
        this.inv = inv;
        this.cplate = cplate;
        this.reason = reason;
        this.dateTime = dateTime;
        this.lat = lat;
        this.lng = lng;
    }
}
