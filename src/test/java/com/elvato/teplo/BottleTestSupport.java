/*
 * A test helper that each bottle test creates first and finishes last. The constructor starts
 * StandIns, resets the static bottle state, grants fine location and turns GPS on. start and
 * startNext build activities through Robolectric and record them. finish ends them all and resets
 * the state again. Time moves only through idle, which advances the main looper's clock, while
 * other threads keep running in real time.
 */
package com.elvato.teplo;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.elvato.teplo.Model.BrewingData;
import com.elvato.teplo.Model.GlobalData;
import com.elvato.teplo.bleConnect.BTConnect;
import com.elvato.teplo.bleScanner.BTScanner;
import com.elvato.teplo.stub.host.StandIns;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/**
 * What the bottle tests share: a phone ready to scan (location permission and location on), the
 * app's bottle state as at a fresh start, and starting the screens the app itself opens.
 */
final class BottleTestSupport {

    /**
     * Every activity started through this helper, in start order, so finish can end each one.
     */
    private final List<Activity> started = new ArrayList<Activity>();

    BottleTestSupport() throws Exception {
        StandIns.start();
        freshStart();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        LocationManager location = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(location).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
    }

    /** The app's bottle state as when the app starts, which other tests in this JVM also expect. */
    private static void freshStart() {
        // These are static fields, so a value left by one test would carry into the next unless it
        // is set back here.
        BTConnect.mConnected = false;
        BTConnect.dropLink = false;
        GlobalData.BluetoothGatt = null;
        GlobalData.mConnected = false;
        GlobalData.BeverageTemp = 0;
        GlobalData.connectedDeviceAdd = null;
        GlobalData.selectedDeviceIndex = 0;
        BrewingData.MaintainTemp = 0;
        // A new list rather than clear(), in the same way BTScanner replaces it.
        BTScanner.btDevices = new ArrayList<>();
    }

    /** The bottle the welcome screen looks for, as the connect screen saves it. */
    void saveBottle(String address) {
        // commit() writes synchronously, so the address is stored before the welcome screen is
        // built.
        RuntimeEnvironment.getApplication().getSharedPreferences("DeviceConnPref", 0).edit()
                .putString("device_address", address).commit();
    }

    <T extends Activity> T start(Class<T> type) {
        return start(type, new Intent(RuntimeEnvironment.getApplication(), type));
    }

    /** The activity the app started last, started from the app's Intent. */
    @SuppressWarnings("unchecked")
    <T extends Activity> T startNext(Class<T> type) {
        // getNextStartedActivity removes the intent it returns, so each startNext consumes one
        // launch made by the app.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // Fails with the intent that was found, or null if the app started nothing.
        if (intent == null || !type.getName().equals(intent.getComponent().getClassName())) {
            throw new AssertionError("the app did not start " + type.getSimpleName() + ": " + intent);
        }
        return start(type, intent);
    }

    private <T extends Activity> T start(Class<T> type, Intent intent) {
        // setup() takes the activity through create, start, resume and visible.
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        started.add(activity);
        // Lets work the activity posted while starting run before the test looks at it.
        idle(100);
        return activity;
    }

    /** Lets the app and the bottle run for that long. */
    static void idle(long millis) {
        // Runs every main-looper task that falls due within the span and moves the clock. Threads
        // outside the looper are not paused or advanced.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /**
     * Finishes the screens a test started, so the app's shared link forgets them, and leaves the
     * app's bottle state as at a fresh start.
     */
    void finish() {
        for (Activity activity : started) {
            activity.finish();
        }
        freshStart();
    }

    /** The texts of every TextView shown under root. */
    static List<String> texts(View root) {
        List<String> texts = new ArrayList<String>();
        // Only views on screen count: a TextView that is hidden, or inside a hidden parent, is
        // left out. Texts are collected depth-first in child order.
        if (root instanceof TextView && root.isShown()) {
            texts.add(((TextView) root).getText().toString());
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                texts.addAll(texts(((ViewGroup) root).getChildAt(i)));
            }
        }
        return texts;
    }

    static List<String> texts(Activity activity) {
        // Starts from the decor view, so the whole window of the activity is searched.
        return texts(activity.getWindow().getDecorView());
    }
}
