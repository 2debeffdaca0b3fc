/*
 * Reply carrying the logged-in employee's code, name, branch, position and vhc details, every
 * value a string.
 */
package com.bw.mobilepod.api.response;

public class GetLoginUser {
    public String status;
    public String error;

    public String employeeCode;
    public String employeeName;

    public String employeeBrCode;
    public String employeeBrID;

    public String employeePositionName;

    public String vhc_code;
    public String vhc_plate;
    public String vhc_plate_province;
}
