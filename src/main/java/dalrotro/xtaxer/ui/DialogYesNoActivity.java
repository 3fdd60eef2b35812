/*
 * A modal yes/no dialog shown as an activity, taking its title and message from the starting
 * Intent. It cannot be closed by touching outside or pressing back, and it can appear over the
 * lock screen. The answer is returned only as the result code, MSG_YES or MSG_NO, with an empty
 * Intent, so callers read it in onActivityResult.
 */
package dalrotro.xtaxer.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.dranodor.core.utils.Log;

import dalrotro.xtaxer.R;
import dalrotro.xtaxer.utils.LocaleManager;
import dalrotro.xtaxer.utils.ResourceManager;

public class DialogYesNoActivity extends Activity {

    public static final String EXTRA_TITLE = "$title";
    public static final String EXTRA_INFO = "$info";

    /**
     * Extra read in onCreate with getSerializable and stored in the handler field.
     */
    public static final String EXTRA_HANDLER = "$handler";
    private final String TAG = DialogYesNoActivity.class.getSimpleName();
    private TextView txtTitle;
    private TextView txtInfo;

    /**
     * Used as result codes. MSG_NO is 0, the same value as RESULT_CANCELED, so a caller cannot
     * tell "No" from the activity ending some other way. MSG_YES is 1, the same as
     * RESULT_FIRST_USER.
     */
    public static final int MSG_YES = 1;
    public static final int MSG_NO = 0;
    private Handler handler;

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(LocaleManager.setLocale(newBase));
        Log.d(TAG, "attachBaseContext");
    }

    /**
     * Named colours override the layout when found. The yes button takes the primary colour, as
     * does the status bar from API 21, while the no button shares the message's neutral colour.
     */
    private void loadUI() {
        String colorAccent = ResourceManager.getColor("color_accent");
        if (colorAccent != null)
            ((TextView) findViewById(R.id.txt_title)).setTextColor(Color.parseColor(colorAccent));

        String colorNeutral = ResourceManager.getColor("color_neutral");
        if (colorNeutral != null)
            ((TextView) findViewById(R.id.txt_info)).setTextColor(Color.parseColor(colorNeutral));
        if (colorNeutral != null)
            ((Button) findViewById(R.id.btn_no)).setTextColor(Color.parseColor(colorNeutral));

        String colorPrimary = ResourceManager.getColor("color_primary");
        if (colorPrimary != null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                Window window = this.getWindow();
                window.setStatusBarColor(Color.parseColor(colorPrimary));
            }
            ((Button) findViewById(R.id.btn_yes)).setTextColor(Color.parseColor(colorPrimary));
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Must come before setContentView, or Android throws AndroidRuntimeException.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(R.layout.dialog_yesno);

        loadUI();

        // запрет выхода кликом мимо экрана
        this.setFinishOnTouchOutside(false);

        // разрешение показа диалога при блоке экрана
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1)
            setShowWhenLocked(true);
        else
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);

        Bundle b = getIntent().getExtras();

        // Empty defaults keep the views blank when extras are missing, and getString's default
        // covers a missing key.
        String title = "";
        String info = "";

        if (b != null) {
            title = b.getString(EXTRA_TITLE, "");
            info = b.getString(EXTRA_INFO, "");
            handler = (Handler) b.getSerializable(EXTRA_HANDLER);
        }

        txtTitle = (TextView) findViewById(R.id.txt_title);
        txtInfo = (TextView) findViewById(R.id.txt_info);

        txtTitle.setText(title);
        txtInfo.setText(info);
    }

    /**
     * Not calling super means back does nothing, so only the two buttons close the dialog.
     */
    @Override
    public void onBackPressed() {
        // запрет выхода кнопкой управления back
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        finish();
    }

    /**
     * The empty Intent carries no data; the choice is only in the result code.
     */
    public void click_btnYes(View v) {
        setResult(MSG_YES, new Intent());
        finish();
    }

    public void click_btnNo(View v) {
        setResult(MSG_NO, new Intent());
        finish();
    }
}
