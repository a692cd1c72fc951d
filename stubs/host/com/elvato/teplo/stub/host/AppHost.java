/*
 * Unlike a device, which keeps the app running, this host shows at most SCREENS screens (five
 * unless teplo.screens is set) and follows only the next activity the app started from each one.
 * Between screens the app runs only while idle() advances Robolectric's main-looper clock, three
 * simulated seconds in 100 ms steps, rather than wall-clock time.
 */
package com.elvato.teplo.stub.host;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import com.elvato.teplo.stub.bottle.Bottle;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.List;
import java.util.function.BooleanSupplier;

import static org.robolectric.Shadows.shadowOf;

/**
 * Stand-in for the Android device: the host that starts the app here. It starts the
 * replacement server and the bottle stand-in, launches the manifest's launcher activity
 * under Robolectric as Android would, follows every activity the app itself starts, and
 * saves a PNG of each screen it shows under target/screens/.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppHost {

    static final int SCREENS = Integer.getInteger("teplo.screens", 5);

    public static void main(String[] args) {
        Result result = JUnitCore.runClasses(AppHost.class);
        result.getFailures().forEach(f -> System.err.println(f.getTrace()));
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void run() throws Exception {
        StandIns.start();
        Bottle.install();
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        List<ResolveInfo> launchers = RuntimeEnvironment.getApplication().getPackageManager()
                .queryIntentActivities(intent, 0);
        intent.setClassName(launchers.get(0).activityInfo.packageName, launchers.get(0).activityInfo.name);
        for (int shown = 0; intent != null && shown < SCREENS; shown++) {
            Activity activity = show(intent);
            System.out.println("Screen: " + activity.getClass().getSimpleName()
                    + " -> " + save(activity, shown).getPath());
            intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        }
    }

    /** Starts an activity from its Intent and lets the app run for a few seconds. */
    @SuppressWarnings("unchecked")
    public static Activity show(Intent intent) throws ClassNotFoundException {
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        Activity activity = Robolectric.buildActivity(type, intent).setup().get();
        idle();
        return activity;
    }

    /** Lets the app run for three seconds: its timers, animations and server answers. */
    public static void idle() {
        for (int i = 0; i < 30; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
    }

    /** Lets the app run until the condition holds, five seconds at most: server answers come on other threads. */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** Draws the activity's window into target/screens/NN-Name.png. */
    public static File save(Activity activity, int number) throws Exception {
        View root = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File file = new File("target/screens", String.format("%02d-%s.png", number, activity.getClass().getSimpleName()));
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }
}
