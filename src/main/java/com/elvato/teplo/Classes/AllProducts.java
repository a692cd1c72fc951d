/*
 * Gson wrapper whose data array becomes the AllDetailsOfProducts list that getData returns; there
 * is no setter.
 */
package com.elvato.teplo.Classes;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class AllProducts {

    @SerializedName("data")
    ArrayList<AllDetailsOfProducts> data;

    public ArrayList<AllDetailsOfProducts> getData() {
        return data;
    }
}
