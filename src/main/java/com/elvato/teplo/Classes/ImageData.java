/*
 * Pairs a mapped product_image_color with raw bytes; imageBytes has no @SerializedName.
 */
package com.elvato.teplo.Classes;

import com.google.gson.annotations.SerializedName;

public class ImageData {


    @SerializedName("product_image_color")
    String product_image_color;

    byte[] imageBytes;
}
