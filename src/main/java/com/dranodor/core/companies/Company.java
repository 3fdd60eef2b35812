/*
 * Holds one taxi company's profile: id, name, motto, phones, tariffs, feature flags and accepted
 * bank payment types, plus two car images drawn on screen. Images come in as a map of key to
 * base64 data through updateResources. Each is written as a PNG under the app data "gen"
 * directory, named from the company name and the key, and then read back into drawables.
 * refreshResources sends the current files' hashes to RestCommandMaker.getGuiElements. When no
 * file is present, the getters fall back to a bundled car drawable. Companies sort by orderInList.
 */
package com.dranodor.core.companies;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.Base64;
import android.util.Log;

import androidx.core.content.ContextCompat;

import com.dranodor.core.R;
import com.dranodor.core.netrest.RestCommandMaker;
import com.dranodor.core.network.structures.Tariff;
import com.dranodor.core.payment.BankPaymentType;
import com.dranodor.core.preferences.AppPaths;
import com.dranodor.core.preferences.XConfiguration;
import com.dranodor.core.utils.Utils;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class Company implements Comparable<Company> {
    /**
     * Sort key for compareTo. Because it is a boxed Integer, setting it to null makes any
     * comparison throw NullPointerException.
     */
    public Integer orderInList = 0;

    public int id = -1;
    public String name = "Unknown Company";
    /**
     * Kept as 0 or 1. The boolean accessors test for 1, so any other stored value reads as false.
     */
    private int selected = 0;
    private int isdefault = 0;
    public int VER = 0;

    public boolean isAvailable;
    public String estPriceInfo;
    public String estTimeInfo;
    public boolean hasWiFi;
    public boolean hasPayTerminal;
    public boolean hasClientCards;
    public boolean hasRso;
    public ArrayList<Integer> allowedPayments;

    private final int logo = android.R.drawable.dark_header;
    private final int markerCar = R.drawable.ic_car;

    public ArrayList<String> telephones;
    public ArrayList<Tariff> tariffs;
    public String moto = "Please update DranoDor!";
    public String driverPhone;

    /**
     * Resource keys name both the entries in the map passed to updateResources and the part after
     * the underscore in the stored file names.
     */
    private final String KEY_CAR_MARKER = "android_map_car_v2";
    private final String KEY_CAR_COMP_PICK = "android_car_comp_pick_v2";

    private final int carMarkerDef = R.drawable.ic_car;
    private final int carCompPickDef = R.drawable.ic_car;

    private Drawable carMarker;
    private Drawable carCompPick;

    public Company() {

    }

    public Company(int id, String name) {
        this.id = id;
        this.name = name;
    }

    /**
     * Appends XConfiguration.SCREEN_SUFFIX, so a file stored under one suffix is not found when
     * the suffix differs. This makes the key differ from the incoming map key unless the sender
     * uses the suffixed form.
     */
    public String getKEY_CAR_MARKER() {
        return KEY_CAR_MARKER + XConfiguration.SCREEN_SUFFIX;
    }

    public int getId() {
        return this.id;
    }

    public String getName() {
        return this.name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public boolean isSelected() {
        return selected == 1;
    }

    public void setSelected(boolean selected) {
        this.selected = selected ? 1 : 0;
    }

    public boolean isDefault() {
        return isdefault == 1;
    }

    public void setDefault(boolean isdefault) {
        this.isdefault = isdefault ? 1 : 0;
    }

    public void setCarMarker(Drawable picture) {
        carMarker = picture;
    }

    /**
     * Always returns the bundled drawable, whatever carMarker holds.
     */
    public Drawable getCarMapMarker(Context context) {
        return ContextCompat.getDrawable(context, carMarkerDef);
    }

    public Drawable getCarMarker() {
        return carMarker;
    }

    /**
     * Prefers the image loaded from disk and falls back to the bundled drawable when loadResources
     * found no file.
     */
    public Drawable getCarMarker(Context context) {
        if (carMarker != null)
            return carMarker;
        else
            return ContextCompat.getDrawable(context, carMarkerDef);
    }

    public int getMarkerCar() {
        return markerCar;
    }

    public void setCarCompPickMarker(Drawable picture) {
        carCompPick = picture;
    }

    public Drawable getCarCompPickMarker(Context context) {
        if (carCompPick != null)
            return carCompPick;
        else
            return ContextCompat.getDrawable(context, carCompPickDef);
    }

    /**
     * Unlike the car-marker key, this key carries no screen suffix.
     */
    public String getKEY_CAR_COMP_PICK() {
        return KEY_CAR_COMP_PICK;
    }

    public int getLogo() {
        return logo;
    }

    public String getMotto() {
        return moto;
    }

    /**
     * Returns the first tariff, or null when the list is unset or empty.
     */
    public Tariff getTariff() {
        if (tariffs != null && tariffs.size() > 0)
            return tariffs.get(0);
        else return null;
    }

    public String getPhone1() {
        if (telephones != null && telephones.size() > 0)
            return telephones.get(0);
        else return null;

    }

    /**
     * Returns the second number only when at least two are present, otherwise null.
     */
    public String getPhone2() {
        if (telephones != null && telephones.size() >= 2)
            return telephones.get(1);
        else return null;
    }

    public String getDriverPhone() {
        return driverPhone;
    }

    /**
     * allowedPayments holds BankPaymentType codes. An unset list means no payment type is
     * supported.
     */
    public boolean hasLpbPaymentSupport() {
        return this.allowedPayments != null && this.allowedPayments.contains(BankPaymentType.LPB);
    }

    public boolean hasAlfaBankPaymentSupport() {
        return this.allowedPayments != null && this.allowedPayments.contains(BankPaymentType.ALFABANK);
    }

    /**
     * Orders companies by ascending orderInList and logs every comparison. Equal positions compare
     * as 0.
     */
    @Override
    public int compareTo(Company other) {
        int cmp = this.orderInList.compareTo(other.orderInList);
        Log.d("CMP", this.name + " vs " + other.name + " = " + cmp);
        return cmp;
    }

    /**
     * Decodes and writes every entry first, then reloads both drawables once. A null map does
     * nothing, not even a reload. Malformed base64 makes Base64.decode throw
     * IllegalArgumentException, which stops the loop before the reload.
     */
    public void updateResources(HashMap<String, String> resources) {
        if (resources != null) {
            for (Map.Entry<String, String> entry : resources.entrySet()) {
                byte[] res = Base64.decode(entry.getValue(), Base64.DEFAULT);
                storeResource(entry.getKey(), res);
            }
            loadResources();
        }
    }

    /**
     * Builds the path as rootDir + name + "_" + key + ".png". For example, company "A" and key "k"
     * give ".../gen/A_k.png". The name or key can hold path segments, so the target is checked
     * before writing.
     */
    private void storeResource(String name, byte[] data) {
        Log.d("CMP", "Store resource for " + name);
        String rootDir = AppPaths.getAppDataDir() + "/gen/";
        (new File(rootDir)).mkdirs();
        String fileName = rootDir + String.format("%s_%s.png", this.name, name);
        try {
            // The check runs before the FileOutputStream is opened, so no file is created when the
            // path resolves elsewhere.
            if (!isInsideDir(new File(rootDir), new File(fileName))) {
                Log.e("CMP", "Cannot store file outside resource directory: " + name);
                return;
            }
            BufferedOutputStream out = new BufferedOutputStream(new FileOutputStream(fileName));
            // The finally block closes the stream even when the write fails. Errors are only
            // logged, so updateResources goes on with the next entry.
            try {
                out.write(data);
                out.flush();
            } finally {
                out.close();
            }
        } catch (FileNotFoundException e) {
            Log.e("CMP", "Cannot store file", e);
        } catch (IOException e) {
            Log.e("CMP", "Cannot store file", e);
        }
    }

    /**
     * Canonical paths resolve ".." and links. The trailing separator keeps "/data/gen2/x" from
     * matching the base "/data/gen".
     */
    private static boolean isInsideDir(File dir, File file) throws IOException {
        String base = dir.getCanonicalPath() + File.separator;
        return file.getCanonicalPath().startsWith(base);
    }

    /**
     * Must use the same keys as storeResource. A missing file yields null, which makes the getters
     * fall back to the bundled drawable.
     */
    public void loadResources() {
        Log.d("CMP", "load resources for company " + this.id);
        this.carMarker = loadDrawable(getKEY_CAR_MARKER());
        this.carCompPick = loadDrawable(getKEY_CAR_COMP_PICK());
    }

    public void refreshResources() {
        Log.d("CMP", "refresh resources for company " + this.id);
        RestCommandMaker.getGuiElements(this.id, getResourceHashes());
    }

    /**
     * Uses the same naming as storeResource, so a file is found only when the company name is
     * unchanged since it was stored.
     */
    private Drawable loadDrawable(String key) {
        Log.d("CMP", "loading drawable " + key);
        String rootDir = AppPaths.getAppDataDir() + "/gen/";
        String fileName = rootDir + String.format("%s_%s.png", this.name, key);
        File drawable = new File(fileName);
        if (drawable.exists()) {
            return Drawable.createFromPath(fileName);
        }

        return null;
    }

    /**
     * Hashes are keyed by the same keys used for the file names, one entry per image. Both entries
     * are sent even when the files are absent.
     */
    private HashMap<String, String> getResourceHashes() {
        Log.d("CMP", "getResourceHashes");
        HashMap<String, String> result = new HashMap<String, String>();
        String rootDir = AppPaths.getAppDataDir() + "/gen/";
        String fileName = rootDir + String.format("%s_%s.png", this.name, getKEY_CAR_MARKER());
        result.put(getKEY_CAR_MARKER(), getHash(fileName));
        fileName = rootDir + String.format("%s_%s.png", this.name, getKEY_CAR_COMP_PICK());
        result.put(getKEY_CAR_COMP_PICK(), getHash(fileName));

        return result;
    }

    /**
     * On either exception the trace is printed and an empty string is returned instead of a hash.
     */
    private String getHash(String fileName) {
        String hash = "";
        try {
            hash = Utils.getHash(fileName).toString();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return hash;
    }

    @Override
    public String toString() {
        // telephones, tariffs and allowedPayments may still be unset: each has a "NULL" fallback.
        return String.format(Locale.getDefault(),
                "ID = %d\n" +
                        "Name = %s\n" +
                        "Moto= %s\n" +
                        "Ver = %s\n" +
                        "SEL = %b\n" +
                        "DEF = %b\n" +
                        "TELS = %s\n" +
                        "TARIFFS = %s\n" +
                        "AVAILABLE = %b\n" +
                        "WIFI = %b\n" +
                        "TERMINAL = %b\n" +
                        "CARD = %b\n" +
                        "RSO = %b\n" +
                        "PAYMENTS = %s\n",
                this.id,
                this.name,
                this.moto,
                this.VER,
                this.isSelected(),
                this.isDefault(),
                this.telephones != null ? Arrays.toString(this.telephones.toArray()) : "NULL",
                this.tariffs != null ? Arrays.toString(this.tariffs.toArray()) : "NULL",
                this.isAvailable,
                this.hasWiFi,
                this.hasPayTerminal,
                this.hasClientCards,
                this.hasRso,
                this.allowedPayments != null ? Arrays.toString(this.allowedPayments.toArray()) : "NULL"
        );
    }
}
