/*
 * Reply with status, error and a list of Leave records.
 */
package com.bw.mobilepod.api.response;

import com.bw.mobilepod.model.Leave;

import java.util.List;

public class GetLeaveList {
    public String status;
    public String error;
    public List<Leave> listLeave;
}
