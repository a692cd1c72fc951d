package com.elvato.teplo.Classes;

/**
 * Request body of save_shipping_details and update_shipping_details. No field of it is read by the app.
 */
public class ShippingAddress {
}
