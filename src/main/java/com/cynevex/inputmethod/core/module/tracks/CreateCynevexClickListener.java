/*
 * Sends a click on any view it is set on to the dialog activity's openEditCynevex.
 */
package com.cynevex.inputmethod.core.module.tracks;

import android.view.View;

class CreateCynevexClickListener implements View.OnClickListener {

	private final AddCynevexDialogActivity activity;

	CreateCynevexClickListener(AddCynevexDialogActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View view) {
		activity.openEditCynevex();
	}
}
