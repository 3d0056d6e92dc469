package com.cynevex.inputmethod.core.module.tracks.edit;

/** Ends adding the set items the store held, as the install of a downloaded set ends. */
class InstallSelectedCallback extends InstallSetsCallback {

	/**
	 * Adds nothing to InstallSetsCallback; both end an install the same way.
	 */
	InstallSelectedCallback(ListSetSiinesActivity activity) {
		super(activity);
	}
}
