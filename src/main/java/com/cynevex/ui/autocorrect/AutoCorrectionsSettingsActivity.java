/*
 * Hosts a two-page settings screen: a pager whose first page lists shortcuts that are toggled by
 * tapping, and whose second page lists word corrections with a create button. Two text views act
 * as tabs that switch pages, and every page change restyles them so the current page's tab stands
 * out. Creating and editing word corrections goes through managed dialogs: showDialog builds each
 * dialog once via onCreateDialog, and onPrepareDialog refills the edit dialog every time it opens.
 * Changes are written to the shared AutoCorrections instance, after which the word correction
 * adapter reloads its list.
 */
package com.cynevex.ui.autocorrect;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.cynevex.autocorrect.model.AutoCorrections;
import com.cynevex.autocorrect.model.InvalidInputException;
import com.cynevex.autocorrect.model.WordCorrection;
import com.cynevex.ime.R;
import com.cynevex.ui.views.viewpager.AbstractOnPageChangeListener;
import com.cynevex.ui.views.viewpager.SimplePagerAdapter;

import java.util.Arrays;
import java.util.List;

public class AutoCorrectionsSettingsActivity extends Activity {

	/**
	 * Bundle key that carries the tapped row position from the list click into onPrepareDialog.
	 */
	private static final String WORD_CORRECTION_EDIT_POSITION = "word_correction_edit_position";

	// position on the view pager
	private static final int SHORTCUTS_VIEW_POSITION = 0;
	/**
	 * These must match the order of views handed to SimplePagerAdapter in initAutocorrections:
	 * shortcuts first, word corrections second.
	 */
	private static final int WORD_CORRECTIONS_VIEW_POSITION = 1;
	
	/**
	 * The selected tab gets a light background with dark text and the other tab the reverse.
	 */
	private static final int LIGHT_GREY = Color.rgb(150, 150, 150);
	private static final int DARK_GREY = Color.rgb(100, 100, 100);

	private AutoCorrections autoCorrections;
	private ViewPager viewPager;
	private TextView shortcutsButton;
	private TextView wordcorrectionsButton;
	
	/**
	 * Kept in a field so fillWordCorrectionEditDialog can reach the target field of the reused
	 * edit dialog; it is set only when that dialog is built.
	 */
	private View editDialogContentView;
	private ListView shortcutsList;
	private ListView wordcorrectionsList;
	private WordCorrectionAdapter wordCorrectionAdapter;
	/**
	 * Row being edited, set in fillWordCorrectionEditDialog and read later by the save and delete
	 * listeners, so it always refers to the last prepared row.
	 */
	private int mPositionInEdition;
	
