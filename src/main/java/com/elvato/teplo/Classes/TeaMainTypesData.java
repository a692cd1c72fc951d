package com.elvato.teplo.Classes;

/**
 * One entry of the category lists (vendor_list, function_list, type_list, ingredient_list). No field of it is read by the app.
 */
public class TeaMainTypesData {
}
