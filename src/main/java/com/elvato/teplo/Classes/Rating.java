/*
 * Declares no fields or methods; Gson would serialize it as an empty object.
 */
package com.elvato.teplo.Classes;

public class Rating {
}
