/*
 * The login reply; Gson fills data with the driver's details.
 */
package com.valbelor.qlikOrderDriver.models;

public class LoginResponse extends ApiResponse {
    private DriverDetails data;

    public DriverDetails getData() {
        return data;
    }
}
