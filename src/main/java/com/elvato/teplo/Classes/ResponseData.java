/*
 * Gson model for a product returned together with its vendor details, carrying ids, names, colours
 * and logo as strings. Its cost options reuse the cost_json_list key that AllDetailsOfProducts
 * maps to CostJsonList, but here the elements are CostingData, so the same key yields a different
 * element type depending on which class is the target.
 */
package com.elvato.teplo.Classes;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class ResponseData {

    /**
     * Both ids are strings, unlike the int vendor_id in AllDetailsOfProducts; a JSON number here
     * still deserializes, since Gson reads a number into a String field as its literal text.
     */
    @SerializedName("product_id")
    String product_id;
    @SerializedName("vendor_id")
    String vendor_id;


    @SerializedName("product_image_color")
    String product_image_color;

    @SerializedName("vendor_color")
    String vendor_color;

    @SerializedName("product_name")
    String product_name;

    @SerializedName("vendor_name")
    String vendor_name;

    @SerializedName("vendor_logo")
    String vendor_logo;

    @SerializedName("cost_json_list")
    ArrayList<CostingData> cost_json_list;

    public String getProduct_image_color() {
        return product_image_color;
    }

    public void setProduct_image_color(String product_image_color) {
        this.product_image_color = product_image_color;
    }

    public String getVendor_color() {
        return vendor_color;
    }

    public void setVendor_color(String vendor_color) {
        this.vendor_color = vendor_color;
    }

    public String getVendor_name() {
        return vendor_name;
    }

    public void setVendor_name(String vendor_name) {
        this.vendor_name = vendor_name;
    }

    public String getProduct_id() {
        return product_id;
    }

    public void setProduct_id(String product_id) {
        this.product_id = product_id;
    }

    public String getVendor_id() {
        return vendor_id;
    }

    public void setVendor_id(String vendor_id) {
        this.vendor_id = vendor_id;
    }


    public String getProduct_name() {
        return product_name;
    }

    public void setProduct_name(String product_name) {
        this.product_name = product_name;
    }

    public String getVendor_logo() {
        return vendor_logo;
    }

    public void setVendor_logo(String vendor_logo) {
        this.vendor_logo = vendor_logo;
    }

    /**
     * Returns the stored list itself; null if the key was absent.
     */
    public ArrayList<CostingData> getCost_json_list() {
        return cost_json_list;
    }

    public void setCost_json_list(ArrayList<CostingData> cost_json_list) {
        this.cost_json_list = cost_json_list;
    }
}
