/*
 * Wraps the private "Cynevex" SharedPreferences file with typed getters and setters, one pair of
 * methods per key constant. Getters read straight from the SharedPreferences object and fall back
 * to a fixed default when a key is absent. Setters share one Editor created in the constructor,
 * and each setter commits right after its single put. A value must be read with the same type it
 * was written with, which is why the port uses putLong and getLong.
 */
package com.cynevex.data;

import android.content.Context;
import android.content.SharedPreferences;

import com.cynevex.ime.Config;

import java.util.Date;

public final class SharedPreferencesManager {
	/**
	 * The preferences file name, opened with MODE_PRIVATE in the constructor.
	 */
	private static final String PREFERENCES_KEY = "Cynevex";

	public final static String PREF_USER_GENDER = "prefUserGender";
	public final static String PREF_USER_NAME = "prefUserName";
	public final static String PREF_USER_AGE = "prefUserAge";
	public final static String PREF_USER_COUNTRY = "prefUserCountry";
	public final static String PREF_USER_STATE = "prefUserState";
	public final static String PREF_USER_CITY = "prefUserCity";
	/**
	 * Holds the account name written by setCynevexAccountName; SecureCookieGenerator reads it to
	 * choose the account to authenticate.
	 */
	public final static String PREF_KEY_SIINEACCOUNT = "prefCynevexAccount";
	public final static String PREF_KEY_SPACEBAR = "prefSpacebarShortcut";
	public final static String PREF_KEY_COMPLETIONBAR = "prefCompletionBar";
	public final static String PREF_KEY_WORDCORRECT = "prefWordCorrect";
	public final static String PREF_KEY_LOCAL = "prefLocal";
	public final static String PREF_KEY_SERVER_NAME = "prefServerName";
	/**
	 * Written with putLong and read with getLong, then narrowed to int by getServerHttpPort.
	 */
	public final static String PREF_KEY_SERVER_PORT = "prefServerPort";
	/**
	 * Holds a time in seconds; the getter multiplies it by 1000 to build a Date.
	 */
	public final static String PREF_KEY_LASTAUTH = "prefLastAuth";
	public final static String PREF_KEY_LASTTIMESTAMP = "prefLastTimestamp";
	public static final String PREF_IMEI = "prefImei";
	/**
	 * Unlike the two keys above, holds milliseconds, exactly as setLastLogSent writes them.
	 */
	public static final String PREF_LAST_LOG_SENT_TIMESTAMP = "prefLastLogSentTimestamp";
	public static final String PREF_APP_LIFECYCLE = "appLifecycleState";
	public static final String PREF_REGISTRATION_TRIED = "registrationTried";
	public static final String PREF_HAPTIC_FEEDBACK = "prefHapticFeedback";
	public static final String PREF_INSTALL_UUID = "prefInstallUUID";

	private SharedPreferences mSharedPreferences;

	/**
	 * Created once and reused by every setter; each put is followed by commit, which writes
	 * synchronously on the calling thread.
	 */
	private SharedPreferences.Editor mSharedPreferencesEditor;

	public SharedPreferencesManager(Context context) {
		mSharedPreferences = context.getSharedPreferences(PREFERENCES_KEY,
				Context.MODE_PRIVATE);
		mSharedPreferencesEditor = mSharedPreferences.edit();
	}

	public SharedPreferences getSharedPreferences() {
		return mSharedPreferences;
	}

	/**
	 * Haptic feedback defaults to off, while the three switches below default to on when never
	 * set.
	 */
	public final boolean isHapticFeedbackEnabled() {
		return mSharedPreferences.getBoolean(PREF_HAPTIC_FEEDBACK, false);
	}

	public final boolean isSuggestionBarEnabled() {
		return mSharedPreferences.getBoolean(PREF_KEY_COMPLETIONBAR, true);
	}

	public final boolean isWordCorrectionEnabled() {
		return mSharedPreferences.getBoolean(PREF_KEY_WORDCORRECT, true);
	}

	public final boolean isSpacebarEnabled() {
		return mSharedPreferences.getBoolean(PREF_KEY_SPACEBAR, true);
	}

	/**
	 * When never set, falls back to Config.DEVELOPING, so the default follows that build constant.
	 */
	public final boolean isLocal() {
		return mSharedPreferences.getBoolean(PREF_KEY_LOCAL, Config.DEVELOPING);
	}

	public final boolean wasRegistrationTried() {
		return mSharedPreferences.getBoolean(PREF_REGISTRATION_TRIED, false);
	}

	/**
	 * The stored value is seconds. For example, 1500 becomes new Date(1500000). When the key is
	 * absent, 0 gives the Date at the epoch origin.
	 */
	public final Date getLastTimestamp() {
		return new Date(mSharedPreferences.getLong(PREF_KEY_LASTTIMESTAMP, 0) * 1000);
	}

	/**
	 * The stored value is already in milliseconds and is used unscaled, matching date.getTime() in
	 * setLastLogSent.
	 */
	public final Date getLastLogSent() {
		return new Date(mSharedPreferences.getLong(PREF_LAST_LOG_SENT_TIMESTAMP, 0));
	}

	/**
	 * Same seconds-to-milliseconds scaling as getLastTimestamp, with the epoch origin as the
	 * default.
	 */
	public final Date getLastAuthentication() {
		return new Date(mSharedPreferences.getLong(PREF_KEY_LASTAUTH, 0) * 1000);
	}

