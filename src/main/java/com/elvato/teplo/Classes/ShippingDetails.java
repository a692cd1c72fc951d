package com.elvato.teplo.Classes;

/**
 * One entry of the get_shipping_details reply. No field of it is read by the app.
 */
public class ShippingDetails {
}
