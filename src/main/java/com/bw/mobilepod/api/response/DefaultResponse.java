/*
 * Holds a reply's status, error and data text, plus an updateLink string.
 */
package com.bw.mobilepod.api.response;

public class DefaultResponse {
    public String status;
    public String error;
    public String data;
    public String updateLink;
}
