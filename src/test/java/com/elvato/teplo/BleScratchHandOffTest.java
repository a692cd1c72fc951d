package com.elvato.teplo;

import com.elvato.teplo.Activity.BrewingMain;
import com.elvato.teplo.Activity.TeaSelect;
import com.elvato.teplo.Activity.WelcomeScreen;
import com.elvato.teplo.Model.GlobalData;
import com.elvato.teplo.stub.bottle.Bottle;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class BleScratchHandOffTest {
    @Test
    public void handOff() throws Exception {
        BottleTestSupport app = new BottleTestSupport();
        Bottle bottle = Bottle.install();
        app.saveBottle(bottle.address());
        WelcomeScreen welcome = app.start(WelcomeScreen.class);
        BottleTestSupport.idle(11000);
        welcome.findViewById(R.id.txt_start_welcome).performClick();
        TeaSelect teaSelect = app.startNext(TeaSelect.class);
        for (int i = 0; i < 30; i++) { Thread.sleep(100); BottleTestSupport.idle(100); }
        System.out.println("tea " + GlobalData.selectedTeaName + " " + GlobalData.selectedTeaBrewingTemp + " texts " + BottleTestSupport.texts(teaSelect));
        bottle.setDrinkTemp(200);
        teaSelect.findViewById(R.id.txt_start_brewing_id).performClick();
        BrewingMain brewing = app.startNext(BrewingMain.class);
        ShadowLog.stream = System.out;
        for (int i = 0; i < 40; i++) { BottleTestSupport.idle(1000); }
        ShadowLog.stream = null;
        System.out.println("brew texts " + BottleTestSupport.texts(brewing) + " heater " + bottle.heaterCommand() + " temp " + bottle.drinkTemp());
    }
}
