package com.elvato.teplo.Classes;

/**
 * Reply of get_product_details. No field of it is read by the app.
 */
public class ProductDetailsMain {
}
