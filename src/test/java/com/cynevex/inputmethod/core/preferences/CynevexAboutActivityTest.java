/*
 * Checks that the About entry in the settings screen opens the about screen and that this screen
 * sets up a plain-text share intent. First, the keyboard service is registered as an enabled input
 * method and as the default one. Then the about preference is found by its key and clicked, and
 * the intent it starts is used to build the about activity. The share intent is read back by
 * reflection from ActionBarSherlock's ActivityChooserModel for the share_history.xml history file.
 */
package com.cynevex.inputmethod.core.preferences;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceScreen;
import android.provider.Settings;
import android.view.inputmethod.InputMethodInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.ListAdapter;

import com.cynevex.ime.CynevexInputMethodService;
import com.cynevex.ime.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
@SuppressWarnings("deprecation")
public class CynevexAboutActivityTest {

    @Test
    public void aboutOpensFromSettingsAndSharesTheApp() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        InputMethodManager imm = (InputMethodManager) app.getSystemService(Context.INPUT_METHOD_SERVICE);
        // Lists this package's keyboard service as an enabled input method.
        shadowOf(imm).setEnabledInputMethodInfoList(Arrays.asList(new InputMethodInfo(
                app.getPackageName(), CynevexInputMethodService.class.getName(), "Cynevex", null)));
        // Sets the default input method, written as package/class.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.DEFAULT_INPUT_METHOD,
                app.getPackageName() + "/" + CynevexInputMethodService.class.getName());

        CynevexPreferencesActivity settings = Robolectric.buildActivity(CynevexPreferencesActivity.class).setup().get();
        PreferenceScreen screen = settings.getPreferenceScreen();
        ListAdapter items = screen.getRootAdapter();
        // Clicks every row whose key is the about key; if none matches, no intent is started and
        // the lookup below finds nothing.
        for (int i = 0; i < items.getCount(); i++) {
            if (settings.getString(R.string.settings_cynevex_about_key).equals(((android.preference.Preference) items.getItem(i)).getKey())) {
                shadowOf(settings.getListView()).performItemClick(i);
            }
        }
        Intent about = shadowOf(settings).getNextStartedActivity();
        assertEquals(CynevexAboutActivity.class.getName(), about.getComponent().getClassName());

        CynevexAboutActivity activity = Robolectric.buildActivity(CynevexAboutActivity.class, about).setup().get();
        // Lets the work the about screen posted during setup run before the share model is read.
        shadowOf(Looper.getMainLooper()).idle();
        // The model class belongs to the library and is reached by reflection: get returns the
        // model for this activity and history file, and getIntent returns the intent that the
        // share action was given.
        Object model = ReflectionHelpers.callStaticMethod(Class.forName("com.actionbarsherlock.widget.ActivityChooserModel"),
                "get", ClassParameter.from(Context.class, activity), ClassParameter.from(String.class, "share_history.xml"));
        Intent share = ReflectionHelpers.callInstanceMethod(model, "getIntent");
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("text/plain", share.getType());
        assertEquals(activity.getString(R.string.settings_about_share_content), share.getStringExtra(Intent.EXTRA_TEXT));
    }
}
