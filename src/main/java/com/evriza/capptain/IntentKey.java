package com.evriza.capptain;

import android.content.Intent;

/**
 * An intent as a key: equal to another when the intents match (Intent.filterEquals).
 */
final class IntentKey {

	private final Intent intent;

	IntentKey(Intent intent) {
		this.intent = intent;
	}

	@Override
	public boolean equals(Object o) {
		// Compares action, data, type, class and categories; extras are not compared.
		return o instanceof IntentKey && intent.filterEquals(((IntentKey) o).intent);
	}

	@Override
	public int hashCode() {
		// Matches equals, so intents that filterEquals share a hash.
		return intent.filterHashCode();
	}
}
