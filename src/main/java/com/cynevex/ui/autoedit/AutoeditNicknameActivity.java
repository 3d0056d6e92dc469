/*
 * Asks for a nickname, confirms it in a dialog, and then teaches three entries to the autoedit
 * "Me" category. The entries are the stored first name, the full name and the nickname. The
 * pending value lives in validatedNickname: onClick sets it, onSaveInstanceState keeps it across
 * recreation, and onPrepareDialog puts it into the confirmation text. Setup is checked in
 * onResume, with the listener removed again in onPause, the same way as on the name screen.
 */
package com.cynevex.ui.autoedit;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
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

import com.cynevex.autoedit.AutoeditManager;
import com.cynevex.autoedit.Category;
import com.cynevex.data.storage.ObjectStore;
import com.cynevex.ime.Director;
import com.cynevex.ime.R;
import com.cynevex.ime.CynevexInputMethodService;
import com.cynevex.installationhelp.InstallationStepsChecker;
import com.cynevex.log.EventLoggingFacility;
import com.cynevex.ui.actionbar.ActionBarActivity;
import com.cynevex.inputmethod.core.setup.InstallationHelpActivity;
import com.cynevex.ui.dashboard.HomeHelper;
import com.cynevex.ui.helpers.Fonts;

import java.util.Arrays;
import java.util.List;

public class AutoeditNicknameActivity extends ActionBarActivity implements
		View.OnClickListener {

	private EditText nicknameEditText;
	private TutorialStateHolder stateHolder;
	private AutoeditManager autoeditManager;
	/**
	 * The trimmed nickname that is waiting for confirmation. It is restored from the saved state
	 * so the dialog text is still correct after recreation.
	 */
	private String validatedNickname;
	private InstallationStepsChecker checker;

	public static void start(Context context) {
		context.startActivity(new Intent(context,
				AutoeditNicknameActivity.class));
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		checker = new InstallationStepsChecker(this);
		stateHolder = new TutorialStateHolder(this);
		ObjectStore objectStore = ObjectStore.getInstance(this);
		autoeditManager = new AutoeditManager(objectStore);

		Typeface robotoRegular = Fonts.getRobotoRegular(this);

		setContentView(R.layout.tutorial_nickname);
		TextView tutorialNicknameInfo = (TextView) findViewById(R.id.tutorial_nickname_info);
		tutorialNicknameInfo.setTypeface(robotoRegular);

		nicknameEditText = (EditText) findViewById(R.id.tutorial_nickname);
		Button next = (Button) findViewById(R.id.tutorial_next);
		next.setOnClickListener(this);

		// A fresh start loads the stored nickname; otherwise only the pending value is restored,
		// and the EditText keeps its restored text.
		if (savedInstanceState == null) {
			String nickname = stateHolder.getNickname();
			nicknameEditText.setText(nickname);
		} else {
			validatedNickname = savedInstanceState
					.getString("validatedNickname");
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		EventLoggingFacility.getInstance().logActivityResumed(this, "Nickname");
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
	public boolean onOptionsItemSelected(MenuItem item) {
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
		// Trimmed first, so a nickname made only of spaces is rejected with a toast and no dialog
		// opens.
		String nickname = nicknameEditText.getText().toString().trim();
		if (nickname.equals("")) {
			Toast.makeText(this, R.string.tutorial_nickname_empty,
					Toast.LENGTH_SHORT).show();
			return;
		}

		this.validatedNickname = nickname;
		// The dialog is built once in onCreateDialog; its text is set in onPrepareDialog before
		// each showing, so it always shows the current validatedNickname.
		showDialog(R.id.autoedit_me_validate_dialog);
	}

	@Override
	protected Dialog onCreateDialog(int id, Bundle args) {
		Dialog dialog = null;
		if (id == R.id.autoedit_me_validate_dialog) {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			// A placeholder message is set so the dialog builds a message view; onPrepareDialog
			// later replaces it with the real text.
			builder.setMessage("");
			builder.setPositiveButton(R.string.tutorial_nickname_yes,
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							autoeditMeValidated();
						}
					});
			// A null listener on "no" only closes the dialog, so the user can change the nickname
			// and try again.
			builder.setNegativeButton(R.string.tutorial_nickname_no, null);
			dialog = builder.create();
		}
		return dialog;
	}

	@Override
	protected void onPrepareDialog(int id, Dialog dialog, Bundle args) {
		super.onPrepareDialog(id, dialog, args);

		if (id == R.id.autoedit_me_validate_dialog) {
			AlertDialog alertDialog = (AlertDialog) dialog;
			String message = String.format(
					getString(R.string.tutorial_nickname_really),
					validatedNickname);
			alertDialog.setMessage(message);
		}
	}

	/**
	 * Runs after the user confirms. It saves the nickname, then reads back the names saved by
	 * AutoeditNameActivity; if those were never saved, the getters return empty strings.
	 */
	protected void autoeditMeValidated() {
		this.stateHolder.setNickname(validatedNickname);

		Pair<String, String> names = stateHolder.getUserName();
		String firstname = names.first;
		// For example "Ann" and "Lee" give "Ann Lee", which matches the full name
		// AutoeditNameActivity stores.
		String fullname = String.format("%s %s", names.first, names.second);
		String nickname = this.validatedNickname;

		// Three entries in a fixed order, for example ["Ann", "Ann Lee", "Annie"], all taught to
		// Category.Me in one call.
		List<String> teachings = Arrays.asList(firstname, fullname, nickname);
		autoeditManager.autoeditCynevex(Category.Me, teachings);
		refreshKeyboard();
		homeSelected();
	}

	/**
	 * Does nothing if the input method service or its Director is not running; otherwise the
	 * modules reload so the new entries can take effect.
	 */
	private void refreshKeyboard() {
		CynevexInputMethodService service = CynevexInputMethodService.getInstance();
		if (service != null) {
			Director director = service.getDirector();
			if (director != null) {
				director.refreshModules();
			}
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString("validatedNickname", validatedNickname);
	}

}
