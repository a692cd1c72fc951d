/*
 * Gson model for one product record: each annotated field takes the JSON value of the key named in
 * its @SerializedName, and AllProducts wraps a list of these under its data key. Prices and sizes
 * are nested as CostJsonList entries, so one product carries several cost options. Plain getters
 * and setters expose every field with no checks or conversion.
 */
package com.elvato.teplo.Classes;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class AllDetailsOfProducts {

    /**
     * Held as a primitive int, so a record without vendor_id deserializes to 0, which cannot be
     * told apart from a real vendor numbered 0; ResponseData and Post_Data carry the same key as a
     * String.
     */
    @SerializedName("vendor_id")
    int vendor_id;

    @SerializedName("vendor_name")
    String vendor_name;

    /**
     * Each element is one CostJsonList option with its own price, size and unit; the field stays
     * null, not empty, when the key is missing from the JSON.
     */
    @SerializedName("cost_json_list")
    ArrayList<CostJsonList> cost_json_list;

    @SerializedName("product_image_url")
    String product_image_url;

    @SerializedName("product_name")
    String product_name;

    @SerializedName("product_image_color")
    String product_image_color;

    @SerializedName("vendor_color")
    String vendor_color;

    @SerializedName("product_link")
    String product_link;

    /**
     * Ingredients arrive as bare strings, not objects; null here means the key was absent.
     */
    @SerializedName("ingredient_list")
    ArrayList<String> ingredient_list;

    @SerializedName("product_description")
    String product_description;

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

    public int getVendor_id() {
        return vendor_id;
    }

    public void setVendor_id(int vendor_id) {
        this.vendor_id = vendor_id;
    }

    /**
     * Returns the stored list itself, so a caller that edits it changes this product's options.
     */
    public ArrayList<CostJsonList> getCost_json_list() {
        return cost_json_list;
    }

    public void setCost_json_list(ArrayList<CostJsonList> cost_json_list) {
        this.cost_json_list = cost_json_list;
    }

    public String getProduct_image_url() {
        return product_image_url;
    }

    public void setProduct_image_url(String product_image_url) {
        this.product_image_url = product_image_url;
    }

    public ArrayList<String> getIngredient_list() {
        return ingredient_list;
    }

    public void setIngredient_list(ArrayList<String> ingredient_list) {
        this.ingredient_list = ingredient_list;
    }

    public String getProduct_link() {
        return product_link;
    }

    public void setProduct_link(String product_link) {
        this.product_link = product_link;
    }

    public String getProduct_description() {
        return product_description;
    }

    public void setProduct_description(String product_description) {
        this.product_description = product_description;
    }

    public String getVendor_name() {
        return vendor_name;
    }

    public void setVendor_name(String vendor_name) {
        this.vendor_name = vendor_name;
    }

    public String getProduct_name() {
        return product_name;
    }

    public void setProduct_name(String product_name) {
        this.product_name = product_name;
    }
}
