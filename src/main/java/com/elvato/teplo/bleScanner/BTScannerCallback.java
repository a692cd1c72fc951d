package com.elvato.teplo.bleScanner;

/**
 * What a BTScanner tells its screen, always on the main thread.
 */
public interface BTScannerCallback {

    /**
     * A bottle not seen before in this scan was added to BTScanner.btDevices.
     */
    void deviceFound();

    /**
     * The scan ended (its time ran out, it was stopped, or it could not run).
     */
    void deviceScannerTimeout();

    /**
     * The scan ended without finding a bottle. Called just before deviceScannerTimeout().
     */
    void deviceNotFound();
}
