package com.cynevex.inputmethod.core.module.tracks;

import android.content.Intent;
import android.os.Bundle;

import com.cynevex.ime.R;

import com.cynevex.inputmethod.core.module.tracks.edit.EditCynevexActivity;
import com.cynevex.inputmethod.core.module.tracks.edit.ListTrackSiinesActivity;
import com.cynevex.inputmethod.core.utils.BaseActivity;

/**
 * Offers creating a new cynevex or adding one from the collection; either choice replaces this
 * activity.
 */
public class AddCynevexDialogActivity extends BaseActivity
{
	@Override protected void onCreate( final Bundle savedInstanceState )
	{
		super.onCreate( savedInstanceState );

		final Intent intent = getIntent();
		// Missing extras leave these null; they are passed on as they are.
		language = intent.getStringExtra( EXTRA_LANGUAGE );
		moduleCategory = intent.getStringExtra( EXTRA_MODULE_CATEGORY );
		trackCategory = intent.getStringExtra( EXTRA_TRACK_CATEGORY );

		setContentView( R.layout.cynevex_add_dialog );
		setTitle( R.string.cynevex_add_popup_title );
		findViewById( R.id.createNewCynevex ).setOnClickListener( new CreateCynevexClickListener( this ) );
		findViewById( R.id.addFromCollection ).setOnClickListener( new AddFromCollectionClickListener( this ) );
	}

	/**
	 * Finishing after the start keeps this dialog off the back stack.
	 */
	protected void openTrackList()
	{
		startActivity( ListTrackSiinesActivity.createIntent( this, trackCategory ) );
		finish();
	}

	protected void openEditCynevex()
	{
		startActivity( EditCynevexActivity.createIntent( this, moduleCategory, trackCategory, language ) );
		finish();
	}

	/**
	 * Must match the keys used by whoever builds the launching intent.
	 */
	private static final String EXTRA_LANGUAGE = "language";
	private static final String EXTRA_MODULE_CATEGORY = "moduleCategory";
	private static final String EXTRA_TRACK_CATEGORY = "trackCategory";

	private String language,
		moduleCategory,
		trackCategory;
}// com.cynevex.inputmethod.core.module.tracks.AddCynevexDialogActivity
