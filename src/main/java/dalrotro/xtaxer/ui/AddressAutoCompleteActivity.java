/*
 * An address search screen that turns typing into server searches and lets the user pick one of
 * the matches. Text changes are debounced by half a second before a search request is sent.
 * Responses arrive as messages to CmdHandler, registered with RestCommandParser, which refills the
 * drop-down adapter. Picking a match returns it as a FIND_ADDRESS under EXTRA_ADDRESS with
 * RESULT_OK; picking one equal to the address passed in closes with RESULT_CANCELED. The single
 * handler both receives responses and posts the delayed search, so both run on the main thread.
 */
package dalrotro.xtaxer.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Filter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dranodor.core.netrest.RestCommandMaker;
import com.dranodor.core.netrest.RestCommandParser;
import com.dranodor.core.netrest.commands.AddressSearchResponse;
import com.dranodor.core.network.structures.Addr;
import com.dranodor.core.network.structures.FIND_ADDRESS;
import com.dranodor.core.utils.Log;

import java.util.Locale;

import dalrotro.xtaxer.DranoDorApplication;
import dalrotro.xtaxer.R;
import dalrotro.xtaxer.ui.generics.DranoDorBaseActivity;
import dalrotro.xtaxer.utils.LocaleManager;
import dalrotro.xtaxer.utils.ResourceManager;

public class AddressAutoCompleteActivity extends DranoDorBaseActivity implements TextWatcher {

    private final String TAG = AddressAutoCompleteActivity.class.getSimpleName();
    /**
     * One key serves both directions: the caller passes an Addr under it, and the result Intent
     * carries the chosen FIND_ADDRESS under it.
     */
    public static final String EXTRA_ADDRESS = "$address";
    /**
     * Address supplied by the caller, or null when the extras hold none; it pre-fills the field
     * and decides whether a pick counts as a change.
     */
    private Addr addressToChange;
    private AutoCompleteTextView txtAutoComplete;
    private ArrayAdapter<FIND_ADDRESS> autoCompleteResultArrayAdapter;
    /**
     * Returned by the adapter's getFilter. Its performFiltering returns null and publishResults
     * does nothing, so the list contents change only through CmdHandler and click_btnClear.
     */
    private Filter filter;

    /**
     * Created along with the activity on the main thread, so its messages and posted runnables run
     * there.
     */
    private CmdHandler handler = new CmdHandler();

    /**
     * Only the filter's length check reads this: text must be longer than 10 characters, that is
     * at least 11, for that branch to run.
     */
    private static final int ADDRESS_TRESHOLD = 10;

