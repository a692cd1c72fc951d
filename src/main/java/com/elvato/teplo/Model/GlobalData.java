/*
 * Nothing here is saved: every field lives only as long as the process, and only the preference
 * handles point at stored values. BTConnect writes the bottle fields (BluetoothGatt, mConnected,
 * BeverageTemp), dataSetToNull empties the tea lists, and tempValue and tempValueInF convert
 * between the stored °F and the user's unit.
 */
package com.elvato.teplo.Model;

import android.app.AlertDialog;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elvato.teplo.Classes.AllProducts;

import java.util.ArrayList;

/**
 * App-wide state shared by the screens through static fields. Temperatures are kept in °F;
 * temperatureUnit only decides how they are shown.
 */
public class GlobalData {

    //---------------- preferences -------------------------------------------------------------
    public static final String PREFS_NAME = "LoginPrefs";
    /**
     * These preference fields have no initialiser, so they stay null until some code assigns them,
     * and using one before that throws a NullPointerException.
     */
    public static SharedPreferences LogInInfo;
    public static SharedPreferences.Editor editor;

    // "TempUnit_MyPrefs", key "unit"
    public static SharedPreferences tempunit_sharedpreferences;
    public static SharedPreferences.Editor tempunit_editor;

    // "Drinking_MyPrefs", key "drinking_key"
    public static SharedPreferences drinking_sharedpreferences;
    public static SharedPreferences.Editor drinking_editor;

    // "DeviceConnPref", keys "device_address" and "device_name"
    public static SharedPreferences shared_devices;

    //---------------- temperature -------------------------------------------------------------
    /**
     * "F" or "C".
     */
    public static String temperatureUnit = "F";

    /**
     * Drinking temperature in °F (120 to 150).
     */
    public static int DrinkingTemp = 140;

    //---------------- screen ------------------------------------------------------------------
    public static int ScreenWidth;
    public static int ScreenHeight;
    public static int scaldensity;
    public static int teaWidth;

    /**
     * Slide duration of the panels, in ms.
     */
    public static int duration = 500;

    /**
     * Set when a sliding panel (sign-in, sign-up, add or edit tea) is opened; never cleared.
     */
    public static boolean panelOpened;
    /**
     * true when the settings panel is opened from TeaSelect, false from BrewingMain.
     */
    public static boolean settingsFromTeaSelect;

    //---------------- images and products -----------------------------------------------------
    /**
     * Base URL put before the relative image paths the server sends. The system property
     * teplo.image.url overrides it.
     */
    private static final String IMAGE_URL = System.getProperty("teplo.image.url", "http://vendor.example/media/");
    /**
     * Both start from the same value, read once when the class loads; after that each can be
     * changed on its own.
     */
    public static String imageUrl = IMAGE_URL;
    public static String image_url = IMAGE_URL;

    public static AllProducts allProducts;

    //---------------- tea lists (parallel, one entry per tea) ---------------------------------
    public static ArrayList<String> HashCodes;
    public static ArrayList<String> TeaNames;
    public static ArrayList<String> TeaImages;
    public static ArrayList<String> TeaImagesBig;
    public static ArrayList<String> TeaCreateId;
    public static ArrayList<Integer> BrewingTemperatures;
    public static ArrayList<Integer> BrewingTime;
    public static ArrayList<Integer> TeaId;

    /**
     * Page asked for by get_teas2, starting at 1.
     */
    public static int index = 1;

    //---------------- selected tea ------------------------------------------------------------
    public static String selectedTeaImageUrl = "";
    public static String selectedTeaName = "";
    /**
     * Kept as text, while BrewingTemperatures holds ints, so a value copied from one to the other
     * needs converting.
     */
    public static String selectedTeaBrewingTemp = "";
    /**
     * Brewing time in seconds.
     */
    public static int selectedTeaBrewingTime;
    /**
     * Hex colour without '#'.
     */
    public static String selectedTeaColor;
    public static int selectedTeaId;
    public static String selectedTeaCreatorId;
    public static TextView selectedTeaNameTextView;
    public static RelativeLayout selectedTeaCircle;
    public static int PrevSelTea;
    public static RelativeLayout delete_rle_view;
    public static ImageView deleteImgView;

