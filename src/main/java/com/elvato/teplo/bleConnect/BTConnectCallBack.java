package com.elvato.teplo.bleConnect;

/**
 * What a BTConnect tells its screen, always on the main thread and never from inside
 * connectBT().
 */
public interface BTConnectCallBack {

    /**
     * A new reading is in the BTConnect's fields.
     */
    void deviceData();

    /**
     * The bottle's link dropped or could not be made: it is out of reach.
     */
    void keepBottleNear();

    /**
     * The bottle's link is up.
     */
    void deviceConnected();

    /**
     * The bottle's link is down.
     */
    void deviceDisconnected();
}
