/*
 * Saves objects with Java serialization as files in a gen subdirectory under the app data
 * directory. save writes an object, load reads it back as a plain Object or null, and deleteFile
 * removes it. All three build the same path from ROOT_PATH and the file name, so the same name
 * must be passed to each. Failures are logged rather than thrown.
 */
package com.dranodor.core.utils;

import com.dranodor.core.preferences.AppPaths;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.StreamCorruptedException;

public class Serializer {
    private static final String TAG = "CTSER";
    /**
     * Set once when the class loads, so the directory from AppPaths stays fixed for the life of
     * the process.
     */
    private static final String ROOT_PATH;

    public Serializer() {
    }

    public static void save(Object obj, String fileName) {
        android.util.Log.d(TAG, "Saving to file...");

        try {
            String dirPath = ROOT_PATH + "/gen/";
            File dir = new File(dirPath);
            // The result of mkdirs is ignored; if the directory can't be made, opening the stream
            // below fails and the error is logged.
            dir.mkdirs();
            FileOutputStream fos = new FileOutputStream(dirPath + fileName);
            try {
                // The outer finally closes the file even if writing the object throws; closing os
                // first flushes its buffered bytes.
                ObjectOutputStream os = new ObjectOutputStream(fos);
                os.writeObject(obj);
                os.close();
            } finally {
                fos.close();
            }
        } catch (FileNotFoundException e) {
            android.util.Log.e(TAG, "Error saving object!", e);
            return;
        } catch (IOException e) {
            android.util.Log.e(TAG, "Error saving object!", e);
            return;
        }

        android.util.Log.d(TAG, "Saved!");
    }

    public static Object load(String fileName) {
        android.util.Log.d(TAG, "Loading object from file...");

        Object result;
        try {
            String dirPath = ROOT_PATH + "/gen/";
            File file = new File(dirPath + fileName);
            // A missing file is an expected case, so it returns null with only a warning.
            if (!file.exists()) {
                android.util.Log.w(TAG, "File does not exist!");
                return null;
            }

            FileInputStream is = new FileInputStream(dirPath + fileName);
            try {
                ObjectInputStream ois = new ObjectInputStream(is);
                // The caller must cast the result. A class that no longer matches the stored
                // serialVersionUID raises an IOException, so null is returned.
                result = ois.readObject();
                ois.close();
            } finally {
                is.close();
            }
            android.util.Log.d(TAG, "Object loaded!");
        } catch (FileNotFoundException e) {
            android.util.Log.e(TAG, "Error loading object!", e);
            return null;
        } catch (StreamCorruptedException e) {
            android.util.Log.e(TAG, "Error loading object!", e);
            return null;
        } catch (IOException e) {
            android.util.Log.e(TAG, "Error loading object!", e);
            return null;
        } catch (ClassNotFoundException e) {
            android.util.Log.e(TAG, "Error loading object!", e);
            return null;
        }

        return result;
    }

    public static void deleteFile(String fileName) {
        android.util.Log.w(TAG, "delete file " + fileName);
        String dirPath = ROOT_PATH + "/gen/";
        File file = new File(dirPath + fileName);
        if (file.exists()) {
            boolean deleted = file.delete();
            if (deleted) {
                android.util.Log.w(TAG, "file deleted :" + file.getPath());
            } else {
                android.util.Log.e(TAG, "file not deleted :" + file.getPath());
            }
        } else {
            android.util.Log.w(TAG, "file does not exist:" + file.getPath());
        }

    }

    static {
        ROOT_PATH = AppPaths.getAppDataDir();
    }
}
