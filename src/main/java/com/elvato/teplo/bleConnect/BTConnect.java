/*
 * Each screen makes its own BTConnect with a BTConnectCallBack and attaches it with connectBT().
 * One static BluetoothGattCallback serves the single link, moves every Bluetooth callback onto the
 * main thread and passes the result through tell() to the attached screens, in order. The static
 * lastReading lets a screen that attaches while the link is up show values before the next
 * notification. Call disConnectBT() when a screen goes away; a finishing activity is also dropped
 * at the next event. The link itself is released only by closeLink(): on a disconnect, a change of
 * address or dropLink.
 */
package com.elvato.teplo.bleConnect;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.elvato.teplo.Model.GlobalData;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.UUID;

/**
 * The bottle's link, shared by the screens. There is one GATT connection, kept in
 * GlobalData.BluetoothGatt: connectBT() attaches a screen to it, first connecting to the bottle
 * at GlobalData.connectedDeviceAdd when the link is not up, and disConnectBT() detaches the
 * screen while the link stays up for the next screen. mConnected, GlobalData.mConnected and
 * GlobalData.BeverageTemp follow the link. The callbacks run on the main thread.
 *
 * The bottle's GATT service SERVICE_UUID has two characteristics. READING_UUID notifies a
 * reading about once a second once its CLIENT_CONFIG_UUID descriptor turns notifications on.
 * HEATER_UUID takes the heater commands (see Model.BrewingData). A reading is CHARSET text:
 * READING_FIELDS numbers joined by READING_SEPARATOR, at the positions below, for example
 * "152.4,160.1,80,75,1".
 */
public class BTConnect {

    public static final UUID SERVICE_UUID = UUID.fromString("0000ffe0-0000-1000-8000-00805f9b34fb");
    public static final UUID READING_UUID = UUID.fromString("0000ffe1-0000-1000-8000-00805f9b34fb");
    public static final UUID HEATER_UUID = UUID.fromString("0000ffe2-0000-1000-8000-00805f9b34fb");
    /**
     * The standard Client Characteristic Configuration descriptor.
     */
    public static final UUID CLIENT_CONFIG_UUID = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

    public static final Charset CHARSET = StandardCharsets.US_ASCII;
    public static final String READING_SEPARATOR = ",";
    /**
     * Position of the drink temperature in a reading, °F.
     */
    public static final int BEVERAGE_TEMP = 0;
    /**
     * Position of the safety (heater side) temperature, °F.
     */
    public static final int SAFETY_TEMP = 1;
    /**
     * Position of the bottle's battery level, %.
     */
    public static final int INTERNAL_BATTERY = 2;
    /**
     * Position of the heater's battery level, %.
     */
    public static final int EXTERNAL_BATTERY = 3;
    /**
     * Position of the flip state: 0 flipped (the brewing position), 1 upright.
     */
    public static final int FLIP_STATUS = 4;
    /**
     * A reading with fewer fields is rejected, and extra fields after these are ignored.
     */
    public static final int READING_FIELDS = 5;

    /**
     * Whether the bottle's link is up.
     */
    public static boolean mConnected;

    /**
     * Set when the user drops the link (Settings): the next connectBT() releases the old link and
     * makes a new one.
     */
    public static boolean dropLink;

    // The latest reading (°F, %). Before the first one they hold the link's latest reading, or 0.
    public double BeverageTemp;
    public double SafetyTemp;
    public double InternalBatteryLevel;
    public double ExternalBatteryLevel;
    public int FlipStatus;

    /**
     * Event kinds passed to tell(). LOST is a disconnect that did not end with GATT_SUCCESS.
     */
    private static final int DATA = 0, CONNECTED = 1, DISCONNECTED = 2, LOST = 3;

    /**
     * The screens attached to the link, in the order they attached.
     */
    private static final ArrayList<BTConnect> screens = new ArrayList<BTConnect>();
    /**
     * The link's latest reading, null until its first one.
     */
    private static double[] lastReading;

    private final Context context;
    private final BTConnectCallBack callBack;

    /**
     * Package-private, so only code in this package can create one.
     */
    BTConnect(Context context, BTConnectCallBack callBack) {
        this.context = context;
        this.callBack = callBack;
    }

