/*
 * Walks the user through two setup steps, rebuilding the layout on each resume: first enabling the
 * keyboard in the system input-method settings, then selecting it as the current input method.
 * Each step's state is read fresh from InstallationStepsChecker, so coming back from system
 * settings or the picker updates the screen. Once both steps are done it starts
 * LastInstallationStepDialogActivity for a result and closes itself when that returns. The
 * nextActivityStarted flag, kept across recreation, stops the dialog from being started a second
 * time, even though onCreate, onResume and the picker listener can all ask for it.
 */
package com.cynevex.inputmethod.core.setup;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.provider.Settings;
import android.text.Html;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.TextView;

import com.actionbarsherlock.app.ActionBar;
import com.cynevex.ime.R;
import com.cynevex.inputmethod.core.utils.BaseActivity;
import com.cynevex.inputmethod.core.utils.FontUtils;
import com.cynevex.installationhelp.InstallationStepsChecker;

public class InstallationHelpActivity extends BaseActivity {

    /**
     * showNotification posts under this id, so onResume can cancel the same notification.
     */
    private static final int NOTIFICATION_ID = 1;

    private InputMethodManager inputMethodManager;
    private NotificationManager notificationManager;
    /**
     * Set before the dialog is launched and saved in onSaveInstanceState, so a recreated activity
     * does not launch it again.
     */
    private boolean nextActivityStarted = false;
    private Typeface typeface;
    private InstallationStepsChecker setupHelper;

    public static void start(Context context) {
        Intent intent = new Intent(context, InstallationHelpActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setupHelper = new InstallationStepsChecker(this);
        inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        typeface = FontUtils.getTypeface(this);

        ActionBar actionBar = getSupportActionBar();
        actionBar.setHomeButtonEnabled(false);

        if (savedInstanceState != null) {
            nextActivityStarted = savedInstanceState.getBoolean("nextActivityStarted");
        }

        // On first creation with setup already complete, the dialog is launched here, and the
        // onResume that follows finds the flag set and does nothing.
        if (setupHelper.allStepsDone()) {
          showLastStepDialog();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean("nextActivityStarted", nextActivityStarted);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Returning to this screen, whether by tapping the notification or otherwise, removes the
        // reminder.
        notificationManager.cancel(NOTIFICATION_ID);

        // setContentView replaces the whole layout on each resume, so views and click listeners
        // are rebuilt every time.
        if (!setupHelper.isCynevexActivated()) {
            showActivationStep();
        } else {
            showEnableStep();

            if (setupHelper.isInputMethodSelected()) {
                showLastStepDialog();
            }
        }
    }

    private void showActivationStep() {
        setContentView(R.layout.wizard_activate_cynevex);

        TextView textView = (TextView) findViewById(R.id.activate_setup_step);
        textView.setTypeface(typeface);
        textView.setText(Html.fromHtml(getString(R.string.activate_setup)));

        Button activateNowButton = (Button) findViewById(R.id.activate_enable_now);
        activateNowButton.setTypeface(typeface);
        activateNowButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showNotification();
            }
        });
    }

    /**
     * Posts a reminder that reopens this screen, then sends the user to the system input-method
     * settings to enable the keyboard.
     */
    final void showNotification() {
        int icon = R.drawable.notification_icon;
        CharSequence tickerText = getString(R.string.notification_ticker_text);
        long when = System.currentTimeMillis();

        Intent notificationIntent = new Intent(this, InstallationHelpActivity.class);
        // Tapping the notification reopens this activity, using request code 0. Android 12 and
        // later refuse a PendingIntent that does not say whether it is mutable.
        PendingIntent contentIntent = PendingIntent.getActivity(this, 0, notificationIntent,
                16 | PendingIntent.FLAG_IMMUTABLE);

        CharSequence contentTitle = getString(R.string.notification_content_title);
        CharSequence contentText = getString(R.string.notification_content_text);

        Notification notification = new Notification.Builder(getApplicationContext()).setSmallIcon(icon)
                .setTicker(tickerText).setWhen(when).setContentTitle(contentTitle)
                .setContentText(contentText).setContentIntent(contentIntent).build();

        notificationManager.notify(NOTIFICATION_ID, notification);

        Intent intent = new Intent(Settings.ACTION_INPUT_METHOD_SETTINGS);
        // FLAG_ACTIVITY_NEW_TASK starts the settings screen in its own task instead of on top of
        // this one.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }

    private void showEnableStep() {
        setContentView(R.layout.wizard_enable_input_method);

        TextView textView = (TextView) findViewById(R.id.enable_setup_step);
        textView.setTypeface(typeface);
        textView.setText(Html.fromHtml(getString(R.string.enable_setup)));

        Button selectButton = (Button) findViewById(R.id.enable_select);
        selectButton.setTypeface(typeface);
        selectButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openInputMethodPicker();
            }
        });

        TextView infoText = (TextView) findViewById(R.id.enable_select_info);
        infoText.setTypeface(typeface);
        // The app name fills the placeholder of the info text before it is parsed as HTML.
        infoText.setText(Html.fromHtml(String.format(getString(R.string.enable_selectinfo),
                getString(R.string.cynevex_app_name))));
    }

    final void openInputMethodPicker() {
        // Listening starts before the picker opens, so a choice made in it is reported.
        startListening();
        inputMethodManager.showInputMethodPicker();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Drops any listener added by startListening; the next onResume checks the selection
        // itself.
        setupHelper.unregisterForInputMethodChanges();
    }

    private void startListening() {
        setupHelper.registerForInputMethodChanges(new InstallationStepsChecker.InputMethodListener() {
            public void onInputMethodChanged(boolean isCynevexSelected) {
                // The selection is confirmed with the checker as well as by the callback's flag
                // before moving on.
                final boolean isSelected = isCynevexSelected && setupHelper.isInputMethodSelected();

                // The dialog is launched on the UI thread, whatever thread the callback runs on.
                runOnUiThread(new Runnable() {
                    public void run() {
                        if (isSelected) {
                            showLastStepDialog();
                        }
                    }
                });
            }
        });
    }

    final void showLastStepDialog() {
        if (!nextActivityStarted) {
            nextActivityStarted = true;
            LastInstallationStepDialogActivity.start(this, R.id.lastInstallationStepRequestCode);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // Any result code closes this screen, whichever button was pressed in the dialog.
        if (requestCode == R.id.lastInstallationStepRequestCode) {
            finish();
        }
    }
}
