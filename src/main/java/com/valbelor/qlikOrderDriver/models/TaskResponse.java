/*
 * The reply carrying tasks in data, which stays null when the key is absent.
 */
package com.valbelor.qlikOrderDriver.models;

import java.util.List;

public class TaskResponse extends ApiResponse {
    private List<AllTasks> data;

    public List<AllTasks> getData() {
        return data;
    }
}
