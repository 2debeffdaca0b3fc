/*
 * Carries an em_code with the current and new password as plain strings, and nothing here compares
 * or checks them.
 */
package com.bw.mobilepod.api.request;

public class ReqUpdateChangePassword {
    public String em_code;
    public String password;
    public String newPassword;

    public ReqUpdateChangePassword(String em_code, String password, String newPassword) {
        this.em_code = em_code;
        this.password = password;
        this.newPassword = newPassword;
    }
}
