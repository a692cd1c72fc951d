package com.elvato.teplo.stub.bottle;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.elvato.teplo.Model.BrewingData;
import com.elvato.teplo.bleConnect.BTConnect;
import com.elvato.teplo.bleScanner.BTScanner;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowBluetoothGatt;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import static org.robolectric.Shadows.shadowOf;

/**
 * Stand-in for the Teplo bottle (a device), on Robolectric's Bluetooth shadows. Not part of the
 * app.
 *
 * Once installed, the phone's Bluetooth is on and the bottle, while in reach:
 * - advertises its name once a second to every running LE scan;
 * - accepts GATT connections and offers the bottle's service (UUIDs from the app's BTConnect);
 * - once a connection turns its readings on, notifies a reading once a second, in the app's
 *   format (BTConnect): drink temperature °F, safety temperature °F, bottle battery %, heater
 *   battery %, flip state (0 flipped, 1 upright);
 * - obeys the heater command last written to it ("1" on, "0" off, BrewingData): heating warms
 *   the water 1 °F a second, otherwise it cools toward the room's 74 °F. The heater goes off
 *   when the link drops or its battery is empty.
 * Everything runs on the main looper, so tests move it on with
 * shadowOf(getMainLooper()).idleFor(...). Each reading shows the values as they are when it is
 * sent; the water then changes for the next second.
 *
 * Use: Bottle.install() (or install(name, address) for more bottles), then Bottle.standIn()
 * and its setters and getters.
 */
public final class Bottle {

    public static final String NAME = BTScanner.BOTTLE_NAME + " 01";
    public static final String ADDRESS = "5C:31:3E:7A:00:01";

    static final long SECOND = 1000;
    static final double ROOM_TEMP = 74;
    static final double HEATING_PER_SECOND = 1.0;
    /**
     * Share of the difference to the room's temperature lost each second.
     */
    static final double COOLING_PER_SECOND = 0.002;
    /**
     * How much hotter the safety sensor gets than the water while heating.
     */
    static final double HEATER_EXCESS = 15;
    static final int GATT_CONN_TIMEOUT = 8;

    private static final List<Bottle> bottles = new ArrayList<Bottle>();

    private final Application application = RuntimeEnvironment.getApplication();
    private final String name;
    private final BluetoothDevice device;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<Link> links = new ArrayList<Link>();
    private boolean inReach = true;
    private double drinkTemp = ROOM_TEMP;
    private double safetyTemp = ROOM_TEMP;
    private int bottleBattery = 80;
    private int heaterBattery = 80;
    private int flip = 1;
    private boolean heating;

    /**
     * One GATT connection of the app to this bottle, with its own copy of the bottle's service.
     */
    private final class Link {
        final BluetoothGatt gatt;
        final BluetoothGattCharacteristic readings;
        final BluetoothGattDescriptor readingsConfig;
        final BluetoothGattCharacteristic heater;
        boolean up;

        Link(BluetoothGatt gatt) {
            this.gatt = gatt;
            BluetoothGattService service = new BluetoothGattService(BTConnect.SERVICE_UUID,
                    BluetoothGattService.SERVICE_TYPE_PRIMARY);
            readings = new BluetoothGattCharacteristic(BTConnect.READING_UUID,
                    BluetoothGattCharacteristic.PROPERTY_NOTIFY | BluetoothGattCharacteristic.PROPERTY_READ,
                    BluetoothGattCharacteristic.PERMISSION_READ);
            readingsConfig = new BluetoothGattDescriptor(BTConnect.CLIENT_CONFIG_UUID,
                    BluetoothGattDescriptor.PERMISSION_READ | BluetoothGattDescriptor.PERMISSION_WRITE);
            readings.addDescriptor(readingsConfig);
            heater = new BluetoothGattCharacteristic(BTConnect.HEATER_UUID,
                    BluetoothGattCharacteristic.PROPERTY_WRITE, BluetoothGattCharacteristic.PERMISSION_WRITE);
            service.addCharacteristic(readings);
            service.addCharacteristic(heater);
            ShadowBluetoothGatt shadow = shadowOf(gatt);
            shadow.addDiscoverableService(service);
            shadow.allowCharacteristicNotification(readings);
        }

