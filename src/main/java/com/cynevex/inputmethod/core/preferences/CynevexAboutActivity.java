/*
 * Shows the about screen: an HTML message with tappable links, an action-bar up button that closes
 * the screen, and a share menu item. The share item gets its plain-text send intent once, when the
 * options menu is created, and the share provider keeps its record of past choices in its own
 * history file.
 */
package com.cynevex.inputmethod.core.preferences;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.widget.TextView;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.actionbarsherlock.widget.ShareActionProvider;
import com.cynevex.ime.R;
import com.cynevex.inputmethod.core.utils.BaseActivity;

public class CynevexAboutActivity extends BaseActivity {
    public static void launch(Context context) {
        Intent intent = new Intent(context, CynevexAboutActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.settings_about);

        ActionBar actionBar = getSupportActionBar();
        actionBar.setHomeButtonEnabled(true);
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setDisplayShowHomeEnabled(true);

        TextView cynevexAboutText = (TextView) findViewById(R.id.settingAboutText);
        // The message resource is a format string; its placeholder is filled with the fixed value
        // here before the result is parsed as HTML.
        cynevexAboutText.setText(Html.fromHtml(String.format(
            getString(R.string.settings_about_message),
            "680")));
        // Without LinkMovementMethod the links in the HTML text would be drawn but would not
        // respond to taps.
        cynevexAboutText.setMovementMethod(LinkMovementMethod.getInstance());
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getSupportMenuInflater();
        inflater.inflate(R.menu.settings_about, menu);

        // The cast assumes the menu resource declares a ShareActionProvider on this item.
        ShareActionProvider shareProvider =
            (ShareActionProvider) menu.findItem(
                R.id.settings_about_menu_share_item).getActionProvider();
        shareProvider.setShareHistoryFileName("share_history.xml");
        shareProvider.setShareIntent(createShareIntent());

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The action-bar up button arrives as android.R.id.home; finishing returns to whichever
        // screen opened this one.
        if (id == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private Intent createShareIntent() {
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("text/plain");
        shareIntent.putExtra(Intent.EXTRA_TEXT,
            getString(R.string.settings_about_share_content));
        return shareIntent;
    }
}