	public static void start(Context context) {
		Intent intent = new Intent(context, AutoCorrectionsSettingsActivity.class);
		context.startActivity(intent);
	}

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		initLayout();
	}

	/**
	 * Order matters: findViews must run first because initAutocorrections uses viewPager and
	 * styles the tab buttons through shortcutsSelected.
	 */
	private void initLayout() {
		setContentView(R.layout.autocorrections_settings);
		
		findViews();
		
		initAutocorrections();

		bindButtons();		
	}

	private void findViews() {
		viewPager = (ViewPager) findViewById(R.id.autocorrectionsPager);
		
		shortcutsButton = (TextView) findViewById(R.id.shortcutsButton);
		wordcorrectionsButton = (TextView) findViewById(R.id.wordcorrectionsButton);
	}
	
	private void bindButtons() {
		shortcutsButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showShortcuts();
			}
		});
		
		wordcorrectionsButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showWordCorrections();
			}
		});
	}

	private void initAutocorrections() {
		// Shared model instance; both adapters and the dialog listeners read and write it.
		autoCorrections = AutoCorrections.getInstance(this);
		
		// init the shortcuts view
		shortcutsList = (ListView) View.inflate(this, R.layout.shortcuts_list, null);
		final ShortcutAdapter shortcutAdapter = new ShortcutAdapter(this, autoCorrections);
		shortcutsList.setAdapter(shortcutAdapter);
		shortcutsList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(final AdapterView<?> adapterView, final View view,
						final int position, final long id) {
				
				// The tapped row view is passed along so the adapter can update that row's
				// checkbox directly.
				shortcutAdapter.toggleShortcut(view, position);
			}
		});
		shortcutsList.setFastScrollEnabled(true);

		// init the wordcorrections view
		ViewGroup wordCorrectionsLayout = (ViewGroup) View.inflate(this, R.layout.word_correction_list, null);
		wordCorrectionsLayout.findViewById(R.id.create_button).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View v) {
				// The dialog is managed, so it is built once in onCreateDialog and reused on later
				// clicks.
				showDialog(R.id.autocorrection_create_dialog);
			}
		});
		
		wordcorrectionsList = (ListView) wordCorrectionsLayout.findViewById(android.R.id.list);
		wordCorrectionAdapter = new WordCorrectionAdapter(this, autoCorrections);
		wordcorrectionsList.setAdapter(wordCorrectionAdapter);
		wordcorrectionsList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(final AdapterView<?> adapterView, final View view,
										final int position, final long id) {
				Bundle args = new Bundle();
				// onPrepareDialog receives this bundle, which is how the edit dialog learns which
				// row to show.
				args.putInt(WORD_CORRECTION_EDIT_POSITION, position);
				showDialog(R.id.autocorrection_edit_dialog, args);
			}
		});
		wordcorrectionsList.setFastScrollEnabled(true);
		
		// init the view pager
		List<View> listviews = Arrays.asList(shortcutsList, wordCorrectionsLayout);
		viewPager.setAdapter(new SimplePagerAdapter(listviews));
		// Runs when the page changes, whether by swipe or through the tab buttons calling
		// setCurrentItem.
		viewPager.setOnPageChangeListener(new AbstractOnPageChangeListener() {
			@Override
            public void onPageSelected(int position) {
				if (position == SHORTCUTS_VIEW_POSITION) {
					shortcutsSelected();
				} else {
					wordCorrectionsSelected();
				}
            }			
		});
		// The listener fires only on page changes, so the starting page, shortcuts at position 0,
		// is styled here.
		shortcutsSelected();
	}
	
	private void shortcutsSelected() {
		shortcutsButton.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
		wordcorrectionsButton.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
		shortcutsButton.setBackgroundColor(LIGHT_GREY);
		shortcutsButton.setTextColor(DARK_GREY);
		wordcorrectionsButton.setBackgroundColor(DARK_GREY);
		wordcorrectionsButton.setTextColor(LIGHT_GREY);
	}
	
	private void wordCorrectionsSelected() {
		shortcutsButton.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
		wordcorrectionsButton.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
		shortcutsButton.setBackgroundColor(DARK_GREY);
		shortcutsButton.setTextColor(LIGHT_GREY);
		wordcorrectionsButton.setBackgroundColor(LIGHT_GREY);
		wordcorrectionsButton.setTextColor(DARK_GREY);
	}
	
	private void showShortcuts() {
		// Tapping the tab of the page already shown does nothing.
		if (viewPager.getCurrentItem() != SHORTCUTS_VIEW_POSITION) {
			viewPager.setCurrentItem(SHORTCUTS_VIEW_POSITION);
		}
	}
	
	private void showWordCorrections() {
		if (viewPager.getCurrentItem() != WORD_CORRECTIONS_VIEW_POSITION) {
			viewPager.setCurrentItem(WORD_CORRECTIONS_VIEW_POSITION);
		}
	}
	
	@Override
	protected Dialog onCreateDialog(final int id, final Bundle args) {
		final Dialog dialog;
		
		switch (id) {
		case R.id.autocorrection_create_dialog:
			dialog = autocorrectionCreateDialog();
			break;
		case R.id.autocorrection_edit_dialog:
			dialog = autocorrectionEditDialog();
			break;
		default:
			dialog = null;
			break;
		}

		return dialog;
	}

	/**
	 * Because the dialog instance is reused, the fields are cleared after a successful add and on
	 * cancel, so old text does not reappear.
	 */
	private Dialog autocorrectionCreateDialog() {
		View contentView = View.inflate(this, R.layout.word_correction_create, null);
		final EditText source = (EditText) contentView.findViewById(R.id.source);
		final EditText target = (EditText) contentView.findViewById(R.id.target);

		DialogInterface.OnClickListener addClickListener = new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// If the model rejects the input, its message is shown as a toast and the early
				// return skips clearing and refreshing, so the typed text is kept for the next
				// opening.
				try {
					autoCorrections.createWordCorrection(source.getText().toString(),
							target.getText().toString());
				} catch (InvalidInputException e) {
					String message = e.getMessage();
					Toast.makeText(AutoCorrectionsSettingsActivity.this, message, Toast.LENGTH_SHORT)
							.show();

					return;
				}

				source.setText("");
				target.setText("");

				Toast.makeText(AutoCorrectionsSettingsActivity.this, R.string.word_correction_created,
						Toast.LENGTH_SHORT).show();

				dialog.dismiss();

				// Reloads the list so the new correction shows up.
				wordCorrectionAdapter.updateContent();
			}
		};
		
		// Runs on back press, since the dialog is cancelable, and also on the Cancel button, whose
		// handler calls cancel.
		DialogInterface.OnCancelListener cancelClickListener = new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				source.setText("");
				target.setText("");
			}
		};

		Dialog dialog = new AlertDialog.Builder(this)
				.setTitle(R.string.new_word_correction)
				.setView(contentView)
				.setCancelable(true)
				.setPositiveButton(R.string.add, addClickListener)
				.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
					public void onClick(final DialogInterface dialog, final int id) {
						dialog.cancel();
					}
				})
				.setOnCancelListener(cancelClickListener).create();

		return dialog;
	}

	/**
	 * Title and target text are left for onPrepareDialog to fill each time the dialog opens.
	 */
	private Dialog autocorrectionEditDialog() {
		editDialogContentView = View.inflate(this, R.layout.word_correction_edit, null);

		final EditText targetEditText = (EditText) editDialogContentView.findViewById(R.id.target);

		DialogInterface.OnClickListener saveClickListener = new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Looked up in the adapter's current list at the position stored by the last
				// prepare.
				WordCorrection wordCorrection = wordCorrectionAdapter.getItem(mPositionInEdition);
				String updatedTarget = targetEditText.getText().toString();
				try {
					autoCorrections.updateWordCorrectionTarget(wordCorrection, updatedTarget);
				} catch (InvalidInputException e) {
					String message = e.getMessage();
					Toast.makeText(AutoCorrectionsSettingsActivity.this, message, Toast.LENGTH_SHORT).show();

					return;
				}

				dialog.dismiss();

				wordCorrectionAdapter.updateContent();
			}
		};
		
		DialogInterface.OnClickListener deleteClickListener = new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				WordCorrection wordCorrection = wordCorrectionAdapter.getItem(mPositionInEdition);
				// The entry is removed from the model and then the list is reloaded below.
				autoCorrections.deleteWordCorrection(wordCorrection);

				dialog.dismiss();

				wordCorrectionAdapter.updateContent();
			}
		};
		
		Dialog dialog = new AlertDialog.Builder(this)
		.setTitle("TEMP TITLE")
		.setView(editDialogContentView)
		.setCancelable(true)
		.setPositiveButton(R.string.word_correction_save, saveClickListener)
		.setNeutralButton(R.string.word_correction_delete, deleteClickListener)
		.setNegativeButton(R.string.word_correction_cancel, new DialogInterface.OnClickListener() {
			public void onClick(final DialogInterface dialog, final int id) {
				dialog.cancel();
			}
		})
		.create();
		
		return dialog;
	}

	@Override
	protected void onPrepareDialog(int id, Dialog dialog, Bundle args) {
		super.onPrepareDialog(id, dialog, args);
		
		// Only the edit dialog needs per-opening content; args always holds the position here
		// because this dialog is opened only from the list click, which supplies it.
		if (id == R.id.autocorrection_edit_dialog) {
			fillWordCorrectionEditDialog((AlertDialog) dialog, args.getInt(WORD_CORRECTION_EDIT_POSITION));
		}
	}
	
	/**
	 * For example, tapping row 2 stores 2 in mPositionInEdition, sets the title to that row's
	 * source word and fills the field with its target, placing the cursor after the last
	 * character.
	 */
	private void fillWordCorrectionEditDialog(AlertDialog dialog, int position) {
		mPositionInEdition = position;
		
		WordCorrection wordCorrection = wordCorrectionAdapter.getItem(position);
		dialog.setTitle(wordCorrection.getSource());
		
		final EditText targetEditText = (EditText) editDialogContentView.findViewById(R.id.target);

		String targetText = wordCorrection.getTarget();
		targetEditText.setText(targetText);
		targetEditText.setSelection(targetText.length());
	}

}
