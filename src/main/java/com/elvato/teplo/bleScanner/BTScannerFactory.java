/*
 * Wraps BTScanner's package-private constructor so screens outside this package can get a scanner
 * with their callback.
 */
package com.elvato.teplo.bleScanner;

import android.content.Context;

public class BTScannerFactory {

    /**
     * A scanner for the screen that passes itself as context. It does not scan until
     * startLeScanning().
     */
    public static BTScanner createBTScanner(Context context, BTScannerCallback callback) {
        return new BTScanner(context, callback);
    }
}
