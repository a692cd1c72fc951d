/*
 * Turns readings from a BTConnect into heater commands. keepHotWithHeater decides on or off from
 * the drink temperature, the safety temperature and the heater's battery, and sendKeepHotValues
 * writes the command over the shared GATT link on the main thread. stopUsingHeater is the
 * unconditional off. Nothing is remembered between calls, so the same command is sent again on
 * every reading.
 */
package com.elvato.teplo.Model;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.os.Handler;
import android.os.Looper;

import com.elvato.teplo.bleConnect.BTConnect;

/**
 * The bottle's heater. A command is written to the heater characteristic of the bottle's link
 * (GlobalData.BluetoothGatt): HEATER_ON heats, HEATER_OFF stops. Temperatures are °F, battery
 * levels %.
 */
public class BrewingData {

    public static final String HEATER_ON = "1";
    public static final String HEATER_OFF = "0";

    /**
     * Above safetyTempLowTest, heating goes on only while the safety temperature stays under the
     * drink's temperature plus this.
     */
    public static final double safetyTempTest = 40;

    /**
     * At or below this safety temperature the heater side is cold and heating is always allowed.
     */
    public static final double safetyTempLowTest = 150;

    /**
     * The temperature Keep Hot holds.
     */
    public static double MaintainTemp;

    /**
     * One step of holding tempToBeMaintained, for each reading, as BrewingMain's own
     * keepHotWithHeater: the heater goes on while the drink is below it and the safety test
     * passes, and off otherwise. With the heater's battery at 5 or below nothing is sent.
     */
    public static void keepHotWithHeater(BTConnect btConnect, double tempToBeMaintained) {
        // At 5 % or below no command is sent at all, so the heater keeps whatever state it was
        // last given.
        if (btConnect.ExternalBatteryLevel > 5) {
            if (btConnect.BeverageTemp < tempToBeMaintained) {
                // Worked case, holding 140 with the drink at 130: a safety temperature of 140 is
                // not above 150, so heat. 160 is under 130 + 40 = 170, so heat. 175 reaches 170,
                // so off.
                if (btConnect.SafetyTemp > safetyTempLowTest && btConnect.SafetyTemp >= btConnect.BeverageTemp + safetyTempTest) {
                    sendKeepHotValues(HEATER_OFF);
                } else {
                    sendKeepHotValues(HEATER_ON);
                }
            } else {
                sendKeepHotValues(HEATER_OFF);
            }
        }
    }

    public static void stopUsingHeater() {
        sendKeepHotValues(HEATER_OFF);
    }

    /**
     * Writes a heater command ("1" on, "0" off) to the bottle, from the main thread. Without a link
     * it is dropped.
     */
    public static void sendKeepHotValues(final String value) {
        // Off the main thread the call re-posts itself to the main looper and returns, so the
        // write happens later, in order with the other main-thread GATT calls.
        if (Looper.myLooper() != Looper.getMainLooper()) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    sendKeepHotValues(value);
                }
            });
            return;
        }
        BluetoothGatt gatt = GlobalData.BluetoothGatt;
        if (gatt == null || !BTConnect.mConnected) {
            return;
        }
        BluetoothGattService service = gatt.getService(BTConnect.SERVICE_UUID);
        BluetoothGattCharacteristic heater = service == null ? null : service.getCharacteristic(BTConnect.HEATER_UUID);
        if (heater == null) {
            return;
        }
        heater.setValue(value.getBytes(BTConnect.CHARSET));
        gatt.writeCharacteristic(heater);
    }
}
