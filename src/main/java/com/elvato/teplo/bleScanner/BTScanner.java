/*
 * Runs one timed Bluetooth LE scan at a time and reports Teplo bottles to a single callback.
 * startLeScanning sets the scanning flag, starts a new btDevices list, starts the system scan and
 * posts the end after SCAN_PERIOD. Each result is filtered by name in seen() and then posted to
 * the main-looper handler, which skips addresses it already has and swaps in a longer copy of the
 * list. endScan is the only place that clears the scanning flag and sends the end callbacks. It is
 * reached by the timeout, by stopLeScanning and by every failure path, and failures post it rather
 * than calling it, so no callback fires inside startLeScanning.
 */
package com.elvato.teplo.bleScanner;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

/**
 * A Bluetooth LE scan for Teplo bottles that lasts SCAN_PERIOD. The callback always runs on the
 * main thread: deviceFound() for each new bottle, then at the end deviceNotFound() if none was
 * found, and deviceScannerTimeout() for every scan that ends, also one that could not start
 * (no adapter, Bluetooth off).
 */
public class BTScanner {

    /**
     * How long a scan lasts, in ms.
     */
    public static final long SCAN_PERIOD = 10000;

    /**
     * A bottle advertises a name that starts with this.
     */
    public static final String BOTTLE_NAME = "Teplo";

    /**
     * The bottles found by the latest scan, each once, in the order they were found. Each scan
     * starts a new list, and each bottle found replaces it with a longer copy, so a list that a
     * screen has handed to an adapter never changes under it.
     */
    public static ArrayList<BluetoothDevice> btDevices = new ArrayList<BluetoothDevice>();

    private final Context context;
    private final BTScannerCallback callback;
    /**
     * Every callback and every list change from a scan result runs through this main-looper
     * handler.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Non-null only between a successful startScan and endScan, which stops it and clears it.
     */
    private BluetoothLeScanner scanner;
    /**
     * True from startLeScanning until endScan. It blocks a second start, drops results posted
     * after the end, and makes a second endScan (timeout after a manual stop) do nothing.
     */
    private boolean scanning;

    /**
     * The same Runnable is used for the timeout and the failure paths, so the single
     * removeCallbacks in endScan cancels whichever is pending.
     */
    private final Runnable scanPeriodEnd = new Runnable() {
        @Override
        public void run() {
            endScan();
        }
    };

    private final ScanCallback scanCallback = new ScanCallback() {
        @Override
        public void onScanResult(int callbackType, ScanResult result) {
            seen(result);
        }

        @Override
        public void onBatchScanResults(List<ScanResult> results) {
            for (ScanResult result : results) {
                seen(result);
            }
        }

        @Override
        public void onScanFailed(int errorCode) {
            Log.e("BTScanner", "scan failed " + errorCode);
            // Ends the scan through the handler, the same way the timeout does.
            handler.post(scanPeriodEnd);
        }
    };

    /**
     * Package-private: outside this package a scanner comes from BTScannerFactory.
     */
    BTScanner(Context context, BTScannerCallback callback) {
        this.context = context;
        this.callback = callback;
    }

    /**
     * Starts a scan with an empty btDevices. Does nothing while this scanner is already scanning.
     */
    public void startLeScanning() {
        if (scanning) {
            return;
        }
        scanning = true;
        btDevices = new ArrayList<BluetoothDevice>();
        BluetoothManager manager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
        BluetoothAdapter adapter = manager == null ? null : manager.getAdapter();
        scanner = adapter != null && adapter.isEnabled() ? adapter.getBluetoothLeScanner() : null;
        // Covers no BluetoothManager, no adapter, Bluetooth off, or a null LE scanner. The scan
        // still "ends", but later on the handler, so deviceNotFound and deviceScannerTimeout
        // arrive after this method returns.
        if (scanner == null) {
            handler.post(scanPeriodEnd);
            return;
        }
        try {
            scanner.startScan(scanCallback);
        } catch (RuntimeException e) {
            // no permission, or the adapter went off meanwhile
            Log.e("BTScanner", "scan not started", e);
            scanner = null;
            handler.post(scanPeriodEnd);
            return;
        }
        // Both endings are armed only after startScan succeeded.
        handler.postDelayed(scanPeriodEnd, SCAN_PERIOD);
    }

    /**
     * Ends the scan now, with the same callbacks as when its time runs out. Safe on a scanner that
     * is not scanning. Call it on the main thread.
     */
    public void stopLeScanning() {
        endScan();
    }

    private void seen(ScanResult result) {
        final BluetoothDevice device = result.getDevice();
        // getName() can be null, so the name carried in the advertisement's scan record is tried
        // next.
        String name = device.getName();
        if (name == null && result.getScanRecord() != null) {
            name = result.getScanRecord().getDeviceName();
        }
        // Only names beginning with "Teplo" pass, for example "Teplo-12". A device with no name
        // from either source is skipped.
        if (name == null || !name.startsWith(BOTTLE_NAME)) {
            return;
        }
        // The check and the list change happen later, on the main thread. If endScan ran in
        // between, the scanning test drops this result.
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (!scanning) {
                    return;
                }
                // Devices are compared by address, so a bottle that advertises many times in one
                // scan is added and reported once.
                for (BluetoothDevice found : btDevices) {
                    if (found.getAddress().equals(device.getAddress())) {
                        return;
                    }
                }
                // Builds a new list instead of appending in place, so any list that was handed out
                // earlier stays as it was.
                ArrayList<BluetoothDevice> devices = new ArrayList<BluetoothDevice>(btDevices);
                devices.add(device);
                btDevices = devices;
                callback.deviceFound();
            }
        });
    }

    private void endScan() {
        if (!scanning) {
            return;
        }
        scanning = false;
        // Cancels a pending timeout when stopped early. Without this, the flag would still stop a
        // second run.
        handler.removeCallbacks(scanPeriodEnd);
        if (scanner != null) {
            try {
                // stopScan must get the same ScanCallback instance that startScan got.
                scanner.stopScan(scanCallback);
            } catch (RuntimeException e) {
                // Bluetooth was turned off during the scan, which ended it already
            }
            scanner = null;
        }
        // Checked after the flag is cleared, so no late result can change the answer between the
        // two callbacks.
        if (btDevices.isEmpty()) {
            callback.deviceNotFound();
        }
        callback.deviceScannerTimeout();
    }
}
