/*
 * Gson response holding only the cart_id string, the same key and type CartDetails uses.
 */
package com.elvato.teplo.Classes;

import com.google.gson.annotations.SerializedName;

public class cartResp {

    @SerializedName("cart_id")
    String cart_id;

    public String getCart_id() {
        return cart_id;
    }

    public void setCart_id(String cart_id) {
        this.cart_id = cart_id;
    }
}
