/*
 * Settings panel that lets the user adjust the preferred drinking temperature, switch the display
 * unit, disconnect the bottle, log out or close the panel. Most state lives in static GlobalData
 * fields and SharedPreferences, so each action writes there directly. The host screen, TeaSelect
 * or BrewingMain as chosen by GlobalData.settingsFromTeaSelect, reads that state back when the
 * panel closes. onCreateView loads the stored drinking temperature into drinking_temp_value and
 * routes every tap through global_OnClickListener; the arrow handlers keep that value within 120
 * to 150 and persist it on each step.
 */
package com.elvato.teplo.Activity;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.login.LoginManager;
import com.elvato.teplo.ActivitySplash;
import com.elvato.teplo.Model.Analytics;
import com.elvato.teplo.Model.GlobalData;
import com.elvato.teplo.R;
import com.elvato.teplo.bleConnect.BTConnect;

public class SettingFragment extends Fragment {

    TextView txt_sign_in_user, txt_connect_bottle, txt_f_c;
    EditText edt_drinking_temp;
    ImageView imgbtn_scr_left, imgbtn_scr_right;
    /**
     * Raw stored value, bounded 120 to 150 by the arrow handlers; the text field shows it only
     * after GlobalData.tempValue.
     */
    int drinking_temp_value;
    /**
     * Set from outside through setBtConnect and null otherwise, which connect_bottle checks before
     * calling disConnectBT.
     */
    BTConnect btConnect;
    LinearLayout llSetting;
    LinearLayout llTeploLogo;
    LinearLayout llClose;
    LinearLayout titleLayout;
    SharedPreferences settings;
    public static final String PREFS_NAME = "LoginPrefs";

    /**
     * Removes every account on the device whose type is com.facebook.auth.login and leaves other
     * account types alone; called from log_out after the Facebook SDK session is ended.
     */
    public static void removeAccount(Context context) {

        final AccountManager manager = AccountManager.get(context);
        final Account[] accounts = manager.getAccounts();
        for (int i = 0; i < accounts.length; i++) {
            if (accounts[i].type.equals("com.facebook.auth.login")) {
                manager.removeAccount(accounts[i], null, null);
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.setting_screen_fragment, container, false);
        Analytics.onLoadGetAnalytics(getActivity(), "Settings");

        // The screen size read from GlobalData sizes the close icon below, so the icon scales with
        // the screen width rather than using fixed pixels.
        int height = GlobalData.ScreenHeight;
        int width = GlobalData.ScreenWidth;
        settings = getActivity().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);

        txt_sign_in_user = (TextView) view.findViewById(R.id.txt_sign_in_user);
        txt_connect_bottle = (TextView) view.findViewById(R.id.txt_connect_bottle);
        imgbtn_scr_left = (ImageView) view.findViewById(R.id.imgbtn_scr_left);
        imgbtn_scr_right = (ImageView) view.findViewById(R.id.imgbtn_scr_right);
        edt_drinking_temp = (EditText) view.findViewById(R.id.edt_drinking_temp);
        txt_f_c = (TextView) view.findViewById(R.id.txt_f_c);
        titleLayout = (LinearLayout) view.findViewById(R.id.titleLayout);

        imgbtn_scr_left.setOnClickListener(global_OnClickListener);
        imgbtn_scr_right.setOnClickListener(global_OnClickListener);
        txt_sign_in_user.setOnClickListener(global_OnClickListener);
        txt_connect_bottle.setOnClickListener(global_OnClickListener);
        txt_f_c.setOnClickListener(global_OnClickListener);
        titleLayout.setOnClickListener(global_OnClickListener);

        GlobalData.drinking_sharedpreferences = getActivity().getSharedPreferences("Drinking_MyPrefs",
                Context.MODE_PRIVATE);
        GlobalData.drinking_editor = GlobalData.drinking_sharedpreferences.edit();
        String temp_value = GlobalData.drinking_sharedpreferences.getString("drinking_key", "");

        // When nothing is stored yet, whatever text the layout's field holds is saved as the
        // drinking value; otherwise the stored number is shown through tempValue.
        if (temp_value.matches("")) {
            GlobalData.drinking_editor.putString("drinking_key", edt_drinking_temp.getText().toString());
            GlobalData.drinking_editor.commit();
        } else {
            int temp = Integer.parseInt(GlobalData.drinking_sharedpreferences.getString("drinking_key", ""));
            edt_drinking_temp.setText("" + GlobalData.tempValue(temp));
            drinking_temp_value = temp;
        }

        // Read again here so drinking_temp_value mirrors the preference after the branch above,
        // whichever branch ran; the stored text must parse as an integer.
        drinking_temp_value = Integer.parseInt(GlobalData.drinking_sharedpreferences.getString("drinking_key", ""));

        // The label lists the current unit first, so unit F gives F / C; f_c relies on this to
        // decide which way to toggle.
        if (GlobalData.temperatureUnit.matches("F")) {
            txt_f_c.setText("F / C");

        } else {
            txt_f_c.setText("C / F");
        }
        // ll_close
        llClose = (LinearLayout) view.findViewById(R.id.ll_close);
        // Image View
        ImageView imgview = new ImageView(getActivity());
        // The icon side is a twentieth of the screen width: 1080 px wide gives a 54 px square, a
        // 97 px left margin (1080*2.25/25 truncated) and 32 px top padding (1080*16/540).
        LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(width / 20, width / 20, Gravity.CENTER);
        param.setMargins((int) (width * 2.25 / 25), 0, 0, 0);
        imgview.setPadding(0, width * 16 / 540, 0, 0);
        imgview.setLayoutParams(param);
        imgview.setImageResource(R.mipmap.cross);
        llClose.addView(imgview);

        return view;
    }

