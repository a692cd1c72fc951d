package com.elvato.teplo.stub.host;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;

import com.elvato.teplo.stub.server.TeploServer;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPackageManager;

import static org.robolectric.Shadows.shadowOf;

/**
 * Puts the host's stand-ins in reach of the app: the replacement REST server and the
 * Teplo bottle stand-in, and makes the device one the app is made for: it has Bluetooth LE
 * (the manifest requires it), signs the installed app (the splash logs its key hash) and has a
 * home screen that shows the app's badge count (ShortcutBadger). Call it before each start of
 * the app: the server starts once, before the app's classes read its address.
 */
public final class StandIns {

    public static TeploServer server;

    /** The device's home screen: a launcher that shows app badges, one ShortcutBadger knows (ADW). */
    public static final ComponentName LAUNCHER = new ComponentName("org.adw.launcher", "org.adw.launcher.Launcher");
    /** The broadcast that launcher takes an app's badge count from (extras PNAME, CNAME, COUNT). */
    public static final String BADGE_COUNT = "org.adw.launcher.counter.SEND";
    /** The app install (a test's application) the home screen was set up for. */
    private static Object homeScreenOf;

    private StandIns() {
    }

    public static synchronized void start() throws Exception {
        if (server == null) {
            server = TeploServer.start(0);
        }
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        PackageInfo app = shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .getInternalMutablePackageInfo(RuntimeEnvironment.getApplication().getPackageName());
        // The app gets one fixed signature rather than a real signing certificate, so any key hash
        // derived from it is the same on every run.
        app.signatures = new Signature[]{new Signature("0123456789abcdef")};
        homeScreen();
    }

    private static void homeScreen() {
        if (homeScreenOf == RuntimeEnvironment.getApplication()) {
            return;
        }
        homeScreenOf = RuntimeEnvironment.getApplication();
        ShadowPackageManager packages = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        IntentFilter home = new IntentFilter(Intent.ACTION_MAIN);
        home.addCategory(Intent.CATEGORY_HOME);
        home.addCategory(Intent.CATEGORY_DEFAULT);
        // This home screen exists only as package-manager entries: no launcher actually runs, so
        // nothing here displays a badge count sent to it.
        packages.addActivityIfNotPresent(LAUNCHER);
        packages.addIntentFilterForActivity(LAUNCHER, home);
        ComponentName badges = new ComponentName(LAUNCHER.getPackageName(), "org.adw.launcher.CounterReceiver");
        packages.addReceiverIfNotPresent(badges);
        packages.addIntentFilterForReceiver(badges, new IntentFilter(BADGE_COUNT));
    }
}
