/*
 * Wraps the BTConnect constructor in one static call that a screen uses to get its link to the
 * bottle, passing its callback through unchanged.
 */
package com.elvato.teplo.bleConnect;

import android.content.Context;

public class BTConnectFactory {

    /**
     * A BTConnect for the screen that passes itself as context. It follows the bottle only after
     * connectBT().
     */
    public static BTConnect createBTConnect(Context context, BTConnectCallBack callBack) {
        return new BTConnect(context, callBack);
    }
}
