package com.elvato.teplo.Classes;

/**
 * Reply of typewise_product. No field of it is read by the app.
 */
public class AllTeaData {
}
