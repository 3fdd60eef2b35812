/*
 * Gathers stateless helpers: string padding and capitalizing, byte and time formatting, relative
 * day labels, a double-click check, decoding of backslash-u escapes, and SHA-256 file hashing. The
 * day-label method relies on the private isToday, isTomorrow and isYesterday checks, which all
 * measure against the device's current local day.
 */
package com.dranodor.core.utils;

import android.content.Context;
import android.os.SystemClock;
import android.text.format.DateUtils;

import com.dranodor.core.R;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Utils {
    public static final String TAG = "Utils";

    public Utils() {
    }

    /**
     * Pads only to two characters: "7" becomes "07" and "" becomes "00"; longer text is returned
     * unchanged, and null throws.
     */
    public static String zeroPad2(String text) {
        if (text.length() == 1) {
            text = "0" + text;
        } else if (text.length() == 0) {
            text = "00";
        }

        return text;
    }

    /**
     * Reads the bytes little-endian, so the last byte is the most significant. Each byte is made
     * unsigned (-1 + 256 = 255 gives "ff") and padded to two hex digits; {0x01, 0x02} builds
     * "0201", which parses to 513. parseInt throws NumberFormatException for an empty array, and
     * for any result above Integer.MAX_VALUE, such as four bytes whose last is 0x80 or more.
     */
    public static int byteArrayToIntHack(byte[] b) {
        String tmp = "";
        int i = b.length - 1;

        while(i >= 0) {
            String c = b[i] < 0 ? Integer.toHexString(b[i] + 256) : Integer.toHexString(b[i]);
            tmp = tmp + zeroPad2(c);
            --i;
        }

        return Integer.parseInt(tmp, 16);
    }

    /**
     * Hours are dropped: 3,725,000 ms is 3725 s, or 62 min 5 s, which gives "02 : 05".
     */
    public static String formatTime(long mils) {
        long seconds = mils / 1000L;
        long minutes = seconds / 60L;
        seconds %= 60L;
        minutes %= 60L;
        String ss = String.valueOf(seconds);
        String mm = String.valueOf(minutes);
        if (seconds < 10L) {
            ss = "0" + seconds;
        }

        if (minutes < 10L) {
            mm = "0" + minutes;
        }

        return mm + " : " + ss;
    }

    public static Calendar getFixCalendar() {
        return Calendar.getInstance();
    }

    /**
     * Dates that fall today, tomorrow or yesterday in local time get a translated label before the
     * date. Other dates show the full weekday through capitalizeFirst, which also lowercases the
     * month name.
     */
    public static String getDayStringForCalendar(Context context, long date) {
        DateFormat dateFormat = new SimpleDateFormat("dd MMM yyyy", Locale.getDefault());
        if (isToday(date)) {
            return context.getString(R.string.txt_today) + ", " + dateFormat.format(date);
        } else if (isTomorrow(date)) {
            return context.getString(R.string.txt_tomorrow) + ", " + dateFormat.format(date);
        } else if (isYesterday(date)) {
            return context.getString(R.string.txt_yesterday) + ", " + dateFormat.format(date);
        } else {
            dateFormat = new SimpleDateFormat("EEEE, dd MMM yyyy", Locale.getDefault());
            String d = dateFormat.format(date);
            return capitalizeFirst(d);
        }
    }

    private static boolean isToday(long date) {
        return DateUtils.isToday(date);
    }

    /**
     * The range is the half-open local day after today.
     */
    private static boolean isTomorrow(long date) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(new Date());
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        calendar.add(Calendar.DAY_OF_MONTH, 1);
        long tomorrowStart = calendar.getTimeInMillis();
        calendar.add(Calendar.DAY_OF_MONTH, 1);
        long dayAfterTomorrowStart = calendar.getTimeInMillis();
        return date >= tomorrowStart && date < dayAfterTomorrowStart;
    }

    /**
     * The range is half-open, from local midnight one day back up to but not including today's
     * midnight.
     */
    private static boolean isYesterday(long date) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(new Date());
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        long todayStart = calendar.getTimeInMillis();
        calendar.add(Calendar.DAY_OF_MONTH, -1);
        long yesterdayStart = calendar.getTimeInMillis();
        return date >= yesterdayStart && date < todayStart;
    }

    /**
     * Lowercases everything after the first character, so "MONDAY" becomes "Monday"; an empty
     * string or null comes back as it is.
     */
    public static String capitalizeFirst(String text) {
        if (text == null) {
            return null;
        } else {
            return text.equals("") ? "" : Character.toUpperCase(text.charAt(0)) + text.substring(1).toLowerCase();
        }
    }

    public static String getCurrentDateTimeWithNoSeparators() {
        // The result keeps the dash, underscore and colon separators of the pattern, in the
        // device's default locale.
        DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd_HH:mm:ss", Locale.getDefault());
        Date date = new Date();
        return dateFormat.format(date);
    }

    /**
     * lastClickTime must come from SystemClock.elapsedRealtime as well; a gap under 1000 ms counts
     * as a double click.
     */
    public static boolean isDoubleClick(long lastClickTime) {
        long clickTime = SystemClock.elapsedRealtime();
        long elapsedTime = clickTime - lastClickTime;
        return elapsedTime < 1000L;
    }

    public static String removeUTFCharacters(String data) {
        Pattern p = Pattern.compile("\\\\u(\\p{XDigit}{4})");
        Matcher m = p.matcher(data);
        StringBuffer buf = new StringBuffer(data.length());

        while(m.find()) {
            String ch = String.valueOf((char)Integer.parseInt(m.group(1), 16));
            m.appendReplacement(buf, Matcher.quoteReplacement(ch));
        }

        m.appendTail(buf);
        return buf.toString();
    }

    /**
     * Reads the whole file into memory, hashes it with SHA-256 and returns 64 uppercase hex
     * digits. Each failure is logged and then rethrown to the caller.
     */
    public static CharSequence getHash(String filePath) throws FileNotFoundException, IOException, NoSuchAlgorithmException {
        File file = new File(filePath);

        try {
            FileInputStream fis = new FileInputStream(file);
            ByteArrayOutputStream baos = new ByteArrayOutputStream();

            int read;
            try {
                byte[] buf = new byte[65536];
                // read returns -1 at end of file, which ends the loop; the 64 KB buffer sets only
                // the chunk size.
                while ((read = fis.read(buf)) > 0) {
                    baos.write(buf, 0, read);
                }
            } finally {
                fis.close();
            }
            baos.close();
            byte[] buf = baos.toByteArray();
            MessageDigest md = MessageDigest.getInstance("SHA-256");
            md.update(buf, 0, buf.length);
            byte[] mdbytes = md.digest();
            StringBuilder sb = new StringBuilder();

            for (byte b : mdbytes) {
                sb.append(String.format("%02X", b));
            }

            return sb.toString();
        } catch (FileNotFoundException e) {
            Log.e(TAG, "", e);
            throw e;
        } catch (IOException e) {
            Log.e(TAG, "", e);
            throw e;
        } catch (NoSuchAlgorithmException e) {
            Log.e(TAG, "", e);
            throw e;
        }
    }
}
