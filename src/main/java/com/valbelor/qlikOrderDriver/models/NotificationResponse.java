/*
 * The reply listing notifications; data stays null when the JSON has no data key.
 */
package com.valbelor.qlikOrderDriver.models;

import java.util.List;

public class NotificationResponse extends ApiResponse {
    public List<Notification> data;

    public List<Notification> getData() {
        return data;
    }
}
