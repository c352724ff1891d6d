/*
 * One line item of an order. It is Serializable so an Orders holding a list of these can be
 * serialized whole.
 */
package com.valbelor.qlikOrderDriver.models;

import java.io.Serializable;

public class OrderList implements Serializable {
    private String order_name;
    private String price;
    private String quantity;

    public String getOrder_name() {
        return order_name;
    }

    public String getPrice() {
        return price;
    }

    public String getQuantity() {
        return quantity;
    }
}
