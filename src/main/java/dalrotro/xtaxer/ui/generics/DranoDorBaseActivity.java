/*
 * Base activity that applies the locale from LocaleManager to its context and gives subclasses
 * success and error alert dialogs. Each kind of dialog is kept in its own field, so a new one
 * replaces the one that is showing. A shared Handler and Runnable close a success dialog after a
 * timeout. Either dialog's dismiss listener cancels that pending timeout and, when asked, finishes
 * the activity. onDestroy closes both dialogs.
 */
package dalrotro.xtaxer.ui.generics;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.util.TypedValue;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;

import dalrotro.xtaxer.R;
import dalrotro.xtaxer.utils.LocaleManager;

/**
 * Special base activity class for app
 * Contains dialog functionality.
 *
 */
public class DranoDorBaseActivity extends Activity {
    /**
     * Built with the no-argument constructor while the activity is constructed, so it posts to the
     * looper of that thread, normally the main thread.
     */
    private Handler mBaseHandler = new Handler();
    private Dialog mErrorDialog, mSuccessDialog;
    /**
     * One shared instance closes whichever dialog is up. removeCallbacks in the dismiss listeners
     * only works because it gets the same object that was posted.
     */
    private Runnable mRunnableDialogAutoFinish = new Runnable() {
        @Override
        public void run() {
            if (mSuccessDialog != null && mSuccessDialog.isShowing())
                mSuccessDialog.dismiss();
            if (mErrorDialog != null && mErrorDialog.isShowing())
                mErrorDialog.dismiss();
        }
    };
    @Override
    protected void attachBaseContext(Context base) {
        // Swaps in the context that LocaleManager.setLocale returns before the activity uses it,
        // so later resource lookups go through that context.
        super.attachBaseContext(LocaleManager.setLocale(base));
    }

    protected void showSuccessDialog(String message) {
        showSuccessDialog(message, false);
    }

    /**
     * Dismissing the previous success dialog runs its dismiss listener. If that dialog was built
     * with autoFinishActivity true, the activity finishes here as well. The positive button
     * cancels, which also dismisses, so the button, the back press, the timeout and a replacement
     * all end in the same listener.
     */
    protected void showSuccessDialog(final String message, final boolean autoFinishActivity) {
        if (mSuccessDialog != null && mSuccessDialog.isShowing())
            mSuccessDialog.dismiss();

        AlertDialog.Builder builder = new AlertDialog.Builder(DranoDorBaseActivity.this, R.style.SuccessDialogTheme);
        builder
                .setMessage(message)
                .setTitle(android.R.string.dialog_alert_title)
                .setIcon(ContextCompat.getDrawable(this, android.R.drawable.ic_dialog_info))
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                })
                .setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialogInterface) {
                        if (mRunnableDialogAutoFinish != null)
                            mBaseHandler.removeCallbacks(mRunnableDialogAutoFinish);
                        if (autoFinishActivity)
                            finish();
                    }
                });
        mSuccessDialog = builder.create();
        mSuccessDialog.show();
        // Looked up after show(), because the alert's message view exists only once the dialog is
        // shown. The dimension is read in pixels, hence COMPLEX_UNIT_PX.
        TextView messageText = mSuccessDialog.findViewById(android.R.id.message);
        messageText.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.dialog_txt_desc));
        // auto-dismiss the success dialog after 5 seconds
        mBaseHandler.postDelayed(mRunnableDialogAutoFinish, 5000);
    }

    protected void showErrorDialog(String message) {
        showErrorDialog(message, false);
    }

    /**
     * Works like showSuccessDialog but posts no timeout. Its dismiss listener still removes the
     * shared runnable, so closing an error dialog also cancels a pending success-dialog timeout,
     * and that timeout, if it fires first, closes this dialog too.
     */
    protected void showErrorDialog(final String message, final boolean autoFinishActivity) {
        if (mErrorDialog != null && mErrorDialog.isShowing())
            mErrorDialog.dismiss();

        AlertDialog.Builder builder = new AlertDialog.Builder(DranoDorBaseActivity.this, R.style.ErrorDialogTheme);
        builder
                .setMessage(message)
                .setTitle(R.string.dialog_error_title)
                .setIcon(ContextCompat.getDrawable(this, android.R.drawable.ic_dialog_alert))
                .setMessage(message)
                .setPositiveButton(R.string.btn_close, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                })
                .setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialogInterface) {
                        if (mRunnableDialogAutoFinish != null)
                            mBaseHandler.removeCallbacks(mRunnableDialogAutoFinish);
                        if (autoFinishActivity)
                            finish();
                    }
                });
        mErrorDialog = builder.create();
        mErrorDialog.show();
        TextView messageText = mErrorDialog.findViewById(android.R.id.message);
        messageText.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.dialog_txt_desc));
    }

    @Override
    protected void onDestroy() {
        // Closes both dialogs before super.onDestroy so they do not outlive the activity window.
        if (mSuccessDialog != null && mSuccessDialog.isShowing())
            mSuccessDialog.dismiss();
        if (mErrorDialog != null && mErrorDialog.isShowing())
            mErrorDialog.dismiss();
        super.onDestroy();
    }
}
