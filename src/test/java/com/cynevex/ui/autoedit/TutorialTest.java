/*
 * Walks the two tutorial screens, AutoeditNameActivity then AutoeditNicknameActivity, and checks
 * what they write: the user name in shared preferences and three texts in the stored item with id
 * 105. Robolectric starts no activity by itself, so the nickname screen is built from the intent
 * that the name screen started. keyboardSetUp must run before the name activity is built, because
 * without it the activity finishes during setup and sends the user to InstallationHelpActivity.
 * After each test the store is cleared.
 */
package com.cynevex.ui.autoedit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.view.inputmethod.InputMethodInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.cynevex.cynevex.Cynevex;
import com.cynevex.data.SharedPreferencesManager;
import com.cynevex.data.storage.ObjectStore;
import com.cynevex.data.storage.StoreTestSupport;
import com.cynevex.ime.CynevexApplication;
import com.cynevex.ime.CynevexInputMethodService;
import com.cynevex.ime.R;
import com.cynevex.inputmethod.core.setup.InstallationHelpActivity;
import com.cynevex.ui.ManagedDialogsShadowActivity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** The tutorial's two steps: name, then nickname, written into the Me item. */
@RunWith(RobolectricTestRunner.class)
@Config(application = CynevexApplication.class, shadows = ManagedDialogsShadowActivity.class)
public class TutorialTest {
	private final Context context = RuntimeEnvironment.getApplication();

	@After
	public void resetSingletons() throws Exception {
		StoreTestSupport.reset(RuntimeEnvironment.getApplication());
	}

	/** The keyboard is enabled and chosen, as the setup wizard leaves it. */
	private void keyboardSetUp() {
		// Both conditions are staged: the input method appears in the enabled list, and its
		// flattened component name is the secure default input method.
		ComponentName ime = new ComponentName(context, CynevexInputMethodService.class);
		InputMethodInfo info = new InputMethodInfo(ime.getPackageName(), ime.getClassName(), "Cynevex", null);
		shadowOf((InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE))
				.setEnabledInputMethodInfoList(Collections.singletonList(info));
		Settings.Secure.putString(context.getContentResolver(), Settings.Secure.DEFAULT_INPUT_METHOD, ime.flattenToString());
	}

	private static void click(AlertDialog dialog, int button) {
		dialog.getButton(button).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void tutorialWritesNameAndNicknameIntoTheMeItem() throws Exception {
		keyboardSetUp();
		AutoeditNameActivity name = Robolectric.buildActivity(AutoeditNameActivity.class,
				new Intent(context, AutoeditNameActivity.class)).setup().get();
		// The name screen first shows a dialog, which must be accepted before its fields are used.
		click((AlertDialog) ShadowDialog.getLatestDialog(), AlertDialog.BUTTON_POSITIVE);
		((EditText) name.findViewById(R.id.tutorial_firstname)).setText(" Ann ");
		name.findViewById(R.id.tutorial_next).performClick();
		// With only a first name the next button is refused with a toast and the screen stays
		// open.
		assertEquals(context.getString(R.string.tutorial_lastname_empty), ShadowToast.getTextOfLatestToast());
		((EditText) name.findViewById(R.id.tutorial_lastname)).setText("Lee");
		name.findViewById(R.id.tutorial_next).performClick();
		// The first name is trimmed and joined to the last name with one space: " Ann " and "Lee"
		// give "Ann Lee".
		assertEquals("Ann Lee", new SharedPreferencesManager(context).getUserName());

		Intent next = shadowOf(name).getNextStartedActivity();
		AutoeditNicknameActivity nickname = Robolectric.buildActivity(AutoeditNicknameActivity.class, next).setup().get();
		((EditText) nickname.findViewById(R.id.tutorial_nickname)).setText("Annie");
		nickname.findViewById(R.id.tutorial_next).performClick();
		AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
		// The nickname step asks for confirmation, and only the positive button finishes the
		// tutorial.
		click(confirm, AlertDialog.BUTTON_POSITIVE);

		assertTrue(nickname.isFinishing());
		// The texts are in this order: first name, full name, nickname.
		assertEquals(java.util.Arrays.asList("Ann", "Ann Lee", "Annie"), meTexts());
	}

	@Test
	public void unfinishedSetupSendsTheTutorialToTheSetupWizard() {
		AutoeditNameActivity name = Robolectric.buildActivity(AutoeditNameActivity.class,
				new Intent(context, AutoeditNameActivity.class)).setup().get();
		assertTrue(name.isFinishing());
		assertEquals(InstallationHelpActivity.class.getName(),
				shadowOf(name).getNextStartedActivity().getComponent().getClassName());
	}

	private List<String> meTexts() throws Exception {
		List<String> texts = new ArrayList<String>();
		// The texts are collected in the order the stored item returns them.
		for (Cynevex.Text text : ObjectStore.getInstance(context).getCynevex(105L).getTexts()) {
			texts.add(text.text);
		}
		return texts;
	}
}
