/*
 * Drives the keyboard service directly to show that a long press on the numeric key opens the
 * settings, and that turning off the completion bar there removes it from the keyboard. startInput
 * imitates a host field gaining focus: it starts input through InputMethodService's non-public
 * doStartInput, creates the input view once, then measures and lays it out 480 pixels wide so that
 * touch coordinates land on real keys. find walks the visible view tree by type or content
 * description, longPress turns a key into down and up touch events around the long-press timeout,
 * and click finds a preference row by its key. After each test, the database, store and
 * word-learner singletons are cleared by reflection, so the next test builds them fresh.
 */
package com.cynevex.inputmethod.core.preferences;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.inputmethodservice.InputMethodService;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.Preference;
import android.preference.PreferenceScreen;
import android.provider.Settings;
import android.text.InputType;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.view.inputmethod.InputMethodInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.cynevex.data.storage.ObjectStore;
import com.cynevex.data.storage.db.DBAdapter;
import com.cynevex.ime.CynevexInputMethodService;
import com.cynevex.ime.R;
import com.cynevex.modules.CompletionBar;
import com.cynevex.textmanager.WerdLearner;
import com.cynevex.ui.activities.ProxyActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.time.Duration;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
@SuppressWarnings("deprecation")
public class CynevexPreferencesActivityTest {
    private CynevexInputMethodService ims;
    private View inputView;

    @After
    public void resetSingletons() {
        ReflectionHelpers.setStaticField(DBAdapter.class, "mDBAdapter", null);
        ReflectionHelpers.setStaticField(ObjectStore.class, "instance", null);
        ReflectionHelpers.setStaticField(WerdLearner.class, "instance", null);
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** As the host does when a text field gets focus. */
    private void startInput(int fieldId) {
        EditorInfo info = new EditorInfo();
        // Takes the connection of a real EditText; its onCreateInputConnection fills info, whose
        // type and field id are then overwritten.
        InputConnection connection = new EditText(ims).onCreateInputConnection(info);
        info.inputType = InputType.TYPE_CLASS_TEXT;
        info.fieldId = fieldId;
        // Called by reflection as the framework would call it; the last argument, false, marks a
        // first start rather than a restart.
        ReflectionHelpers.callInstanceMethod(InputMethodService.class, ims, "doStartInput",
                ClassParameter.from(InputConnection.class, connection), ClassParameter.from(EditorInfo.class, info),
                ClassParameter.from(boolean.class, false));
        // The input view is created on the first start only and reused afterwards, so later
        // searches walk the same root.
        if (inputView == null) {
            inputView = ims.onCreateInputView();
            ims.setInputView(inputView);
        }
        ims.onStartInputView(info, false);
        // 480 pixels wide with unbounded height, so the laid-out height is whatever the keyboard
        // measures for itself.
        inputView.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        inputView.layout(0, 0, 480, inputView.getMeasuredHeight());
        idle();
    }

    private static View find(View v, Class<?> type, String description) {
        // Hidden subtrees are skipped whole, so a hidden CompletionBar counts as absent.
        if (v.getVisibility() != View.VISIBLE) return null;
        // Void.class matches by description only, since no view is a Void, while a null
        // description matches by type only.
        if (type.isInstance(v) || (description != null && description.equals(String.valueOf(v.getContentDescription())))) return v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                // Depth-first: the first match in child order is returned.
                View found = find(((ViewGroup) v).getChildAt(i), type, description);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** A finger held on the key's centre past the long-press time. */
    private void longPress(View key) {
        float x = key.getWidth() / 2f, y = key.getHeight() / 2f;
        // Adds the left and top of each view up to inputView, turning the key's centre into
        // inputView coordinates; the key must lie inside inputView.
        for (View v = key; v != inputView; v = (View) v.getParent()) {
            x += v.getLeft();
            y += v.getTop();
        }
        long down = SystemClock.uptimeMillis();
        inputView.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        // Advances the main looper's clock 100 ms past the long-press timeout while the finger is
        // down, so the long-press callback fires before the up event.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getLongPressTimeout() + 100));
        inputView.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0));
        idle();
    }

    private static void click(ListView list, ListAdapter items, String key) {
        for (int i = 0; i < items.getCount(); i++) {
            // Clicks the first row with the key and idles, so whatever it opens gets built; if no
            // row matches, the test fails and names the key.
            if (key.equals(((Preference) items.getItem(i)).getKey())) {
                shadowOf(list).performItemClick(i);
                idle();
                return;
            }
        }
        fail("no setting " + key);
    }

    @Test
    public void numericKeyLongPressOpensSettingsWhereTheCompletionBarIsTurnedOff() {
        Context app = RuntimeEnvironment.getApplication();
        // Registers the service as an enabled input method and as the default, written as
        // package/class.
        shadowOf((InputMethodManager) app.getSystemService(Context.INPUT_METHOD_SERVICE)).setEnabledInputMethodInfoList(
                Arrays.asList(new InputMethodInfo(app.getPackageName(), CynevexInputMethodService.class.getName(), "Cynevex", null)));
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.DEFAULT_INPUT_METHOD,
                app.getPackageName() + "/" + CynevexInputMethodService.class.getName());
        ims = Robolectric.buildService(CynevexInputMethodService.class).create().get();
        startInput(42);
        // With the setting at its default, the completion bar is present.
        assertNotNull(find(inputView, CompletionBar.class, null));

        // The numeric key is found by its accessibility description.
        longPress(find(inputView, Void.class, app.getString(R.string.accessibility_keyboard_show_numeric)));
        // The service started the screen, so the intent sits on the application's shadow;
        // ProxyActivity has to be built before it starts the settings intent.
        Intent proxy = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(ProxyActivity.class.getName(), proxy.getComponent().getClassName());
        ProxyActivity proxyActivity = Robolectric.buildActivity(ProxyActivity.class, proxy).setup().get();
        Intent opened = shadowOf(proxyActivity).getNextStartedActivity();
        assertEquals(CynevexPreferencesActivity.class.getName(), opened.getComponent().getClassName());

        CynevexPreferencesActivity settings = Robolectric.buildActivity(CynevexPreferencesActivity.class, opened).setup().get();
        String keyboardKey = settings.getString(R.string.settings_cynevex_settings_key);
        // The keyboard settings are a nested PreferenceScreen shown as a dialog, so the completion
        // bar row is clicked in that dialog's list.
        click(settings.getListView(), settings.getPreferenceScreen().getRootAdapter(), keyboardKey);
        PreferenceScreen keyboard = (PreferenceScreen) settings.findPreference(keyboardKey);
        click((ListView) keyboard.getDialog().findViewById(android.R.id.list), keyboard.getRootAdapter(), "prefCompletionBar");
        assertFalse(settings.isFinishing());

        // The keyboard reads the setting from the same file under the same key.
        startInput(43);
        // The second start, with a new field id, is what lets the keyboard see the changed setting
        // here.
        assertNull(find(inputView, CompletionBar.class, null));
    }
}