    /**
     * Attaches this screen to the bottle's link. When the link to GlobalData.connectedDeviceAdd is
     * up, the fields take its latest reading at once; otherwise the connection is made and the
     * callbacks follow.
     */
    public void connectBT() {
        // Attaching twice leaves one entry, so repeated calls never make a screen hear an event
        // twice.
        if (!screens.contains(this)) {
            screens.add(this);
        }
        // The flag is cleared before use so it drops only one link. closeLink then makes the
        // address check below miss, which forces a fresh connection.
        if (dropLink) {
            dropLink = false;
            closeLink();
        }
        String address = GlobalData.connectedDeviceAdd;
        BluetoothGatt gatt = GlobalData.BluetoothGatt;
        // Same bottle, so no new connection. If it is still connecting, the screen just waits for
        // the CONNECTED callback.
        if (gatt != null && gatt.getDevice().getAddress().equals(address)) {
            // up, or on its way
            if (mConnected && lastReading != null) {
                showReading(lastReading);
            }
            return;
        }
        // A different address or no address: the old link is released first, so a new connection
        // never coexists with an old one.
        closeLink();
        // A null or malformed address stops here with no link and no callback. The screen stays
        // attached but hears nothing until a later connectBT().
        if (address == null || !BluetoothAdapter.checkBluetoothAddress(address)) {
            return;
        }
        BluetoothManager manager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
        BluetoothAdapter adapter = manager == null ? null : manager.getAdapter();
        // When Bluetooth is off or absent the call also ends quietly; nothing asks the user to
        // switch it on.
        if (adapter == null || !adapter.isEnabled()) {
            return;
        }
        BluetoothDevice device = adapter.getRemoteDevice(address);
        // The application context keeps the link from holding the screen that opened it.
        // Auto-connect comes from GlobalData.autoconnectble.
        GlobalData.BluetoothGatt = device.connectGatt(context.getApplicationContext(),
                GlobalData.autoconnectble, gattCallback);
    }

    /**
     * Detaches this screen: it gets no more callbacks. The link itself stays up.
     */
    public void disConnectBT() {
        // Removing a screen that is not attached does nothing. Events already posted to the main
        // thread will not reach it, because tell() checks membership.
        screens.remove(this);
    }

    private void showReading(double[] reading) {
        BeverageTemp = reading[BEVERAGE_TEMP];
        SafetyTemp = reading[SAFETY_TEMP];
        InternalBatteryLevel = reading[INTERNAL_BATTERY];
        ExternalBatteryLevel = reading[EXTERNAL_BATTERY];
        // The flip value is cast from the parsed double, so "0" gives 0 and "1.0" gives 1.
        FlipStatus = (int) reading[FLIP_STATUS];
    }

    /**
     * Sets both flags together, so BTConnect's and GlobalData's views of the link match.
     */
    private static void setConnected(boolean connected) {
        mConnected = connected;
        GlobalData.mConnected = connected;
    }

    private static void closeLink() {
        BluetoothGatt gatt = GlobalData.BluetoothGatt;
        // The shared field is cleared before close(), so any callback still posted for this link
        // fails the identity check and is dropped. lastReading goes too, so the next link starts
        // with no stale values.
        GlobalData.BluetoothGatt = null;
        setConnected(false);
        lastReading = null;
        if (gatt != null) {
            gatt.close();
        }
    }

    /**
     * A reading's numbers at their positions, or null when the value is not a reading.
     */
    private static double[] readReading(byte[] value) {
        if (value == null) {
            return null;
        }
        // Worked: "152.4,160.1,80,75,1" with a trailing newline trims and splits into five fields,
        // which parse to {152.4, 160.1, 80, 75, 1}. "152.4,160.1" has only two fields and gives
        // null.
        String[] fields = new String(value, CHARSET).trim().split(READING_SEPARATOR);
        if (fields.length < READING_FIELDS) {
            return null;
        }
        double[] reading = new double[READING_FIELDS];
        try {
            // One bad field, such as "--", rejects the whole reading, so screens never get a
            // half-updated one.
            for (int i = 0; i < READING_FIELDS; i++) {
                reading[i] = Double.parseDouble(fields[i].trim());
            }
        } catch (NumberFormatException e) {
            return null;
        }
        return reading;
    }

