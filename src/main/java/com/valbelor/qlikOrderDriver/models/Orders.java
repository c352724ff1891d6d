/*
 * Filled by Gson from a task's JSON, with field names matching its keys in mixed styles, such as
 * paymentType beside delivery_address; renaming a field drops that key silently. All values arrive
 * as strings, coordinates and totals included. The object is Serializable together with its item
 * list.
 */
package com.valbelor.qlikOrderDriver.models;

import java.io.Serializable;
import java.util.List;

/**
 * The customer's order inside a task: who ordered, how it is paid, where it goes and its items.
 */
public class Orders implements Serializable {
    private String name;
    private String phone;
    private String email;
    private String paymentType;
    private String totalAmount;
    private String delivery_address;
    private String latitude;
    private String longitude;
    private String status;
    private String created_at;
    /**
     * Null when the JSON has no order_list key.
     */
    private List<OrderList> order_list;

    public String getName() {
        return name;
    }

    public String getPhone() {
        return phone;
    }

    public String getEmail() {
        return email;
    }

    public String getPaymentType() {
        return paymentType;
    }

    public String getTotalAmount() {
        return totalAmount;
    }

    public String getDelivery_address() {
        return delivery_address;
    }

    public String getLatitude() {
        return latitude;
    }

    public String getLongitude() {
        return longitude;
    }

    public String getStatus() {
        return status;
    }

    public String getCreated_at() {
        return created_at;
    }

    public List<OrderList> getOrder_list() {
        return order_list;
    }
}
