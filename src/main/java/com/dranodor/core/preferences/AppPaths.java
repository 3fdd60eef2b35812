package com.dranodor.core.preferences;

import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;

/** Пути хранения на файловой системе */
public class AppPaths {

    /** директория для хранения файлов приложения на памяти телефона */
    private static String APP_DATA_DIR = "";

    /**
     * No trailing slash is needed; getAppDataDir appends one.
     */
    public static void setAppDataDir(String APP_DATA_DIR) {
        Log.d("AP", "set ap data dir = "+APP_DATA_DIR);
        AppPaths.APP_DATA_DIR = APP_DATA_DIR;
    }

    public static String getAppDataDir() {
        Log.d("AP", "get ap data dir = "+(!TextUtils.isEmpty(AppPaths.APP_DATA_DIR)?
                AppPaths.APP_DATA_DIR+"/":(Environment.getExternalStorageDirectory().getAbsolutePath()+"/dranodor/")));
        // An empty dir falls back to external storage plus "/dranodor/", e.g. "/data/x" gives
        // "/data/x/".
        return !TextUtils.isEmpty(AppPaths.APP_DATA_DIR)?
                AppPaths.APP_DATA_DIR+"/":(Environment.getExternalStorageDirectory().getAbsolutePath()+"/dranodor/");
    }

    /** гененрируемые файлы */
    public static final String APP_GEN_DIR = "/gen/";

    /** название файла хранящего токен польователя для запросов к серверу */
    public static final String FILE_USER_TOKEN = "token.ct";


}
