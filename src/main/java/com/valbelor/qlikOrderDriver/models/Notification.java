/*
 * One notification entry as the backend sends it. Field names match the JSON keys, such as
 * order_id and created_at, and Gson fills the fields directly.
 */
package com.valbelor.qlikOrderDriver.models;

public class Notification {
    private String order_id;
    private String type;
    private String address;
    private String message;
    private String created_at;

    public String getOrder_id() {
        return order_id;
    }

    public String getType() {
        return type;
    }

    public String getAddress() {
        return address;
    }

    public String getMessage() {
        return message;
    }

    public String getCreated_at() {
        return created_at;
    }
}