    View.OnClickListener global_OnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {

                case R.id.txt_sign_in_user:
                    log_out();
                    break;

                case R.id.txt_connect_bottle:
                    connect_bottle();
                    break;

                case R.id.imgbtn_scr_left:
                    imgbtn_left();
                    break;

                case R.id.imgbtn_scr_right:
                    imgbtn_right();
                    break;

                case R.id.txt_f_c:
                    f_c();
                    break;

                case R.id.titleLayout:
                    titleLayout();
                    break;
            }
        }
    };

    private void titleLayout() {
        // Clearing the listener first means a second tap during the closing animation cannot pop
        // the back stack twice.
        titleLayout.setOnClickListener(null);
        getActivity().getFragmentManager().popBackStack();
        // The panel can be opened from either host screen; the flag picks which screen's buttons
        // to re-enable and whose panel container to slide down.
        if (GlobalData.settingsFromTeaSelect == true) {
            TeaSelect.txt_shop.setEnabled(true);
            TeaSelect.txt_start_brewing.setEnabled(true);
            TeaSelect.txt_keep_hot.setEnabled(true);
            TeaSelect.llSettingFragment.setVisibility(View.INVISIBLE);
            Animation anim_down = AnimationUtils.loadAnimation(getActivity().getApplicationContext(), R.anim.slide_down);
            anim_down.setDuration(GlobalData.duration);
            TeaSelect.llSettingFragment.startAnimation(anim_down);

        } else {
            BrewingMain.txt_shop.setEnabled(true);
            BrewingMain.txt_go_back.setEnabled(true);
            BrewingMain.txt_connect_teplo.setEnabled(true);
            BrewingMain.llSettingFragment.setVisibility(View.INVISIBLE);
            Animation anim_down = AnimationUtils.loadAnimation(getActivity().getApplicationContext(), R.anim.slide_down);
            anim_down.setDuration(GlobalData.duration);
            BrewingMain.llSettingFragment.startAnimation(anim_down);
            // BrewingMain's target and current temperature labels are rewritten so a unit change
            // made here shows at once; without a connection only the unit letter is shown.
            BrewingMain.txt_temp_map
                    .setText(GlobalData.tempValue(Integer.parseInt(GlobalData.selectedTeaBrewingTemp))
                            + " " + GlobalData.temperatureUnit);
            if (GlobalData.mConnected == true) {
                BrewingMain.txt_curnt_temp_map.setText(GlobalData.tempValue((int) GlobalData.BeverageTemp) + " "
                        + GlobalData.temperatureUnit);
            } else {
                BrewingMain.txt_curnt_temp_map.setText("" + GlobalData.temperatureUnit);
            }
        }

        // The brew curve is redrawn with the possibly changed drinking temperature; a brewing
        // temperature that is not an integer only logs the exception.
        try {
            TeaSelect.brewTempPlotting(Integer.parseInt(GlobalData.selectedTeaBrewingTemp), GlobalData.DrinkingTemp);
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
    }

    private void f_c() {
        String f_c = txt_f_c.getText().toString();

        // Toggles by the label text: F / C (unit F) switches to C and the reverse. The drinking
        // field is re-rendered from GlobalData.DrinkingTemp and the new unit is persisted under
        // the key unit.
        if (f_c.matches("F / C")) {
            txt_f_c.setText("C / F");
            GlobalData.temperatureUnit = "C";
            edt_drinking_temp.setText("" + GlobalData.tempValue(GlobalData.DrinkingTemp));
            GlobalData.tempunit_editor.putString("unit", "" + GlobalData.temperatureUnit);
            GlobalData.tempunit_editor.commit();
        } else if (f_c.matches("C / F")) {
            txt_f_c.setText("F / C");
            GlobalData.temperatureUnit = "F";
            edt_drinking_temp.setText("" + GlobalData.tempValue(GlobalData.DrinkingTemp));
            GlobalData.tempunit_editor.putString("unit", "" + GlobalData.temperatureUnit);
            GlobalData.tempunit_editor.commit();
        }
    }

    private void connect_bottle() {

        // When connected, the GATT link is closed, autoconnectble is cleared, the remembered
        // device address and name are blanked and dropLink is raised. In every case the user is
        // then sent to WelcomeScreen and this activity finishes.
        if (BTConnect.mConnected == true) {

            GlobalData.autoconnectble = false;
            GlobalData.BluetoothGatt.disconnect();
            GlobalData.connectedDeviceAdd = "";
            BTConnect.mConnected = false;
            if (btConnect != null) {
                btConnect.disConnectBT();
            }
            GlobalData.BeverageTemp = 0;
            GlobalData.selectedDeviceIndex = 0;
            GlobalData.dataSetToNull();
            SharedPreferences.Editor deviceEditor = GlobalData.shared_devices.edit();
            deviceEditor.putString("device_address", "");
            deviceEditor.putString("device_name", "");
            deviceEditor.commit();
            BTConnect.dropLink = true;

        }

        startActivity(new Intent(getActivity(), WelcomeScreen.class));
        getActivity().finish();

    }

    private void log_out() {

        // Clears the cached tea catalogue arrays and resets index to 1, then marks the login
        // preferences as loggedout with empty user fields. After that it ends the Facebook session
        // and restarts at ActivitySplash.
        GlobalData.HashCodes = null;
        GlobalData.TeaNames = null;
        GlobalData.TeaImages = null;
        GlobalData.TeaImagesBig = null;
        GlobalData.TeaCreateId = null;
        GlobalData.BrewingTemperatures = null;
        GlobalData.BrewingTime = null;
        GlobalData.TeaId = null;
        GlobalData.index = 1;
        GlobalData.dataSetToNull();
        SharedPreferences.Editor logIn = GlobalData.LogInInfo.edit();
        logIn.putString("logged", "loggedout");
        logIn.putString("userid", "");
        logIn.putString("userName", "");
        logIn.putString("FEmail", "");
        logIn.commit();

        LoginManager.getInstance().logOut();
        removeAccount(getActivity());
        BTConnect.dropLink = true;
        startActivity(new Intent(getActivity(), ActivitySplash.class));
        getActivity().finish();

    }

    private void imgbtn_right() {

        // Steps one unit up to at most 150: 149 becomes 150, is stored as the text 150 and is
        // shown via tempValue. A press at 150 only shows the range alert in whichever host
        // activity is present.
        if (drinking_temp_value < 150) {
            drinking_temp_value++;
            GlobalData.DrinkingTemp = drinking_temp_value;
            edt_drinking_temp.setText("" + GlobalData.tempValue(drinking_temp_value));
            GlobalData.drinking_editor = GlobalData.drinking_sharedpreferences.edit();
            GlobalData.drinking_editor.putString("drinking_key", "" + drinking_temp_value);
            GlobalData.drinking_editor.commit();
        } else {
            if (getActivity() instanceof TeaSelect)
                ((TeaSelect) getActivity()).alertDialogSingleOption(getActivity(),
                        "Drinking Temp should in between " + GlobalData.tempValue(120) + " to "
                                + GlobalData.tempValue(150));
            else if (getActivity() instanceof BrewingMain)
                ((BrewingMain) getActivity()).alertDialogSingleOption(getActivity(),
                        "Drinking Temp should in between " + GlobalData.tempValue(120) + " to "
                                + GlobalData.tempValue(150));
        }

    }

    private void imgbtn_left() {

        // Mirror of imgbtn_right with 120 as the floor; the editor is fetched again before each
        // write, and GlobalData.DrinkingTemp is updated so other screens see the new value.
        if (drinking_temp_value > 120) {
            drinking_temp_value--;
            GlobalData.DrinkingTemp = drinking_temp_value;
            edt_drinking_temp.setText("" + GlobalData.tempValue(drinking_temp_value));
            GlobalData.drinking_editor = GlobalData.drinking_sharedpreferences.edit();
            GlobalData.drinking_editor.putString("drinking_key", "" + drinking_temp_value);
            GlobalData.drinking_editor.commit();
        } else {
            if (getActivity() instanceof TeaSelect)
                ((TeaSelect) getActivity()).alertDialogSingleOption(getActivity(),
                        "Drinking Temp should in between " + GlobalData.tempValue(120) + " to "
                                + GlobalData.tempValue(150));
            else if (getActivity() instanceof BrewingMain)
                ((BrewingMain) getActivity()).alertDialogSingleOption(getActivity(),
                        "Drinking Temp should in between " + GlobalData.tempValue(120) + " to "
                                + GlobalData.tempValue(150));
        }
    }

    /**
     * Must be called before connect_bottle if the BTConnect instance is to be told to disconnect.
     */
    public void setBtConnect(BTConnect btConnect) {
        this.btConnect = btConnect;
    }

}
