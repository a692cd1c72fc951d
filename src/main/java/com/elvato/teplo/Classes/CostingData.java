/*
 * Gson fills the three fields by their JSON keys, and a key missing from the reply leaves its
 * field null. The getters and setters do no checking or conversion.
 */
package com.elvato.teplo.Classes;

import com.google.gson.annotations.SerializedName;

/**
 * One price option of a cart entry or product summary, read as text (numbers in the JSON arrive
 * as their literal text).
 */
public class CostingData {

    @SerializedName("price")
    String price;

    @SerializedName("unit")
    String unit;

    @SerializedName("size")
    String size;

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public String getUnit() {
        return unit;
    }

    public void setUnit(String unit) {
        this.unit = unit;
    }

    public String getSize() {
        return size;
    }

    public void setSize(String size) {
        this.size = size;
    }
}
