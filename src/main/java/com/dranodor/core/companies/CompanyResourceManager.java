/*
 * Saves and loads the table of company resource versions, keyed by company id, as one
 * Java-serialized Hashtable in "res.cmp" under the app data "gen" directory. Saving overwrites the
 * file. Loading returns null when the file is missing or cannot be read back as a Hashtable.
 * Errors are logged, never thrown.
 */
package com.dranodor.core.companies;

import com.dranodor.core.preferences.AppPaths;
import com.dranodor.core.utils.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.StreamCorruptedException;
import java.util.Hashtable;

public class CompanyResourceManager {
    private static final String appDir = "/gen/";
    private static final String fileName = "res.cmp";
    /**
     * Resolved once, when the class is first used, so AppPaths must already return the final
     * directory by then.
     */
    private static final String rootDir = AppPaths.getAppDataDir();
    private static final String TAG = CompanyResourceManager.class.getSimpleName();

    //pair - <cmp_id : resource_version>
    public static void saveResourceVersions(Hashtable<Integer, Integer> resourceVersions) {
        // Creates the directory if needed and overwrites any earlier file. The output stream is
        // closed in finally even when serialization fails.
        Log.d(TAG, "saveResourceVersions...");
        try {
            String dirName = rootDir + appDir;
            (new File(dirName)).mkdirs();
            FileOutputStream output = new FileOutputStream(dirName + fileName);
            try {
                ObjectOutputStream objOut = new ObjectOutputStream(output);
                objOut.writeObject(resourceVersions);
                objOut.close();
            } finally {
                output.close();
            }
        } catch (FileNotFoundException e) {
            Log.e(TAG, "Error saving object!", e);
            return;
        } catch (IOException e) {
            Log.e(TAG, "Error saving object!", e);
            return;
        }

        Log.d(TAG, "Saved!");
    }

    /**
     * The cast checks only that the object is a Hashtable. The key and value types are not checked
     * until callers read entries.
     */
    @SuppressWarnings("unchecked")
    public static Hashtable<Integer, Integer> getResourceVersions() {
        Log.d(TAG, "getResourceVersions...");
        try {
            String dirName = rootDir + appDir;
            // A missing file returns null early instead of logging an error.
            if (!(new File(dirName + fileName).exists())) {
                Log.w(TAG, "File does not exist!");
                return null;
            }
            FileInputStream fis = new FileInputStream(dirName + fileName);
            Object obj;
            try {
                ObjectInputStream isr = new ObjectInputStream(fis);
                obj = isr.readObject();
                isr.close();
            } finally {
                fis.close();
            }
            Log.d(TAG, "Object loaded!");
            // A stored object of another type throws ClassCastException here. It is caught
            // silently and ends in the final return null.
            return (Hashtable) obj;
        } catch (ClassCastException ignored) {
        } catch (FileNotFoundException e) {
            Log.e(TAG, "Error loading object!", e);
            return null;
        } catch (StreamCorruptedException e) {
            Log.e(TAG, "Error loading object!", e);
            return null;
        } catch (IOException e) {
            Log.e(TAG, "Error loading object!", e);
            return null;
        } catch (ClassNotFoundException e) {
            Log.e(TAG, "Error loading object!", e);
            return null;
        }

        return null;
    }
}
