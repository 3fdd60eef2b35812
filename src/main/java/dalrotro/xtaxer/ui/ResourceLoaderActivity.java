/*
 * Brings the locally cached UI resources up to date with the server and then starts
 * EntranceActivity. Each ResourceManager key gets its own RequestResource task. The task hashes
 * the cached file, posts that hash to XConfiguration.RESOURCE_URL inside a RestShell,
 * Base64-decodes any files in the reply and writes them into the app data directory. Every
 * finished task, whether it succeeded or failed, advances a shared progress bar. When the count
 * reaches the number of keys, the next screen is launched and this one finishes. File names are
 * built the same way when hashing, requesting and storing, so a file the server returns under the
 * requested name is the one hashed on the next run.
 */
package dalrotro.xtaxer.ui;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.util.Base64;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.dranodor.core.network.commands.GetGuiResourceRestRequest;
import com.dranodor.core.network.commands.GetGuiResourceRestResponse;
import com.dranodor.core.network.commands.RestShell;
import com.dranodor.core.preferences.XConfiguration;
import com.dranodor.core.utils.Log;
import com.dranodor.core.utils.Utils;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;

import dalrotro.xtaxer.R;
import dalrotro.xtaxer.ui.auth.EntranceActivity;
import dalrotro.xtaxer.utils.ResourceManager;

public class ResourceLoaderActivity extends AppCompatActivity {
    private final String TAG = ResourceLoaderActivity.class.getSimpleName();

    private ProgressBar progress;
    private TextView txtStatus;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The screen is drawn from R.color and the package logo resource rather than
        // ResourceManager colours, since those cached resources are what this screen downloads.
        setContentView(R.layout.activity_resource_loader);

        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
            getWindow().setStatusBarColor(ContextCompat.getColor(this, R.color.xlightgray));

        // apply background image
        findViewById(R.id.layout_container).setBackgroundResource(ResourceManager.getLogoResourceId(getPackageName()));

        // get visual components
        progress = (ProgressBar)findViewById(R.id.progressBar2);
        txtStatus = (TextView)findViewById(R.id.txt_status);

