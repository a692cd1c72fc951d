/*
 * Lets a screen bind to it and call initialize() on the running instance through
 * LocalBinder.getService(). onBind always returns that one binder.
 */
package com.elvato.teplo.Services;

import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.util.Log;

/**
 * A bound service for the phone's Bluetooth LE.
 */
public class BluetoothLeService extends Service {

    private final IBinder mBinder = new LocalBinder();

    /**
     * An inner class, so getService() hands back this very service object within the same process.
     */
    public class LocalBinder extends Binder {
        public BluetoothLeService getService() {
            return BluetoothLeService.this;
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    /**
     * Returns false when the phone has no Bluetooth adapter.
     */
    public boolean initialize() {
        BluetoothManager bluetoothManager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
        if (bluetoothManager == null) {
            Log.e("BluetoothLeService", "Unable to initialize BluetoothManager.");
            return false;
        }
        BluetoothAdapter bluetoothAdapter = bluetoothManager.getAdapter();
        if (bluetoothAdapter == null) {
            Log.e("BluetoothLeService", "Unable to obtain a BluetoothAdapter.");
            return false;
        }
        // True only means an adapter exists: nothing is kept, and an adapter that is switched off
        // still gives true.
        return true;
    }
}
