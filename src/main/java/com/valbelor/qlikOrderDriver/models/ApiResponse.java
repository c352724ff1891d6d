/*
 * The common reply envelope of status, msg and duty; the other response classes extend it with a
 * data payload.
 */
package com.valbelor.qlikOrderDriver.models;

public class ApiResponse {
    private String status;
    private String msg;
    private String duty;

    public String getStatus() {
        return status;
    }

    public String getMsg() {
        return msg;
    }

    public String getDuty() {
        return duty;
    }
}
