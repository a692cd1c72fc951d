/*
 * Gson model for one price option of a product, read from each element of cost_json_list in
 * AllDetailsOfProducts. Every field has a plain getter and setter.
 */
package com.elvato.teplo.Classes;

import com.google.gson.annotations.SerializedName;

public class CostJsonList {

    /**
     * All numeric fields are primitives, so a key missing from the JSON leaves 0 rather than null,
     * and float keeps only about seven significant decimal digits.
     */
    @SerializedName("price")
    float price;

    @SerializedName("stock_status")
    int stock_status;

    @SerializedName("discount")
    float discount;

    @SerializedName("unit")
    String unit;

    @SerializedName("size")
    float size;

    @SerializedName("shipping_cost")
    float shipping_cost;

    public float getPrice() {
        return price;
    }

    public void setPrice(float price) {
        this.price = price;
    }

    public int getStock_status() {
        return stock_status;
    }

    public void setStock_status(int stock_status) {
        this.stock_status = stock_status;
    }

    public float getDiscount() {
        return discount;
    }

    public void setDiscount(float discount) {
        this.discount = discount;
    }

    public String getUnit() {
        return unit;
    }

    public void setUnit(String unit) {
        this.unit = unit;
    }

    public float getSize() {
        return size;
    }

    public void setSize(float size) {
        this.size = size;
    }

    public float getShipping_cost() {
        return shipping_cost;
    }

    public void setShipping_cost(float shipping_cost) {
        this.shipping_cost = shipping_cost;
    }
}
