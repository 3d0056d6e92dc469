/*
 * Stores the tutorial's first name, last name and nickname in a private SharedPreferences file.
 * This lets the name screen and nickname screen share values and keep them across restarts.
 */
package com.cynevex.ui.autoedit;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.Pair;

public class TutorialStateHolder {
	private static final String FIRST_NAME = "firstName";
	private static final String LAST_NAME = "lastName";
	private static final String NICKNAME = "nickname";
	private static final String PREF_NAME = "TutorialStateHolder";

	private final SharedPreferences prefs;

	public TutorialStateHolder(Activity activity) {
		this.prefs = activity
				.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
	}

	public void setUserName(String firstName, String lastName) {
		// commit() writes at once, so a screen started right after this call reads the new values.
		prefs.edit().putString(FIRST_NAME, firstName)
				.putString(LAST_NAME, lastName).commit();
	}

	public Pair<String, String> getUserName() {
		// Both getters return "" for a missing key, so on the first run the fields start empty.
		String firstName = prefs.getString(FIRST_NAME, "");
		String lastName = prefs.getString(LAST_NAME, "");
		return Pair.create(firstName, lastName);
	}

	public void setNickname(String nickname) {
		prefs.edit().putString(NICKNAME, nickname).commit();
	}

	public String getNickname() {
		return prefs.getString(NICKNAME, "");
	}

}
