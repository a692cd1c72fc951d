/*
 * Gson model for one cart entry, holding the chosen size and quantity alongside the product and
 * vendor display fields. Cost options come as a list of CostingData under a key whose name differs
 * from the Java field. Each field has a plain getter and setter with no validation.
 */
package com.elvato.teplo.Classes;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class CartDetails {

    /**
     * Kept as a String, the same type cartResp uses for cart_id.
     */
    @SerializedName("cart_id")
    String cart_id;

    @SerializedName("product_image_url")
    String product_image_url;

    @SerializedName("product_image_color")
    String product_image_color;

    @SerializedName("vendor_color")
    String vendor_color;

    @SerializedName("product_name")
    String product_name;

    /**
     * Size and quantity are both kept as strings, exactly as they appear in the JSON; anything
     * needing numbers must parse them and handle a null or non-numeric value.
     */
    @SerializedName("selected_size")
    String selected_size;

    @SerializedName("selected_quantity")
    String selected_quantity;

    @SerializedName("vendor_name")
    String vendor_name;

    /**
     * The JSON key is cost_dict_list although the field is named costingData; renaming the field
     * keeps the mapping, but changing the annotation breaks it.
     */
    @SerializedName("cost_dict_list")
    ArrayList<CostingData> costingData;

    @SerializedName("vendor_logo")
    String vendor_logo;

    /**
     * Returns the stored list, not a copy; null when the response had no cost_dict_list key.
     */
    public ArrayList<CostingData> getCostingData() {
        return costingData;
    }

    public void setCostingData(ArrayList<CostingData> costingData) {
        this.costingData = costingData;
    }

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

    public String getProduct_name() {
        return product_name;
    }

    public void setProduct_name(String product_name) {
        this.product_name = product_name;
    }

    public String getSelected_size() {
        return selected_size;
    }

    public void setSelected_size(String selected_size) {
        this.selected_size = selected_size;
    }

    public String getSelected_quantity() {
        return selected_quantity;
    }

    public void setSelected_quantity(String selected_quantity) {
        this.selected_quantity = selected_quantity;
    }

    public String getVendor_name() {
        return vendor_name;
    }

    public void setVendor_name(String vendor_name) {
        this.vendor_name = vendor_name;
    }

    public String getProduct_image_url() {
        return product_image_url;
    }

    public void setProduct_image_url(String product_image_url) {
        this.product_image_url = product_image_url;
    }

    public String getCart_id() {
        return cart_id;
    }

    public void setCart_id(String cart_id) {
        this.cart_id = cart_id;
    }

    public String getVendor_logo() {
        return vendor_logo;
    }

    public void setVendor_logo(String vendor_logo) {
        this.vendor_logo = vendor_logo;
    }
}
