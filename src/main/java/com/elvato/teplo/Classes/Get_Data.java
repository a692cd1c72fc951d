/*
 * Gson fills value and data by their JSON keys, leaving null for a missing key. A reader must
 * check data's runtime type before casting it: a whole number such as 3 comes back as the Double
 * 3.0.
 */
package com.elvato.teplo.Classes;

import com.google.gson.annotations.SerializedName;

/**
 * The reply of the Send_Data endpoints: value is "true" or "false"; data is left untyped, so Gson
 * gives a LinkedTreeMap for an object, an ArrayList for an array and a Double for a number.
 */
public class Get_Data {

    @SerializedName("value")
    String value;

    @SerializedName("data")
    Object data;

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public Object getData() {
        return data;
    }

    public void setData(Object data) {
        this.data = data;
    }
}
