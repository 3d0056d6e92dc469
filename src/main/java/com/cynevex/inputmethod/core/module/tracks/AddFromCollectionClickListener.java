/*
 * Sends a click on any view it is set on to the dialog activity's openTrackList.
 */
package com.cynevex.inputmethod.core.module.tracks;

import android.view.View;

class AddFromCollectionClickListener implements View.OnClickListener {

	private final AddCynevexDialogActivity activity;

	AddFromCollectionClickListener(AddCynevexDialogActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View view) {
		activity.openTrackList();
	}
}
