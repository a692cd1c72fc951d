package com.elvato.teplo.Classes;

/**
 * Reply of add_to_cart and of the shipping endpoints. No field of it is read by the app.
 */
public class Value_resp {
}
