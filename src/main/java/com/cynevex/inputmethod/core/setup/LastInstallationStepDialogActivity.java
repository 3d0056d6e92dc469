/*
 * Shows the final setup message with two actions. Both of them close this dialog, which returns a
 * result to InstallationHelpActivity, and that screen then finishes. One action opens the keyboard
 * settings; the other offers a share chooser with a formatted message that contains a link.
 */
package com.cynevex.inputmethod.core.setup;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.TextView;

import com.cynevex.ime.R;
import com.cynevex.inputmethod.core.preferences.CynevexPreferencesActivity;
import com.cynevex.inputmethod.core.utils.BaseActivity;

public class LastInstallationStepDialogActivity extends BaseActivity {

    /**
     * Must be started for a result, since the caller uses the request code it passes to learn when
     * this dialog closes.
     */
    public static void start(Activity context, int requestCode) {
        Intent intent = new Intent(context, LastInstallationStepDialogActivity.class);
        context.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.last_installation_step_dialog);

        TextView messageTextView = (TextView) findViewById(R.id.dialogText);

        messageTextView.setText(Html.fromHtml(getString(R.string.setup_last_installation_step_message)));

        View settingsButton = findViewById(R.id.settingsButton);
        settingsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openPreferences();
            }
        });

        View startTypingButton = findViewById(R.id.startTypingButton);
        startTypingButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                shareInstallationMessage();
            }
        });
    }

    void shareInstallationMessage() {
        // finish only marks the activity to close, so the chooser below still starts.
        finish();

        Intent httpIntent = new Intent(Intent.ACTION_SEND);
        httpIntent.setType("text/plain");
        httpIntent.putExtra(Intent.EXTRA_TEXT,
                String.format(getString(R.string.setup_share_message_format), "http://keyboard-app.example"));
        // The chooser takes its title from a resource string and lists apps that accept plain
        // text.
        startActivity(Intent.createChooser(httpIntent, getString(R.string.setup_type_with)));
    }

    void openPreferences() {
        CynevexPreferencesActivity.start(this);
        finish();
    }
}
