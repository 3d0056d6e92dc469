/*
 * Sends any click on the view it is set on to the set activity's buyOrDownload.
 */
package com.cynevex.inputmethod.core.module.tracks.edit;

import android.view.View;

class BuyClickListener implements View.OnClickListener {

	private final ListSetSiinesActivity activity;

	BuyClickListener(ListSetSiinesActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View view) {
		activity.buyOrDownload();
	}
}
