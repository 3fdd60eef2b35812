/*
 * Holds downloaded branding assets for the app. It serves PNG drawables and a JSON colour map from
 * appDataDir, with names built as android_<package>_<key><screen suffix>. setAppDataDir must run
 * first to set the folder and package and to reset the colour cache. getColor loads the colour
 * file lazily and caches it, while loadDrawable reads from disk on each call. getLogoResourceId
 * maps package names to logos bundled in the app.
 */
package dalrotro.xtaxer.utils;

import android.graphics.drawable.Drawable;

import com.dranodor.core.preferences.XConfiguration;
import com.dranodor.core.utils.Log;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.reflect.Type;
import java.util.HashMap;

import dalrotro.xtaxer.R;

public class ResourceManager {

    private static final String TAG = "ResourceManager";

    private static String appDataDir;
    private static String packageName;
    public static HashMap<String, String> colorMap;

    public static String getAppDataDir() {
        return appDataDir;
    }

    public static void setAppDataDir(String path, String pkgName) {
        // Clearing the cache makes the next getColor reload from the new folder and package.
        colorMap = null;
        packageName = pkgName;
        // For example, path "/files" gives "/files/res/", and later file names are appended
        // directly after that slash.
        appDataDir = path + "/res/";
        Log.d(TAG, "set app data dir = " + appDataDir);
        File dir = new File(appDataDir);
        if(!dir.exists())
        {
            boolean res = dir.mkdirs();
            Log.d(TAG, "dir created = " + res);
        }
    }

    private static void initializeTestColors() {
        // A hard-coded palette with the same six keys as COLOR_KEYS.
        colorMap = new HashMap<String, String>();
        colorMap.put("color_primary",       "#ff3399");
        colorMap.put("color_primary_light", "#ff99cc");
        colorMap.put("color_accent",        "#cc0066");
        colorMap.put("color_accent_light",  "#ff99cc");
        colorMap.put("color_neutral",       "#666699");
        colorMap.put("color_neutral_light", "#c2c2d6");
    }

    public static Drawable loadDrawable(String name) {
        android.util.Log.d(TAG, "loading drawable " + name);
        // For name "ic_call" and package "a.b", the file is appDataDir + "android_a.b_ic_call" +
        // SCREEN_SUFFIX + ".png". A missing file yields null, so callers must handle null.
        String filename = appDataDir + String.format("android_%s_%s%s.png", packageName, name, XConfiguration.SCREEN_SUFFIX);
        Drawable d;
        if (new File(filename).exists()) {

            d = Drawable.createFromPath(filename);
        } else {
            Log.e(TAG, "file does not exist! - " + filename);
            d = null;
        }
        return d;
    }

    public static int getLogoResourceId(String pkgName) {
        int resId;
        // pkgName must be non-null, since a switch on a null String throws. Unknown packages get
        // the generic app_logo.
        switch (pkgName) {
            case "ru.faetontaxi":
                resId = R.drawable.app_logo_faeton;
                break;
            case "redcab.dranodor":
                resId = R.drawable.app_logo_redcab;
                break;
            case "a2b.taxi":
                resId = R.drawable.app_logo_a2b;
                break;
            case "click.pasimatymo":
                resId = R.drawable.app_logo_iki;
                break;
            case "baltictaxi.xtaxer":
                resId = R.drawable.app_logo_bt;
                break;
            case "alviksa.xtaxer":
                resId = R.drawable.app_logo_alviksa;
                break;
            case "click.petrol":
                resId = R.drawable.app_logo_petrol;
                break;
            default:
                resId = R.drawable.app_logo;
                break;
        }
        return resId;
    }

    /**
     * The keys a colours JSON file is expected to define, for example the "color_neutral" key read
     * by CompanyPopupLayout.
     */
    public static final String COLOR_KEYS[] = {
            "color_primary", "color_primary_light",
            "color_accent",  "color_accent_light",
            "color_neutral", "color_neutral_light"
    };

    /**
     * KEYS[0], "colors", is the base name of the colours file read by getColor. The other entries
     * are icon names in the form loadDrawable takes.
     */
    public static final String KEYS[] = {
            "colors",
            "ic_arrow_back",
            "ic_arrow_next",
            "ic_menu_profile",
            "ic_menu_registration",
            "ic_menu_mycards",
            "ic_menu_history",
            "ic_menu_settings",
            "ic_menu_about",
            "ic_menu_rso",
            "ic_main_menu",
            "ic_arrow_next_color",
            "ic_call",
            "ic_arrow_back_color",
            "ic_loc_marker",
            "ic_call_driver",
            "ic_order_from",
            "ic_order_edit_from",
            "ic_order_to",
            "ic_order_edit_to",
            "ic_order_time",
            "ic_order_payment",
            "ic_order_price",
            "ic_order_notes",
            "ic_cash",
            "ic_credit_lpb",
            "ic_credit_alfa",
            "ic_client",
            "ic_arrow_down",
            "ic_edit_clear",
            "ic_profile_close",
            "ic_profile_accept",
            "ic_facebook",
            "ic_add_card",
            "ic_language",
            "ic_rate1",
            "ic_rate2",
            "ic_rate3",
            "ic_rate4",
            "ic_rate5",
            "ic_order_driver",
            "ic_order_rating",
            "ic_order_status",
            "ic_time_now",
            "ic_dummy_profile",
            "ic_menu_signout",
            "ic_change_password"
    };

    public static String getColor(String key) {

        // Loading only happens while colorMap is null. If the file is missing or unreadable, the
        // map stays null and the file is looked for again on every call.
        if(colorMap == null) {

            String filename = appDataDir + String.format("android_%s_%s%s.txt", packageName, KEYS[0], XConfiguration.SCREEN_SUFFIX);
            if (new File(filename).exists()) {
                Log.d(TAG, "colors found");
                try {
                    Log.d(TAG, "loading colors");
                    FileInputStream fis = new FileInputStream(filename);
                    InputStreamReader isr = new InputStreamReader(fis);
                    BufferedReader bufferedReader = new BufferedReader(isr);
                    StringBuilder sb = new StringBuilder();
                    String line;
                    // Lines are joined without separators, which is harmless for JSON where line
                    // breaks are only whitespace between tokens.
                    while ((line = bufferedReader.readLine()) != null) {
                        sb.append(line);
                    }
                    fis.close();
                    String jsonStr = sb.toString();
                    Gson gson = new Gson();
                    Type mapType = new TypeToken<HashMap<String, String>>() {
                    }.getType();
                    colorMap = gson.fromJson(jsonStr, mapType);
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                } catch (JsonParseException e) {
                    // a damaged file leaves the map unloaded, like an empty one
                    e.printStackTrace();
                }
            }
        }

        // Both a missing map and a missing key give null, which callers such as CompanyPopupLayout
        // treat as "keep the default colour".
        return (colorMap != null && colorMap.containsKey(key)) ? colorMap.get(key) : null;
    }
}