    /**
     * Server id of the brew record created by save_user_brew.
     */
    public static String user_brew_id;

    //---------------- add / edit tea ----------------------------------------------------------
    public static ArrayList<String> AddTeaId = new ArrayList<String>();
    /**
     * These five lists start empty rather than null, and dataSetToNull leaves them alone.
     */
    public static ArrayList<String> AddTeaImageId = new ArrayList<String>();
    public static ArrayList<String> AddTeaThumbUrl = new ArrayList<String>();
    public static ArrayList<String> AddTeaMainUrl = new ArrayList<String>();
    public static ArrayList<String> AddTeaHashCode = new ArrayList<String>();
    /**
     * Selected image page, 1-based.
     */
    public static int img_count = 1;
    /**
     * 0 adds a tea, 1 updates one.
     */
    public static int teaEditMode;
    public static String up_tea_name = "";
    public static int up_brewing_temp = -1;
    public static int up_brewing_time = -1;

    //---------------- brewing -----------------------------------------------------------------
    public static int simulateBrewingStatus;
    /**
     * Guards the one-time flip dialog.
     */
    public static boolean showFlipAlert = true;

    //---------------- bottle ------------------------------------------------------------------
    public static boolean autoconnectble;
    public static int selectedDeviceIndex;
    public static String connectedDeviceAdd;
    public static BluetoothDevice connectedDevice;
    public static ArrayList<BluetoothDevice> ListDevices;
    public static ArrayList<String> ListDevicesNames;
    public static com.elvato.teplo.Services.BluetoothLeService BluetoothLeService;
    /**
     * Set by BTConnect.connectBT and cleared by its closeLink. A BTConnect callback about any
     * other BluetoothGatt is ignored.
     */
    public static android.bluetooth.BluetoothGatt BluetoothGatt;
    /**
     * Set together with BTConnect.mConnected.
     */
    public static boolean mConnected;
    /**
     * Tea temperature in °F.
     */
    public static double BeverageTemp;

    /**
     * Converts a °F value to the shown unit.
     */
    public static int tempValue(int fahrenheit) {
        if ("C".equals(temperatureUnit)) {
            // Worked: 140 °F gives (108 × 5) / 9 = 60 °C. 150 °F gives 590 / 9 ≈ 65.6, rounded to
            // 66. Any unit other than "C", including null, leaves the value in °F.
            return Math.round((fahrenheit - 32) * 5 / 9.0f);
        }
        return fahrenheit;
    }

    /**
     * Converts a value in the shown unit back to °F.
     */
    public static int tempValueInF(int value) {
        if ("C".equals(temperatureUnit)) {
            // Worked: 60 °C gives 540 / 5 + 32 = 140 °F. 66 °C gives 594 / 5 + 32 = 150.8, rounded
            // to 151.
            return Math.round(value * 9 / 5.0f + 32);
        }
        return value;
    }

    /**
     * Drops the loaded tea lists so the next teaList() reloads them from the first page. The
     * selected tea is kept.
     */
    public static void dataSetToNull() {
        // The lists are dropped, not cleared, so code still holding a reference to an old list
        // keeps its contents.
        HashCodes = null;
        TeaNames = null;
        TeaImages = null;
        TeaImagesBig = null;
        TeaCreateId = null;
        BrewingTemperatures = null;
        BrewingTime = null;
        TeaId = null;
        index = 1;
    }

    /**
     * A plain message dialog with an OK button that closes it.
     */
    public static void alertDialog(Context context, String message) {
        // A null context shows nothing instead of failing.
        if (context == null) {
            return;
        }
        // The context must be able to show a window, such as an activity that is not finishing.
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setMessage(message);
        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.show();
    }
}