	/**
	 * Returns 0 when no state has been stored.
	 */
	public final int getAppLifecycleState() {
		return mSharedPreferences.getInt(PREF_APP_LIFECYCLE, 0);
	}

	public final void setCynevexAccountName(String theAccountName) {
		mSharedPreferencesEditor.putString(PREF_KEY_SIINEACCOUNT,
				theAccountName);
		mSharedPreferencesEditor.commit();
	}

	/**
	 * Returns null when no account has been saved; SecureCookieGenerator treats null or empty as
	 * not registered.
	 */
	public final String getCynevexAccountName() {
		return mSharedPreferences.getString(PREF_KEY_SIINEACCOUNT, null);
	}

	/**
	 * The int default is widened to long for getLong, and the stored long is cast back to int. A
	 * port written by setServerHttpPort always fits, since it came from an int.
	 */
	public final int getServerHttpPort() {
		int defaultValue = Config.DEFAULT_SERVER_HTTP_PORT;
		return (int) mSharedPreferences.getLong(PREF_KEY_SERVER_PORT,
				defaultValue);
	}

	public final String getServerName() {
		return mSharedPreferences.getString(PREF_KEY_SERVER_NAME,
				Config.DEFAULT_SERVER_NAME);
	}

	/**
	 * The user profile getters return null for absent strings and 0 for an absent age.
	 */
	public final String getUserGender() {
		return mSharedPreferences.getString(PREF_USER_GENDER, null);
	}

	public final String getUserName() {
		return mSharedPreferences.getString(PREF_USER_NAME, null);
	}

	public final int getUserAge() {
		return mSharedPreferences.getInt(PREF_USER_AGE, 0);
	}

	public final String getUserCountry() {
		return mSharedPreferences.getString(PREF_USER_COUNTRY, null);
	}

	public final String getUserState() {
		return mSharedPreferences.getString(PREF_USER_STATE, null);
	}

	public final String getUserCity() {
		return mSharedPreferences.getString(PREF_USER_CITY, null);
	}

	public final String getImei() {

		return mSharedPreferences.getString(PREF_IMEI, null);
	}

	public final String getInstallUUID() {
		return mSharedPreferences.getString(PREF_INSTALL_UUID, null);
	}

	public final void setHapticFeedbackEnabled(boolean b) {
		mSharedPreferencesEditor.putBoolean(PREF_HAPTIC_FEEDBACK, b);
		mSharedPreferencesEditor.commit();
	}

	public final void setCompletionBarEnabled(boolean b) {
		mSharedPreferencesEditor.putBoolean(PREF_KEY_COMPLETIONBAR, b);
		mSharedPreferencesEditor.commit();
	}

	public final void setWordCorrectEnabled(boolean b) {
		mSharedPreferencesEditor.putBoolean(PREF_KEY_WORDCORRECT, b);
		mSharedPreferencesEditor.commit();
	}

	public void setServerName(String mServerHost) {
		mSharedPreferencesEditor.putString(PREF_KEY_SERVER_NAME, mServerHost);
		mSharedPreferencesEditor.commit();
	}

	public void setServerHttpPort(int mServerHttpPort) {
		mSharedPreferencesEditor.putLong(PREF_KEY_SERVER_PORT, mServerHttpPort);
		mSharedPreferencesEditor.commit();
	}

	public void setLocal(boolean local) {
		mSharedPreferencesEditor.putBoolean(PREF_KEY_LOCAL, local);
		mSharedPreferencesEditor.commit();
	}

	/**
	 * Stores milliseconds via getTime; a null date throws before anything is put.
	 */
	public void setLastLogSent(Date date) {
		mSharedPreferencesEditor.putLong(PREF_LAST_LOG_SENT_TIMESTAMP,
				date.getTime());
		mSharedPreferencesEditor.commit();
	}

	public void setAppLifecycleState(int state) {
		mSharedPreferencesEditor.putInt(PREF_APP_LIFECYCLE, state);
		mSharedPreferencesEditor.commit();
	}

	public void setUserGender(String gender) {
		mSharedPreferencesEditor.putString(PREF_USER_GENDER, gender);
		mSharedPreferencesEditor.commit();
	}

	public void setUserName(String name) {
		mSharedPreferencesEditor.putString(PREF_USER_NAME, name);
		mSharedPreferencesEditor.commit();
	}

	public void setUserAge(int age) {
		mSharedPreferencesEditor.putInt(PREF_USER_AGE, age);
		mSharedPreferencesEditor.commit();
	}

	public void setUserCountry(String country) {
		mSharedPreferencesEditor.putString(PREF_USER_COUNTRY, country);
		mSharedPreferencesEditor.commit();
	}

	public void setUserState(String state) {
		mSharedPreferencesEditor.putString(PREF_USER_STATE, state);
		mSharedPreferencesEditor.commit();
	}

	public void setUserCity(String city) {
		mSharedPreferencesEditor.putString(PREF_USER_CITY, city);
		mSharedPreferencesEditor.commit();
	}

	public void setImei(String imei) {
		mSharedPreferencesEditor.putString(PREF_IMEI, imei);
		mSharedPreferencesEditor.commit();
	}

	public void setInstallUUID(String uuid) {
		mSharedPreferencesEditor.putString(PREF_INSTALL_UUID, uuid);
		mSharedPreferencesEditor.commit();
	}

	public void setRegistrationTried(boolean registrationTried) {
		mSharedPreferencesEditor.putBoolean(PREF_REGISTRATION_TRIED,
				registrationTried);
		mSharedPreferencesEditor.commit();
	}
}
