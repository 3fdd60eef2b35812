/*
 * Handles uncaught exceptions by writing each stack trace to a timestamped ".stacktrace" file in a
 * crash folder under the given path. It then passes the exception to the handler that was the
 * default when this object was built, and ends the process. Construct it before installing it as
 * the default handler, so that defaultUEH captures the earlier handler rather than this one.
 */
package dalrotro.xtaxer.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.Log;

import com.dranodor.core.utils.Utils;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.Writer;

public class CustomExceptionHandler implements Thread.UncaughtExceptionHandler {
    private static final String TAG = "CEH";
    private Thread.UncaughtExceptionHandler defaultUEH;
    private String localPath;
    private String url;
    private Context context;
    private final String APP_CRASH_DIR = "/clicktaxix/crash/";
    @SuppressLint("LongLogTag")
    public CustomExceptionHandler(String localPath, String url, Context context) {
        Log.d(TAG, "Consstructor");
        // The crash folder is appended to the given base, so "/data/app" becomes
        // "/data/app/clicktaxix/crash/". mkdirs is called without checking its result.
        this.localPath = localPath + APP_CRASH_DIR;
        this.url = url;
        this.defaultUEH = Thread.getDefaultUncaughtExceptionHandler();
        this.context = context;
        new File(this.localPath).mkdirs();
    }

    @SuppressLint("LongLogTag")
    @Override
    public void uncaughtException(Thread t, Throwable e) {
        Log.w(TAG, "uncaught exception");
        final Writer result = new StringWriter();
        final PrintWriter printWriter = new PrintWriter(result);
        // Printing into a StringWriter turns the full trace, including causes, into one string for
        // the file.
        e.printStackTrace(printWriter);
        String stacktrace = result.toString();
        printWriter.close();
        String filename = Utils.getCurrentDateTimeWithNoSeparators() + ".stacktrace";
        if (localPath != null) {
            writeToFile(stacktrace, filename);
        }

        // Chaining keeps the platform's normal crash handling. System.exit then ends the process
        // even if the earlier handler returns.
        defaultUEH.uncaughtException(t, e);

        System.exit(0);
    }

    @SuppressLint("LongLogTag")
    private void writeToFile(String currentStacktrace, String filename) {
        try {
            Log.d(TAG, "write to file");
            BufferedWriter bos = new BufferedWriter(new FileWriter(localPath + "/" + filename));
            bos.write(currentStacktrace);
            bos.flush();
            bos.close();
        } catch (Exception e) {
            // Write failures are only logged, so the crash still reaches the earlier handler.
            Log.e(TAG, e.getMessage() + " " + e.getStackTrace().toString());
        }
    }
}
