package com.valbelor.qlikOrderDriver.models;

import java.io.Serializable;

/**
 * A delivery task: the order it carries, its status ("0" new, "1" picked up, "2" delivered) and
 * whether the driver has accepted it.
 */
public class AllTasks implements Serializable {
    private String id;
    private String order_id;
    private String status;
    private String is_accepted;
    private Orders orders;

    public String getId() {
        return id;
    }

    public String getOrder_id() {
        return order_id;
    }

    public String getStatus() {
        return status;
    }

    public String getIs_accepted() {
        return is_accepted;
    }

    public void setIs_accepted(String is_accepted) {
        this.is_accepted = is_accepted;
    }

    public Orders getOrders() {
        return orders;
    }
}