    /**
     * Tells every attached screen, on the main thread. A screen whose activity is finishing is
     * detached instead.
     */
    private static void tell(final int what, final double[] reading) {
        // A copy is walked because a callback may detach itself or another screen, which would
        // break a loop over the live list. A screen attached during the loop is not in the copy
        // and waits for the next event.
        for (BTConnect screen : new ArrayList<BTConnect>(screens)) {
            if (!screens.contains(screen)) {
                // detached by an earlier screen's callback
                continue;
            }
            // A context that is not an Activity is never dropped here and must detach itself.
            if (screen.context instanceof Activity
                    && (((Activity) screen.context).isFinishing() || ((Activity) screen.context).isDestroyed())) {
                screens.remove(screen);
                continue;
            }
            switch (what) {
                case DATA:
                    // The fields are filled before deviceData(), so the callback reads the new
                    // values.
                    screen.showReading(reading);
                    screen.callBack.deviceData();
                    break;
                case CONNECTED:
                    screen.callBack.deviceConnected();
                    break;
                case DISCONNECTED:
                    screen.callBack.deviceDisconnected();
                    break;
                case LOST:
                    // LOST reaches a screen as a disconnect followed by keepBottleNear().
                    screen.callBack.deviceDisconnected();
                    screen.callBack.keepBottleNear();
                    break;
            }
        }
    }

    private static void onMainThread(Runnable runnable) {
        // A new Handler on the same looper each time; the posts run in the order they were made.
        new Handler(Looper.getMainLooper()).post(runnable);
    }

    /**
     * Handles only the link in GlobalData.BluetoothGatt; calls about an older link are dropped.
     */
    private static final BluetoothGattCallback gattCallback = new BluetoothGattCallback() {

        @Override
        public void onConnectionStateChange(final BluetoothGatt gatt, final int status, final int newState) {
            // Posted because the Bluetooth stack calls back on its own thread, while the screens
            // and the shared fields are used on the main thread.
            onMainThread(new Runnable() {
                @Override
                public void run() {
                    // A callback from an old link, arriving after closeLink or a reconnect, is
                    // ignored here.
                    if (gatt != GlobalData.BluetoothGatt) {
                        return;
                    }
                    if (newState == BluetoothProfile.STATE_CONNECTED) {
                        setConnected(true);
                        // Discovery is requested before screens hear CONNECTED. Readings start
                        // only after onServicesDiscovered turns notifications on.
                        gatt.discoverServices();
                        tell(CONNECTED, null);
                    } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                        Log.d("BTConnect", "link down, status " + status);
                        // closeLink runs before screens are told, so mConnected is already false.
                        // A screen that calls connectBT() from its callback therefore opens a
                        // fresh connection.
                        closeLink();
                        // a disconnect that was asked for ends with GATT_SUCCESS
                        tell(status == BluetoothGatt.GATT_SUCCESS ? DISCONNECTED : LOST, null);
                    }
                }
            });
        }

        @Override
        public void onServicesDiscovered(final BluetoothGatt gatt, int status) {
            onMainThread(new Runnable() {
                @Override
                public void run() {
                    if (gatt != GlobalData.BluetoothGatt) {
                        return;
                    }
                    BluetoothGattService service = gatt.getService(SERVICE_UUID);
                    BluetoothGattCharacteristic readings = service == null ? null : service.getCharacteristic(READING_UUID);
                    // A device without the reading characteristic stays connected but never sends
                    // readings, and screens are not told.
                    if (readings == null) {
                        Log.e("BTConnect", "not a Teplo bottle: " + gatt.getDevice().getAddress());
                        return;
                    }
                    // Both steps are needed: the local switch routes notifications to this
                    // callback, and the descriptor write tells the bottle to send them.
                    gatt.setCharacteristicNotification(readings, true);
                    BluetoothGattDescriptor config = readings.getDescriptor(CLIENT_CONFIG_UUID);
                    if (config != null) {
                        config.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
                        gatt.writeDescriptor(config);
                    }
                }
            });
        }

        @Override
        public void onCharacteristicChanged(final BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
            // Changes to any other characteristic are ignored.
            if (!READING_UUID.equals(characteristic.getUuid())) {
                return;
            }
            // read now: the next notification reuses the characteristic
            final double[] reading = readReading(characteristic.getValue());
            // A notification that is not a full reading is dropped with no callback, and the
            // previous reading stays.
            if (reading == null) {
                return;
            }
            onMainThread(new Runnable() {
                @Override
                public void run() {
                    if (gatt != GlobalData.BluetoothGatt) {
                        return;
                    }
                    // Stored for screens that attach later. GlobalData.BeverageTemp gives code
                    // without a BTConnect the drink temperature.
                    lastReading = reading;
                    GlobalData.BeverageTemp = reading[BEVERAGE_TEMP];
                    tell(DATA, reading);
                }
            });
        }
    };
}
