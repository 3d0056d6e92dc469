/*
 * Asks the user for a first and last name as one step of a tutorial, and saves the names for the
 * next screen to use. On a fresh start, onCreate fills both fields from TutorialStateHolder and
 * shows a screenshot dialog once. onResume sends the user to installation help if setup is
 * incomplete, and it also does so later if the Cynevex input method is deselected. onClick checks
 * the input, saves the names and opens AutoeditNicknameActivity.
 */
package com.cynevex.ui.autoedit;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.Pair;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.cynevex.data.SharedPreferencesManager;
import com.cynevex.ime.R;
import com.cynevex.installationhelp.InstallationStepsChecker;
import com.cynevex.log.EventLoggingFacility;
import com.cynevex.ui.actionbar.ActionBarActivity;
import com.cynevex.inputmethod.core.setup.InstallationHelpActivity;
import com.cynevex.ui.dashboard.HomeHelper;
import com.cynevex.ui.helpers.Fonts;

public class AutoeditNameActivity extends ActionBarActivity implements
		View.OnClickListener {
	private SharedPreferencesManager sharedPrefs;
	/**
	 * Bundle key set in onSaveInstanceState; when true, a recreated activity does not open the
	 * screenshot dialog again.
	 */
	private static final String NO_DIALOG = "noDialog";
	private EditText firstNameEditText;
	private EditText lastNameEditText;
	/**
	 * Keeps the first and last names as separate values, so AutoeditNicknameActivity can read them
	 * back later.
	 */
	private TutorialStateHolder stateHolder;

	private InstallationStepsChecker checker;

	public static void start(Context context) {
		context.startActivity(new Intent(context, AutoeditNameActivity.class));
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Built before anything else because onResume needs it to decide whether setup steps are
		// still missing.
		checker = new InstallationStepsChecker(this);

		stateHolder = new TutorialStateHolder(this);
		sharedPrefs = new SharedPreferencesManager(this);

		Typeface robotoRegularTypeface = Fonts.getRobotoRegular(this);

		setContentView(R.layout.tutorial_name);

		TextView tutorialNameInfo = (TextView) findViewById(R.id.tutorial_name_info);
		tutorialNameInfo.setTypeface(robotoRegularTypeface);

		TextView tutorialCapsInfo = (TextView) findViewById(R.id.tutorial_caps_info);
		tutorialCapsInfo.setTypeface(robotoRegularTypeface);

		firstNameEditText = (EditText) findViewById(R.id.tutorial_firstname);
		lastNameEditText = (EditText) findViewById(R.id.tutorial_lastname);

		Button nextButton = (Button) findViewById(R.id.tutorial_next);
		nextButton.setOnClickListener(this);

		// Stored names are only loaded on a fresh start; after recreation the EditTexts keep the
		// text the framework restored, so unsaved edits are not overwritten.
		if (savedInstanceState == null) {
			Pair<String, String> name = stateHolder.getUserName();
			firstNameEditText.setText(name.first);
			lastNameEditText.setText(name.second);
		}

		if (savedInstanceState == null || !savedInstanceState.getBoolean(NO_DIALOG, false)) {
			showDialog(R.id.autoedit_me_screenshot_dialog);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		EventLoggingFacility.getInstance().logActivityResumed(this, "FirstAndLastName");
		// When setup is complete, a listener is registered here and removed in onPause, so the two
		// calls always come in pairs.
		if (!checker.allStepsDone()) {
			startInstallationActivity();
		} else {
			checker.registerForInputMethodChanges(new InstallationStepsChecker.InputMethodListener() {
				
				@Override
				public void onInputMethodChanged(boolean isCynevexSelected) {
					if (!isCynevexSelected) {
						startInstallationActivity();
					}
				}
			});
		}

	}

	/**
	 * finish() removes this screen from the back stack, so Back from installation help does not
	 * return here.
	 */
	private void startInstallationActivity() {
		InstallationHelpActivity.start(this);
		finish();
	}

	@Override
	protected void onPause() {
		super.onPause();
		checker.unregisterForInputMethodChanges();
		EventLoggingFacility.getInstance().logActivityPaused();
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		if (id == R.id.autoedit_me_screenshot_dialog) {
			View content = View.inflate(this, R.layout.autoedit_me_screenshot,
					null);
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(R.string.tutorial_name_info);
			builder.setView(content);
			// A null listener means the button only closes the dialog.
			builder.setPositiveButton(R.string.autoedit_dialog_cool, null);
			dialog = builder.create();
		}
		return dialog;
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// the screenshot dialog is only shown on a fresh start
		outState.putBoolean(NO_DIALOG, true);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The superclass handles the item first; android.R.id.home is handled here only when it
		// returns false.
		boolean superResult = super.onOptionsItemSelected(item);
		if (!superResult) {
			switch (item.getItemId()) {
			case android.R.id.home:
				homeSelected();
				return true;
			default:
				return false;
			}
		}
		return superResult;
	}

	public void homeSelected() {
		HomeHelper.backToHome(this);
	}

	@Override
	public void onClick(View v) {
		// Trimmed before the check, so input made only of spaces counts as empty; for example "
		// Ann " becomes "Ann".
		String firstName = firstNameEditText.getText().toString().trim();
		if (firstName.equals("")) {
			Toast.makeText(this, R.string.tutorial_firstname_empty,
					Toast.LENGTH_SHORT).show();
			return;
		}
		String lastName = lastNameEditText.getText().toString().trim();
		if (lastName.equals("")) {
			Toast.makeText(this, R.string.tutorial_lastname_empty,
					Toast.LENGTH_SHORT).show();
			return;
		}

		// Saved in two places: as separate fields for the nickname step, and joined with one space
		// as the full name, for example "Ann" and "Lee" give "Ann Lee".
		stateHolder.setUserName(firstName, lastName);
		sharedPrefs.setUserName(String.format("%s %s", firstName, lastName));

		// This activity is not finished, so Back from the nickname screen comes back here.
		AutoeditNicknameActivity.start(this);
	}
}
