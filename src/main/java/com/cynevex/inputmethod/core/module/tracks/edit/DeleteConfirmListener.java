/*
 * Dialog listener that deletes the list row at the position captured at construction. It does not
 * check which button was pressed, so it belongs on the confirming button only.
 */
package com.cynevex.inputmethod.core.module.tracks.edit;

import android.content.DialogInterface;

class DeleteConfirmListener implements DialogInterface.OnClickListener {

	private final ListTrackSiinesActivity activity;
	private final int position;

	DeleteConfirmListener(ListTrackSiinesActivity activity, int position) {
		this.activity = activity;
		this.position = position;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		activity.deleteItem(position);
	}
}
