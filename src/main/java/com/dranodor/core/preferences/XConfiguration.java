package com.dranodor.core.preferences;

import android.graphics.Bitmap;

import com.dranodor.core.network.structures.Addr;

public class XConfiguration {

    /**
     * Mutable static state shared by the whole process; defaults are an empty string and 0.
     */
    public static String key = "";
    public static int sessId = 0;
    public static int appCompId = 0;

    /** данные текущего адреса */
    public static Addr currentAddress;

    // Suffixes
    public static String SCREEN_SUFFIX = "";

    /**
     * Both flags start false and are set at run time.
     */
    public static boolean IS_EMULATED = false;
    public static boolean IS_DEBUGGABLE = false;
    public static byte PROGRAM_STATE;

    //Primary LINKS
    public static String LICENSE_URL = "https://www.company.example/views/agreement/agreement.php";

    /** url сервера REST */
    public static String NETREST_URL = "https://api.company.example/standart2";

    /** url of the resource server */
    public static String RESOURCE_URL = "https://resources.service.example/standart";

    /** флаг того что мы в процессе регистрирации */
    public static boolean REG_IN_PROGRESS = false;

    public static void clear(){
    }

    /** bitmap логотипа бранда */
    public static Bitmap appCustomLogo;

    // EMULATE
    public static String EMULATED_IMEI = "355177060409429";
    /**
     * Fixed values kept as literals.
     */
    public static String EMULATED_IMSI = "247010600366056";
    public static String EMULATED_SIMSN = "8937101121402165564";
    public static int EMULATED_MCC = 247; //LV

    public static boolean SHOW_ONE = true;

    // добавочное время ожидания перед заказом
    public static int RSO_DELAY;
    // максимально допустимое количество заказываемых мест
    public static int RSO_MAX_SEAT_COUNT;

}
