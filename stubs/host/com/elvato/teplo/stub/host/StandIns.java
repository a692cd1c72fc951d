package com.elvato.teplo.stub.host;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;

import com.elvato.teplo.stub.server.TeploServer;

import org.robolectric.RuntimeEnvironment;

import static org.robolectric.Shadows.shadowOf;

/**
 * Puts the host's stand-ins in reach of the app: the replacement REST server and the
 * Teplo bottle stand-in, and makes the device one the app is made for: it has Bluetooth LE
 * (the manifest requires it) and signs the installed app (the splash logs its key hash). Call it before each start of the app: the server starts once, before the app's
 * classes read its address.
 */
public final class StandIns {

    public static TeploServer server;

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
        app.signatures = new Signature[]{new Signature("0123456789abcdef")};
    }
}
