/*
 * Holds one Gson-mapped product_image_color string; no accessors, so package-visible only.
 */
package com.elvato.teplo.Classes;

import com.google.gson.annotations.SerializedName;

public class Function {


    @SerializedName("product_image_color")
    String product_image_color;
}
