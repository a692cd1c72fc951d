/*
 * Gson wrapper whose data array becomes a list of TeaMainTypesData, read and replaced through
 * getData and setData.
 */
package com.elvato.teplo.Classes;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class Data {

    @SerializedName("data")
    ArrayList<TeaMainTypesData> data;

    public ArrayList<TeaMainTypesData> getData() {
        return data;
    }

    public void setData(ArrayList<TeaMainTypesData> data) {
        this.data = data;
    }
}
