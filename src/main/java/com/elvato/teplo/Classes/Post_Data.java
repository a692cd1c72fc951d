/*
 * Gson request body that gathers ids for product, user, vendor, shipping, function, type and
 * ingredient, plus quantity, size, image path and email, all as strings. Callers fill only the
 * fields a given request needs through the setters.
 */
package com.elvato.teplo.Classes;

import com.google.gson.annotations.SerializedName;

public class Post_Data {

    /**
     * Under Gson's default settings null fields are skipped when serializing, so any field left
     * unset is absent from the JSON body rather than sent as null.
     */
    @SerializedName("image_path")
    String image_path;

    @SerializedName("product_id")
    String product_id;

    /**
     * Quantity and size are strings here even though CostJsonList keeps size as a float, so the
     * caller must format numbers itself, e.g. a size of 250.0f becomes "250.0" through
     * String.valueOf.
     */
    @SerializedName("quantity")
    String quantity;

    @SerializedName("size")
    String size;

    @SerializedName("shipping_id")
    String shipping_id;

    @SerializedName("user_id")
    String user_id;

    @SerializedName("function_id")
    String function_id;

    /**
     * vendor_id is a String in this body but an int in AllDetailsOfProducts, so it must be
     * converted when copied between them.
     */
    @SerializedName("vendor_id")
    String vendor_id;

    @SerializedName("type_id")
    String type_id;

    @SerializedName("ingredient_id")
    String ingredient_id;

    @SerializedName("email_id")
    String email_id;

    public String getImage_path() {
        return image_path;
    }

    public void setImage_path(String image_path) {
        this.image_path = image_path;
    }

    public String getProduct_id() {
        return product_id;
    }

    public void setProduct_id(String product_id) {
        this.product_id = product_id;
    }

    public String getQuantity() {
        return quantity;
    }

    public void setQuantity(String quantity) {
        this.quantity = quantity;
    }

    public String getSize() {
        return size;
    }

    public void setSize(String size) {
        this.size = size;
    }

    public String getShipping_id() {
        return shipping_id;
    }

    public void setShipping_id(String shipping_id) {
        this.shipping_id = shipping_id;
    }

    public String getUser_id() {
        return user_id;
    }

    public void setUser_id(String user_id) {
        this.user_id = user_id;
    }

    public String getFunction_id() {
        return function_id;
    }

    public void setFunction_id(String function_id) {
        this.function_id = function_id;
    }

    public String getVendor_id() {
        return vendor_id;
    }

    public void setVendor_id(String vendor_id) {
        this.vendor_id = vendor_id;
    }

    public String getType_id() {
        return type_id;
    }

    public void setType_id(String type_id) {
        this.type_id = type_id;
    }

    public String getIngredient_id() {
        return ingredient_id;
    }

    public void setIngredient_id(String ingredient_id) {
        this.ingredient_id = ingredient_id;
    }

    public String getEmail_id() {
        return email_id;
    }

    public void setEmail_id(String email_id) {
        this.email_id = email_id;
    }
}