        ShadowBluetoothGatt shadow() {
            return shadowOf(gatt);
        }

        boolean isUp() {
            return up && shadow().isConnected() && !shadow().isClosed();
        }

        boolean notifying() {
            return isUp() && Arrays.equals(readingsConfig.getValue(), BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
        }

        String heaterCommand() {
            byte[] value = heater.getValue();
            return value == null ? null : new String(value, BTConnect.CHARSET);
        }
    }

    private final Runnable everySecond = new Runnable() {
        @Override
        public void run() {
            if (inReach) {
                advertise();
                for (Link link : new ArrayList<Link>(links)) {
                    if (link.notifying()) {
                        notifyReading(link);
                    }
                }
            }
            heating = heatingNow();
            if (heating) {
                drinkTemp = Math.min(212, drinkTemp + HEATING_PER_SECOND);
                safetyTemp += (drinkTemp + HEATER_EXCESS - safetyTemp) / 2;
            } else {
                drinkTemp -= (drinkTemp - ROOM_TEMP) * COOLING_PER_SECOND;
                safetyTemp += (drinkTemp - safetyTemp) / 2;
            }
            handler.postDelayed(this, SECOND);
        }
    };

    private Bottle(String name, String address) {
        this.name = name;
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        device = adapter.getRemoteDevice(address);
        shadowOf(device).setName(name);
        shadowOf(device).setType(BluetoothDevice.DEVICE_TYPE_LE);
        shadowOf(device).setGattConnectionInterceptor(new ShadowBluetoothDevice.BluetoothGattConnectionInterceptor() {
            @Override
            public void onNewGattConnection(BluetoothGatt gatt) {
                final Link link = new Link(gatt);
                links.add(link);
                // answered after connectGatt() has returned, as a real bottle would
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        accept(link);
                    }
                });
            }
        });
    }

    /**
     * Installs the bottle NAME at ADDRESS (in a new Robolectric run, the earlier bottles are gone)
     * and turns the phone's Bluetooth on.
     */
    public static Bottle install() {
        return install(NAME, ADDRESS);
    }

    /**
     * Installs one more bottle, or returns the one already at that address. Its name should start
     * with BTScanner.BOTTLE_NAME for the app to take it for a bottle.
     */
    public static Bottle install(String name, String address) {
        for (Bottle installed : current()) {
            if (installed.address().equals(address)) {
                return installed;
            }
        }
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        Bottle bottle = new Bottle(name, address);
        bottles.add(bottle);
        bottle.handler.postDelayed(bottle.everySecond, SECOND);
        return bottle;
    }

    /**
     * The bottle installed last in this Robolectric run, or null.
     */
    public static Bottle standIn() {
        List<Bottle> installed = current();
        return installed.isEmpty() ? null : installed.get(installed.size() - 1);
    }

    private static List<Bottle> current() {
        for (Bottle bottle : new ArrayList<Bottle>(bottles)) {
            if (bottle.application != RuntimeEnvironment.getApplication()) {
                bottles.remove(bottle);
            }
        }
        return bottles;
    }

    public String name() {
        return name;
    }

    public String address() {
        return device.getAddress();
    }

    public BluetoothDevice device() {
        return device;
    }

    public double drinkTemp() {
        return drinkTemp;
    }

    /**
     * Sets the water's temperature, °F (pouring hot water, for one).
     */
    public Bottle setDrinkTemp(double fahrenheit) {
        drinkTemp = fahrenheit;
        return this;
    }

    public double safetyTemp() {
        return safetyTemp;
    }

    public Bottle setSafetyTemp(double fahrenheit) {
        safetyTemp = fahrenheit;
        return this;
    }

    /**
     * 0 flipped (the brewing position), 1 upright.
     */
    public Bottle setFlip(int flipState) {
        flip = flipState;
        return this;
    }

    public Bottle setBottleBattery(int percent) {
        bottleBattery = percent;
        return this;
    }

    public Bottle setHeaterBattery(int percent) {
        heaterBattery = percent;
        return this;
    }

    /**
     * The heater command last written by the app on its latest connection ("1" or "0"), or null
     * when none was.
     */
    public String heaterCommand() {
        return links.isEmpty() ? null : links.get(links.size() - 1).heaterCommand();
    }

    /**
     * Whether the heater warmed the water in the last second.
     */
    public boolean heating() {
        return heating;
    }

    /**
     * Whether a connection of the app to this bottle is up.
     */
    public boolean connected() {
        for (Link link : links) {
            if (link.isUp()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Out of reach, the bottle's connections drop (GATT_CONN_TIMEOUT) and it is not seen; back in
     * reach, it answers the connections the app asked for meanwhile.
     */
    public Bottle setInReach(boolean reach) {
        inReach = reach;
        for (Link link : new ArrayList<Link>(links)) {
            if (!reach && link.isUp()) {
                link.up = false;
                link.shadow().getGattCallback().onConnectionStateChange(link.gatt, GATT_CONN_TIMEOUT,
                        BluetoothProfile.STATE_DISCONNECTED);
            } else if (reach && !link.up && !link.shadow().isClosed()) {
                accept(link);
            }
        }
        return this;
    }

    private void accept(Link link) {
        if (!inReach || link.up || link.shadow().isClosed()) {
            return;
        }
        link.up = true;
        link.shadow().notifyConnection(address());
    }

    private boolean heatingNow() {
        if (heaterBattery <= 0 || links.isEmpty()) {
            return false;
        }
        Link latest = links.get(links.size() - 1);
        return latest.isUp() && BrewingData.HEATER_ON.equals(latest.heaterCommand());
    }

    private void notifyReading(Link link) {
        String[] fields = new String[BTConnect.READING_FIELDS];
        fields[BTConnect.BEVERAGE_TEMP] = String.format(Locale.US, "%.1f", drinkTemp);
        fields[BTConnect.SAFETY_TEMP] = String.format(Locale.US, "%.1f", safetyTemp);
        fields[BTConnect.INTERNAL_BATTERY] = String.valueOf(bottleBattery);
        fields[BTConnect.EXTERNAL_BATTERY] = String.valueOf(heaterBattery);
        fields[BTConnect.FLIP_STATUS] = String.valueOf(flip);
        byte[] value = String.join(BTConnect.READING_SEPARATOR, fields).getBytes(BTConnect.CHARSET);
        link.readings.setValue(value);
        link.shadow().getGattCallback().onCharacteristicChanged(link.gatt, link.readings, value);
    }

    private void advertise() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        BluetoothLeScanner scanner = adapter.isEnabled() ? adapter.getBluetoothLeScanner() : null;
        if (scanner == null) {
            return;
        }
        ScanResult result = new ScanResult(device, ScanRecord.parseFromBytes(advertisement()), -60,
                SystemClock.elapsedRealtimeNanos());
        for (ScanCallback callback : shadowOf(scanner).getScanCallbacks()) {
            callback.onScanResult(ScanSettings.CALLBACK_TYPE_ALL_MATCHES, result);
        }
    }

    /**
     * The advertising data: flags, the complete local name, and the bottle's service UUID.
     */
    private byte[] advertisement() {
        ByteArrayOutputStream data = new ByteArrayOutputStream();
        data.write(2);
        data.write(0x01);
        data.write(0x06);
        byte[] nameBytes = name.getBytes(BTConnect.CHARSET);
        data.write(nameBytes.length + 1);
        data.write(0x09);
        data.write(nameBytes, 0, nameBytes.length);
        ByteBuffer uuid = ByteBuffer.allocate(16).order(ByteOrder.LITTLE_ENDIAN);
        uuid.putLong(BTConnect.SERVICE_UUID.getLeastSignificantBits());
        uuid.putLong(BTConnect.SERVICE_UUID.getMostSignificantBits());
        data.write(17);
        data.write(0x07);
        data.write(uuid.array(), 0, 16);
        return data.toByteArray();
    }
}