        // verify resource actuality on server
        validateResourcesOnServer();
    }

    private HashMap<String, String> prepareResources() {
        Log.d(TAG, "prepareResources()");
        HashMap<String, String> resources = new HashMap<String, String>();

        // Builds one key-to-hash entry per ResourceManager key. A key whose hash cannot be
        // computed maps to "".
        for(String key : ResourceManager.KEYS) {
            resources.put(key, getHashForKey(key));
        }
        return resources;
    }

    private void validateResourcesOnServer() {
        Log.d(TAG, "prepareResources()");

        // configure progress bar
        progress.setMax(ResourceManager.KEYS.length);
        // Progress counts finished tasks, so its maximum is the number of keys. onPostExecute
        // compares against that same number to decide when loading is done.
        progress.setProgress(0);
        txtStatus.setText("0 %");

        // request each resource key separately
        for(String key : ResourceManager.KEYS) {
            // Runs a separate AsyncTask for each key rather than one combined request. Each task
            // adds exactly one step to the progress when it finishes.
            new RequestResource().execute(key);
        }
    }

    private String getHashForKey(String key) {
        Log.d(TAG, "getHashForKey for " + key);
        // The "colors" key is cached as text and every other key as an image. The path is the data
        // dir plus "android_<package>_<key><SCREEN_SUFFIX>" plus ".txt" or ".png". This matches
        // the stem built in doInBackground and the extension chosen in storeResource.
        String file_location = key.equals("colors") ? ResourceManager.getAppDataDir() + String.format("android_%s_%s%s.txt", getPackageName(), key, XConfiguration.SCREEN_SUFFIX) : ResourceManager.getAppDataDir() + String.format("android_%s_%s%s.png", getPackageName(), key, XConfiguration.SCREEN_SUFFIX);

        try {
            // Returns the string form of the Utils.getHash result. An IOException or
            // NoSuchAlgorithmException is printed, and the key gets "" as its hash.
            return Utils.getHash(file_location).toString();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }

        return "";
    }

    private void storeResource(String key, String filename, byte[] file) {
        Log.d(TAG, "Store resource for " + filename);
        // Keys other than "colors" are written as binary .png files. The name comes from the
        // server's map key, not from the requested key.
        if(key.equals("colors"))
        {
            // prepare file location
            String file_location = ResourceManager.getAppDataDir() + String.format("%s.txt", filename);

            try {
                // Nothing is written when the resolved path falls outside the app data directory.
                // The method logs and returns.
                if(!isInsideDataDir(file_location)) {
                    android.util.Log.e("CMP", "Cannot store file " + filename);
                    return;
                }
                try (FileOutputStream fout = new FileOutputStream(file_location);
                     OutputStreamWriter ows = new OutputStreamWriter(fout)) {
                    // The bytes become a String in the platform default charset and are written
                    // back through a writer in that same default charset.
                    ows.write(new String(file));
                }
            } catch (FileNotFoundException e) {
                android.util.Log.e("CMP", "Cannot store file", e);
            } catch (IOException e) {
                android.util.Log.e("CMP", "Cannot store file", e);
            }
        }
        else
        {
            // prepare file location
            String file_location = ResourceManager.getAppDataDir() + String.format("%s.png", filename);

            try {
                if(!isInsideDataDir(file_location)) {
                    android.util.Log.e("CMP", "Cannot store file " + filename);
                    return;
                }
                // write png
                try (BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(file_location))) {
                    // Image data goes to disk unchanged, replacing any earlier file at that path.
                    bos.write(file);
                }
            } catch (FileNotFoundException e) {
                android.util.Log.e("CMP", "Cannot store file", e);
            } catch (IOException e) {
                android.util.Log.e("CMP", "Cannot store file", e);
            }
        }
    }

    /**
     * Compares canonical paths, so ".." segments and symbolic links are resolved before the prefix
     * test. It throws IOException if either path cannot be resolved, and storeResource catches it.
     */
    private boolean isInsideDataDir(String file_location) throws IOException {
        String base = new File(ResourceManager.getAppDataDir()).getCanonicalPath();
        // The trailing separator stops sibling directories that share the prefix from matching.
        // With base "/d/data", "/d/data2/x.png" would pass startsWith, but it fails against
        // "/d/data/". A path like "/d/data/../x.png" resolves to "/d/x.png" and also fails.
        if(!base.endsWith(File.separator))
            base = base + File.separator;
        return new File(file_location).getCanonicalPath().startsWith(base);
    }

    /**
     * Handles one resource key per execution: keys[0] is the only element read. It returns the
     * parsed reply, or null when anything fails.
     */
    private class RequestResource extends AsyncTask<String, Void, GetGuiResourceRestResponse> {
        private final String TAG = RequestResource.class.getSimpleName();

        // request endpoint
        private final String url = XConfiguration.RESOURCE_URL;

        public RequestResource() {

        }

        @Override
        protected void onPreExecute() {
            Log.d(TAG, "starting task");
        }

        @Override
        protected GetGuiResourceRestResponse doInBackground(String... keys) {
            // establish connection
            HttpURLConnection httpcon = null;
            URL urlPath = null;
            GetGuiResourceRestResponse result = null;

            try {
                urlPath = new URL(url);
                httpcon = (HttpURLConnection)urlPath.openConnection();

                // prepare command
                Gson gson = new Gson();

                Log.d(TAG, "requesting resource " + keys[0]);
                // name is generated as "android_[package]_[key][screen_suffix]"
                String resource_filename = String.format("android_%s_%s%s", getPackageName(), keys[0], XConfiguration.SCREEN_SUFFIX);
                HashMap<String, String> r = new HashMap<>();
                r.put(resource_filename, getHashForKey(keys[0]));
                GetGuiResourceRestRequest req = new GetGuiResourceRestRequest();
                req.Resources = r;
                String inner_cmd = gson.toJson(req);
                Log.d(TAG, "request = " + inner_cmd);

                // The resource request is serialised to JSON and then wrapped in a RestShell. The
                // shell itself is serialised again as the POST body.
                RestShell shell = new RestShell(inner_cmd);

                // add parameters
                httpcon.setConnectTimeout(5000);
                // Connect and read each time out after 5000 ms. A timeout is an IOException and
                // gives a null result.
                httpcon.setReadTimeout(5000);

                // add request method
                httpcon.setRequestMethod("POST");
                httpcon.setDoOutput(true);

                //send the POST out
                DataOutputStream outputStream = new DataOutputStream(httpcon.getOutputStream());
                // DataOutputStream.writeBytes writes only the low byte of each char of the JSON.
                outputStream.writeBytes(gson.toJson(shell));
                outputStream.flush();
                outputStream.close();

                // obtain response code
                int response = httpcon.getResponseCode();
                Log.d(TAG, "response code = " + response);

                // obtain response
                Log.d(TAG, "response = " + httpcon.getResponseMessage());
                // For an error status, HttpURLConnection.getInputStream throws IOException. The
                // catch below then leaves the result null.
                BufferedReader reader = new BufferedReader(new InputStreamReader(httpcon.getInputStream()));
                StringBuilder sb = new StringBuilder();
                String line;
                // Lines are joined without their line breaks before the JSON parse.
                while((line = reader.readLine()) != null)
                    sb.append(line);
                reader.close();
                Log.d(TAG, "response buffer = " + sb.toString());

                // decode shell
                RestShell shell_response = gson.fromJson(sb.toString(), RestShell.class);
                // decode response; an empty body or a shell without data gives no result
                result = shell_response == null ? null : gson.fromJson(shell_response.Data, GetGuiResourceRestResponse.class);

                // check for files received
                if(result != null && result.Resources != null) {
                    // loop files
                    Iterator<Map.Entry<String, String>> it = result.Resources.entrySet().iterator();
                    while(it.hasNext()) {
                        Map.Entry<String, String> entry = it.next();

                        String file_key = entry.getKey();
                        String file_data = entry.getValue();

                        // Each entry maps a file name to Base64 content. The decoded bytes are
                        // stored under the requested key's type (text for "colors", PNG otherwise)
                        // but with the server's file name.
                        byte[] file_bytes = Base64.decode(file_data, Base64.DEFAULT);

                        // store resource
                        storeResource(keys[0], file_key, file_bytes);
                    }
                }

            } catch (MalformedURLException ex) {
                Log.e(TAG, "MalformedURLException", ex);
            } catch (IOException ex) {
                Log.e(TAG, "IOException", ex);
            } catch (JsonParseException ex) {
                // a body that is not the resource exchange counts as a failed request
                Log.e(TAG, "JsonParseException", ex);
            } finally {
                // Disconnects on every path, including the exception paths.
                if(httpcon != null)
                    httpcon.disconnect();
            }
            return result;
        }

        @Override
        protected void onPostExecute(GetGuiResourceRestResponse result) {
            // Advances the count even when result is null, so a failed key does not stall loading.
            // The percentage uses integer division: with 3 keys, one finished task shows "33 %"
            // and two show "66 %".
            progress.setProgress(progress.getProgress()+1);

            // update textview
            txtStatus.setText(String.format(Locale.US, "%d %%", (progress.getProgress()*100)/ResourceManager.KEYS.length));

            // check if all received or exit with success
            if(progress.getProgress() == ResourceManager.KEYS.length) {
                // Runs only for the task whose completion brings the count to the number of keys.
                // finish() then removes this screen so Back does not return to it.
                Log.d(TAG, "Resource load completed! Launching RideApp!");
                // exit with success
                Intent i = new Intent(ResourceLoaderActivity.this, EntranceActivity.class);
                startActivity(i);

                finish();
            }
        }
    }
}
