/*
 * Reads the language, module category and track category from the launching intent, then wires the
 * two dialog buttons to listeners built with this activity. The two protected methods start either
 * the track list for the track category or the item editor. Each of them finishes this activity
 * right after starting the next one.
 */
package com.cynevex.inputmethod.core.module.tracks;

import android.content.Intent;
import android.os.Bundle;

import com.cynevex.cynevex.Cynevex;
import com.cynevex.data.storage.ObjectStore;
import com.cynevex.ime.R;
import com.cynevex.track.Track;
import com.cynevex.ui.activities.CynevexEditorActivity;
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
		language = intent.getStringExtra( EXTRA_LANGUAGE );
		moduleCategory = intent.getStringExtra( EXTRA_MODULE_CATEGORY );
		trackCategory = intent.getStringExtra( EXTRA_TRACK_CATEGORY );

		setContentView( R.layout.cynevex_add_dialog );
		setTitle( R.string.cynevex_add_popup_title );
		findViewById( R.id.createNewCynevex ).setOnClickListener( new CreateCynevexClickListener( this ) );
		findViewById( R.id.addFromCollection ).setOnClickListener( new AddFromCollectionClickListener( this ) );
	}

	protected void openTrackList()
	{
		startActivity( ListTrackSiinesActivity.createIntent( this, trackCategory ) );
		finish();
	}

	/**
	 * The item editor adds the new cynevex at the end of the module's first track, under the track
	 * category; it keeps the user's language.
	 */
	protected void openEditCynevex()
	{
		// The module's first track supplies the domain, kind and type of the new item, so the
		// module category needs at least one track.
		final Track track = ObjectStore.getInstance( this ).getTracks( moduleCategory ).get( 0 );
		final Cynevex baseCynevex = new Cynevex();
		baseCynevex.setCategory( trackCategory );
		baseCynevex.setDomain( track.getDomain() );
		baseCynevex.setKind( track.getKind() );
		baseCynevex.setType( track.getType() );
		baseCynevex.setEditable( true );
		startActivity( CynevexEditorActivity.buildIntent( this, 0, track.getName(), moduleCategory,
			track.getSiines().size(), baseCynevex, null ) );
		finish();
	}

	/**
	 * Keys the launching intent must use for its extras; a missing extra leaves the matching field
	 * null.
	 */
	private static final String EXTRA_LANGUAGE = "language";
	private static final String EXTRA_MODULE_CATEGORY = "moduleCategory";
	private static final String EXTRA_TRACK_CATEGORY = "trackCategory";

	private String language,
		moduleCategory,
		trackCategory;
}// com.cynevex.inputmethod.core.module.tracks.AddCynevexDialogActivity
