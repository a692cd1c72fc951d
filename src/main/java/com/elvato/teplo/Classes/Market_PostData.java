/*
 * Gson body with a single ingredient_id string; under Gson's default settings a null id is omitted
 * when serialized.
 */
package com.elvato.teplo.Classes;

import com.google.gson.annotations.SerializedName;

public class Market_PostData {

    @SerializedName("ingredient_id")
    String ingredient_id;

    public String getIngredient_id() {
        return ingredient_id;
    }

    public void setIngredient_id(String ingredient_id) {
        this.ingredient_id = ingredient_id;
    }
}
