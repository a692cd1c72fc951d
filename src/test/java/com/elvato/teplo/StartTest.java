/*
 * Calls StandIns.start, then shows whatever activity the package's launcher intent opens, and
 * checks that it is ActivitySplash with the Facebook button visible and both email labels set.
 */
package com.elvato.teplo;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.elvato.teplo.stub.host.AppHost;
import com.elvato.teplo.stub.host.StandIns;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void launcherOpensSplashWithItsThreeWaysIn() throws Exception {
        StandIns.start();
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("com.elvato.teplo");
        // The cast fails the test with a ClassCastException if the launcher leads anywhere but
        // ActivitySplash.
        ActivitySplash splash = (ActivitySplash) AppHost.show(launch);

        assertEquals(View.VISIBLE, splash.findViewById(R.id.btn_fb_login).getVisibility());
        // The labels are compared with the app's own string resources, so the check follows any
        // change of wording.
        assertEquals(splash.getString(R.string.sign_in_email),
                ((TextView) splash.findViewById(R.id.email_sign_in)).getText().toString());
        assertEquals(splash.getString(R.string.sign_up_email),
                ((TextView) splash.findViewById(R.id.sign_up_email)).getText().toString());
    }
}
