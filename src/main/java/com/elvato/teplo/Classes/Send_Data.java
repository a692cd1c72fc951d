/*
 * Holds the parameters JSON object as a raw LinkedTreeMap, so its keys and values are untyped and
 * must be cast by callers.
 */
package com.elvato.teplo.Classes;

import com.google.gson.annotations.SerializedName;
import com.google.gson.internal.LinkedTreeMap;

public class Send_Data {


    @SerializedName("parameters")
    LinkedTreeMap parameters;


    public LinkedTreeMap getParameters() {
        return parameters;
    }

    public void setParameters(LinkedTreeMap parameters) {
        this.parameters = parameters;
    }
}