    /**
     * Latest non-empty text, saved by onTextChanged and read by timerTask when the delay expires.
     */
    private String textToSearch = "";

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(LocaleManager.setLocale(newBase));
        Log.d(TAG, "attachBaseContext");
    }

    /**
     * Same scheme as other screens: named colours and drawables override the layout only when
     * found. Colour strings go to Color.parseColor, which throws on a malformed value.
     */
    private void loadUI() {
        Drawable btnBackIcon = ResourceManager.loadDrawable("ic_arrow_back_color");
        if (btnBackIcon != null)
            ((ImageView) findViewById(R.id.btn_back)).setImageDrawable(btnBackIcon);

        Drawable btnClearIcon = ResourceManager.loadDrawable("ic_edit_clear");
        if (btnClearIcon != null)
            ((ImageView) findViewById(R.id.btn_clear)).setImageDrawable(btnClearIcon);

        String colorPrimary = ResourceManager.getColor("color_primary");
        if (colorPrimary != null) {
            // Window.setStatusBarColor exists only from API 21.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                Window window = this.getWindow();
                window.setStatusBarColor(Color.parseColor(colorPrimary));
            }
            findViewById(R.id.layout_top_bar).setBackgroundColor(Color.parseColor(colorPrimary));
        }

        String colorAccentLight = ResourceManager.getColor("color_accent_light");
        if (colorAccentLight != null)
            ((TextView) findViewById(R.id.txt_title_top_bar)).setTextColor(Color.parseColor(colorAccentLight));

        String colorNeutralLight = ResourceManager.getColor("color_neutral_light");
        if (colorNeutralLight != null)
            findViewById(R.id.layout_content).setBackgroundColor(Color.parseColor(colorNeutralLight));
        String colorNeutral = ResourceManager.getColor("color_neutral");
        if (colorNeutral != null)
            ((TextView) findViewById(R.id.autoCompleteTextView1)).setTextColor(Color.parseColor(colorNeutral));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.address_autocomplete);

        loadUI();

        // получить параметры
        Bundle bundle = getIntent().getExtras();
        // Callers must start this screen with an extras Bundle: getExtras returns null when there
        // are none, and this line would throw. A Bundle without the key just leaves
        // addressToChange null.
        addressToChange = (Addr) bundle.getSerializable(EXTRA_ADDRESS);
        // getFilter reads the field when the view calls it, not when the adapter is built, so
        // assigning filter a few lines below is enough.
        autoCompleteResultArrayAdapter = new ArrayAdapter<FIND_ADDRESS>(this, R.layout.auto_complete_result_item) {
            public Filter getFilter() {
                return filter;
            }
        };
        txtAutoComplete = (AutoCompleteTextView) findViewById(R.id.autoCompleteTextView1);
        filter = new Filter() {

            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                Log.i("Filter", "Filter:" + constraint + " thread: "
                        + Thread.currentThread());
                // Only logs; no search starts from the filter path.
                if (constraint != null && constraint.length() > ADDRESS_TRESHOLD) {
                    Log.i("Filter", "doing a search ..");
                }
                return null;
            }

            @Override
            protected void publishResults(CharSequence constraint,
                                          FilterResults results) {
            }
        };
        // The adapter and listeners are attached before init, so the pre-filled text set there
        // passes through onTextChanged.
        txtAutoComplete.setAdapter(autoCompleteResultArrayAdapter);
        txtAutoComplete.addTextChangedListener(this);
        txtAutoComplete.setOnItemClickListener(resultClickListener);

        // Registering here lets responses to this screen's searches reach CmdHandler. shutDown()
        // removes the handler on back or after a result is returned, and onDestroy removes it
        // while it is still this screen's.
        RestCommandParser.setAutocompleteHandler(handler);

        // init's setText fires onTextChanged, which returns early when the text equals
        // addressToChange.toString(), so opening with an address does not search for it.
        init();
    }

    private void init() {
        // Если адрес есть - поставить его в строку поиска
        if (addressToChange != null)
            txtAutoComplete.setText(addressToChange.toString());
        // Включить клавиатуру
        txtAutoComplete.requestFocus();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();

        shutDown();
    }

    @Override
    public void onDestroy() {
        RestCommandParser.removeAutocompleteHandler(handler);
        super.onDestroy();
        finish();
    }

    private void shutDown() {
        RestCommandParser.removeAutocompleteHandler();
    }

    /**
     * Non-static inner class so it can reach this activity's adapter.
     */
    private class CmdHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case RestCommandParser.MSG_AUTOCOMPLETE_RESULT:
                    Log.d(TAG, "auto complete result received!");
                    AddressSearchResponse asr = (AddressSearchResponse) msg.obj;
                    Log.w(TAG, "clear adapter");
                    // Clearing first means a response with a null or empty list empties the
                    // drop-down instead of leaving the previous search's matches.
                    autoCompleteResultArrayAdapter.clear();
                    if (asr.FINDED_ADDRESSES != null
                            && asr.FINDED_ADDRESSES.length != 0) {
                        Log.d(TAG, String.format(Locale.getDefault(),
                                "Add %d results", asr.FINDED_ADDRESSES.length));
                        for (FIND_ADDRESS fa : asr.FINDED_ADDRESSES)
                            autoCompleteResultArrayAdapter.add(fa);
                    }
                    Log.d(TAG, String.format(Locale.getDefault(),
                            "%d results in adapter before notify",
                            autoCompleteResultArrayAdapter.getCount()));
                    // Makes the view redraw the drop-down from the refilled adapter.
                    autoCompleteResultArrayAdapter.notifyDataSetChanged();
                    Log.d(TAG, String.format(Locale.getDefault(),
                            "%d results in adapter after notify",
                            autoCompleteResultArrayAdapter.getCount()));
                    break;

                default:
                    break;
            }
        }
    }

    /**
     * выбор результата
     */
    private AdapterView.OnItemClickListener resultClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int index,
                                long id) {
            // The index is a position in the adapter, which holds exactly the matches from the
            // last response.
            FIND_ADDRESS fa = autoCompleteResultArrayAdapter.getItem(index);

            Log.d(TAG, "selected address: " + fa.toString());

            sendGoogleAnalyticsEvent("addr_auto_choose");

            // check if address changed
            if (addressToChange != null) {
                // address have been changed?
                if (!fa.CITY.equals(addressToChange.getCity())
                        || !fa.STREET.equals(addressToChange.getStreet())
                        || !fa.BUILDING.equals(addressToChange.getHome()))
                    // different - return to parent
                    returnResult(fa);
            } else
                // просто вернуть результат
                returnResult(fa);

            // An unchanged address closes without a result; a returned one is not overwritten.
            if (!isFinishing())
                simpleExit();
        }
    };

    /**
     * After finish, isFinishing is true, so the click listener does not go on to simpleExit and
     * overwrite RESULT_OK.
     */
    private void returnResult(FIND_ADDRESS fa) {
        Intent intent = new Intent();
        Bundle b = new Bundle();
        b.putSerializable(EXTRA_ADDRESS, fa);

        // добавить в интент
        intent.putExtras(b);

        // send result to receiver
        setResult(RESULT_OK, intent);

        shutDown();

        finish();
    }

    private void simpleExit() {
        setResult(RESULT_CANCELED);
        finish();
    }

    /**
     * The emptied text fires onTextChanged, which returns on empty input, so clearing starts no
     * new search.
     */
    public void click_btnClear(View v) {
        Log.w(TAG, "click_btnClear()");
        txtAutoComplete.setText("");
        Log.w(TAG, "clear adapter");
        autoCompleteResultArrayAdapter.clear();
    }

    public void click_btnBack(View v) {
        simpleExit();
    }

    @Override
    public void afterTextChanged(Editable editable) {
    }

    @Override
    public void beforeTextChanged(CharSequence s, int st, int count, int after) {
    }

    /**
     * Получает текст поиска и с задержкой запускает задачу поиска адреса на
     * сервере
     */
    @Override
    public void onTextChanged(CharSequence s, int st, int before, int count) {
        // Reads the whole field rather than the changed span, so the search always uses the full
        // current text.
        String input = txtAutoComplete.getText().toString();

        // Empty text never starts a search; this also covers clearing the field.
        if (TextUtils.isEmpty(input))
            return;
        else
            // не запускать если только что открыли активити
            if (addressToChange != null)
                if (input.equals(addressToChange.toString()))
                    // а не менялось
                    return;

        // Debounce: each change removes the pending search and schedules a new one. Typing "Main"
        // then "Main S" 300 ms apart cancels the first, so only "Main S" is searched, 500 ms after
        // the last keystroke.
        textToSearch = input;
        handler.removeCallbacks(timerTask);
        handler.postDelayed(timerTask, 500);
    }

    /**
     * Runs on the handler's main-thread looper; it reads textToSearch when it fires, not when it
     * was posted.
     */
    private final Runnable timerTask = new Runnable() {
        @Override
        public void run() {
            Log.w(TAG, "executing callback");
            Log.d(TAG, "requesting search for: " + textToSearch);
            RestCommandMaker.addressSearch(textToSearch, 5);
        }
    };

    /**
     * Logs the event name, then forwards it to the application's logFirebaseEvent; the cast
     * assumes the app's Application class is DranoDorApplication.
     */
    private void sendGoogleAnalyticsEvent(String event) {
        Log.d(TAG, String.format("sendGoogleAnalyticsEvent(%s)", event));
        DranoDorApplication application = (DranoDorApplication) getApplication();
        application.logFirebaseEvent(this, event);
    }
}
