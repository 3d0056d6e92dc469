/*
 * Walks the setup wizard through its three states by changing what the shadowed input method
 * manager and the secure settings report. The activity's own state is never touched. First the
 * manager lists no enabled input methods, so the wizard shows the activation step. Then the list
 * gains this package's service, and a pause and resume makes the wizard show the selection step.
 * Finally the default input method setting is written and its change announced, which starts the
 * last-step dialog activity for a result. The steps run in one test because each step's assertions
 * read the state the step before left.
 */
package com.cynevex.inputmethod.core.setup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.view.inputmethod.InputMethodInfo;
import android.view.inputmethod.InputMethodManager;

import com.cynevex.ime.CynevexInputMethodService;
import com.cynevex.ime.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.util.Arrays;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class InstallationHelpActivityTest {

    @Test
    public void wizardFollowsTheInputMethodSettings() {
        Context app = RuntimeEnvironment.getApplication();
        InputMethodManager imm = (InputMethodManager) app.getSystemService(Context.INPUT_METHOD_SERVICE);
        // An empty enabled list is what puts the wizard on the activation step, where the
        // selection button does not exist yet.
        shadowOf(imm).setEnabledInputMethodInfoList(Collections.<InputMethodInfo>emptyList());

        // not enabled: the activation step; "enable now" posts the way back and opens the settings
        ActivityController<InstallationHelpActivity> controller =
                Robolectric.buildActivity(InstallationHelpActivity.class).setup();
        InstallationHelpActivity wizard = controller.get();
        assertNull(wizard.findViewById(R.id.enable_select));
        wizard.findViewById(R.id.activate_enable_now).performClick();
        ShadowActivity shadowWizard = shadowOf(wizard);
        assertEquals(Settings.ACTION_INPUT_METHOD_SETTINGS, shadowWizard.getNextStartedActivity().getAction());
        // A count of 1 shows the click posted a single notification.
        assertEquals(1, shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).size());

        // enabled in the settings, back in the wizard: the selection step
        shadowOf(imm).setEnabledInputMethodInfoList(Arrays.asList(new InputMethodInfo(
                app.getPackageName(), CynevexInputMethodService.class.getName(), "Cynevex", null)));
        // Pausing and resuming is how the wizard re-reads the enabled list, as it would on coming
        // back from the settings screen.
        controller.pause().resume();
        assertNotNull(wizard.findViewById(R.id.enable_select));
        // Null means the resume started nothing new, because the settings Intent from the earlier
        // click was already taken from the queue above.
        assertNull(shadowWizard.getNextStartedActivity());

        // selected from the picker: the last step opens, and its result ends the wizard
        wizard.findViewById(R.id.enable_select).performClick();
        // The value has the package/class form of a component name and matches the service just
        // listed as enabled.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.DEFAULT_INPUT_METHOD,
                app.getPackageName() + "/" + CynevexInputMethodService.class.getName());
        // Writing the setting is not enough on its own: the change is announced on its Uri so any
        // registered observer runs, and idling the main looper delivers that.
        app.getContentResolver().notifyChange(Settings.Secure.getUriFor(Settings.Secure.DEFAULT_INPUT_METHOD), null);
        shadowOf(Looper.getMainLooper()).idle();
        ShadowActivity.IntentForResult last = shadowWizard.getNextStartedActivityForResult();
        assertEquals(LastInstallationStepDialogActivity.class.getName(), last.intent.getComponent().getClassName());
        // Even a cancelled result from the last step is expected to finish the wizard.
        shadowWizard.receiveResult(last.intent, Activity.RESULT_CANCELED, new Intent());
        assertTrue(wizard.isFinishing());
    }
}
