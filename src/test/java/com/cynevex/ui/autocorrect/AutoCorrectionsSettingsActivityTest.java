/*
 * Drives AutoCorrectionsSettingsActivity under Robolectric and checks each change against the
 * AutoCorrections lookup. Shortcuts on the pager's first page are switched off by tapping them.
 * Word corrections on the second page are created, edited and deleted through one reused
 * AlertDialog. start() and click() idle the main looper after acting, so toasts and store changes
 * exist before the assertions read them. After each test the store and the singleton are cleared,
 * so every test begins from the same data.
 */
package com.cynevex.ui.autocorrect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;


import com.cynevex.autocorrect.model.AutoCorrections;
import com.cynevex.data.storage.StoreTestSupport;
import com.cynevex.ime.CynevexApplication;
import com.cynevex.ime.R;
import com.cynevex.ui.ManagedDialogsShadowActivity;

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

@RunWith(RobolectricTestRunner.class)
@Config(application = CynevexApplication.class, shadows = ManagedDialogsShadowActivity.class)
public class AutoCorrectionsSettingsActivityTest {

	private final Context context = RuntimeEnvironment.getApplication();

	@After
	public void resetSingletons() throws Exception {
		StoreTestSupport.reset(context);
		// Nulling the static field drops the AutoCorrections object this test built, which would
		// otherwise stay alive in the same JVM into the next test.
		ReflectionHelpers.setStaticField(AutoCorrections.class, "instance", null);
	}

	private AutoCorrectionsSettingsActivity start() {
		// setup() takes the activity through create, start and resume before the looper is idled.
		AutoCorrectionsSettingsActivity activity = Robolectric.buildActivity(AutoCorrectionsSettingsActivity.class,
				new Intent(context, AutoCorrectionsSettingsActivity.class)).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		return activity;
	}

	private static void click(AlertDialog dialog, int button) {
		// The button's handler posts work such as the dismiss to the main looper, and idling runs
		// it.
		dialog.getButton(button).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void wordCorrectionIsCreatedFromTheSecondPageAndAnEmptyOneIsRefused() {
		AutoCorrectionsSettingsActivity activity = start();
		activity.findViewById(R.id.wordcorrectionsButton).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// Page index 1 is the word-correction page; page 0 holds the shortcuts.
		assertEquals(1, ((ViewPager) activity.findViewById(R.id.autocorrectionsPager)).getCurrentItem());

		activity.findViewById(R.id.create_button).performClick();
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		((EditText) dialog.findViewById(R.id.source)).setText(" Hte ");
		click(dialog, AlertDialog.BUTTON_POSITIVE);
		assertEquals(context.getString(R.string.word_correction_target_empty), ShadowToast.getTextOfLatestToast());
		// With an empty target nothing is stored, not even under the normalised source.
		assertNull(AutoCorrections.getInstance(context).findAutoCorrection("hte"));

		activity.findViewById(R.id.create_button).performClick();
		// The create button brings back the same dialog instance, still holding the refused
		// source, so the earlier reference stays valid.
		assertEquals(" Hte ", ((EditText) dialog.findViewById(R.id.source)).getText().toString());
		((EditText) dialog.findViewById(R.id.target)).setText("the");
		click(dialog, AlertDialog.BUTTON_POSITIVE);

		assertEquals(context.getString(R.string.word_correction_created), ShadowToast.getTextOfLatestToast());
		// The lookup is case-insensitive and the source was trimmed: " Hte " was stored as "hte",
		// and "HTE" finds it.
		assertEquals("the", AutoCorrections.getInstance(context).findAutoCorrection("HTE"));
		ListView list = (ListView) activity.findViewById(android.R.id.list);
		boolean listed = false;
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			// The |= keeps the flag true once any row matches, so the position of the new entry
			// does not matter.
			listed |= "hte".equals(((WordCorrectionAdapter) list.getAdapter()).getItem(i).getSource());
		}
		assertTrue(listed);
	}

	@Test
	public void editedWordCorrectionIsSavedAndADeletedOneIsGone() {
		AutoCorrectionsSettingsActivity activity = start();
		activity.findViewById(R.id.wordcorrectionsButton).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		ListView list = (ListView) activity.findViewById(android.R.id.list);
		WordCorrectionAdapter adapter = (WordCorrectionAdapter) list.getAdapter();
		// The source is read before editing because deleting the entry removes it from the
		// adapter.
		String source = adapter.getItem(1).getSource();

		// A null view is passed, so the dialog is filled from the position alone.
		list.performItemClick(null, 1, 1);
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		EditText target = (EditText) dialog.findViewById(R.id.target);
		// A target of only whitespace is refused like an empty one.
		target.setText("  ");
		click(dialog, AlertDialog.BUTTON_POSITIVE);
		assertEquals(context.getString(R.string.word_correction_target_empty), ShadowToast.getTextOfLatestToast());

		list.performItemClick(null, 1, 1);
		target.setText("fixed");
		click(dialog, AlertDialog.BUTTON_POSITIVE);
		assertEquals("fixed", AutoCorrections.getInstance(context).findAutoCorrection(source));

		list.performItemClick(null, 1, 1);
		// Reopening the entry fills the target field with the saved value.
		assertEquals("fixed", target.getText().toString());
		// The neutral button deletes the correction.
		click(dialog, AlertDialog.BUTTON_NEUTRAL);
		assertNull(AutoCorrections.getInstance(context).findAutoCorrection(source));
		for (int i = 0; i < adapter.getCount(); i++) {
			assertFalse(source.equals(adapter.getItem(i).getSource()));
		}
	}

	@Test
	public void tappingAShortcutTogglesItOff() {
		AutoCorrectionsSettingsActivity activity = start();
		// The pager's first child is the shortcut list, which is shown without any button press.
		ListView list = (ListView) ((ViewPager) activity.findViewById(R.id.autocorrectionsPager)).getChildAt(0);
		ShortcutAdapter adapter = (ShortcutAdapter) list.getAdapter();
		String source = adapter.getItem(0).getSource();
		String target = adapter.getItem(0).getTarget();
		// Precondition: the first shortcut is active before the tap.
		assertEquals(target, AutoCorrections.getInstance(context).findAutoCorrection(source));

		// Unlike the word list, this click passes the real row view, whose checkbox is checked
		// below.
		list.performItemClick(list.getChildAt(0), 0, 0);

		assertEquals(false, ((CheckBox) list.getChildAt(0).findViewById(R.id.shortcutCheckbox)).isChecked());
		assertNull(AutoCorrections.getInstance(context).findAutoCorrection(source));
	}
}
