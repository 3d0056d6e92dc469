/*
 * Defines a log record with getters and setters for device, app version, user, editor context and
 * event fields, plus writing the record as CSV. Many EventType names match the event strings
 * EventLoggingFacility sends.
 */
package com.cynevex.log;

import syrabex.io.CSVWriter;

import java.io.IOException;

public interface ICynevexLogRecord {

	/**
	 * Event kinds; setEvent also has a String overload for names outside this enum.
	 */
	public enum EventType
	{
		INSTALLED, ENABLED, SELECTED, UNSELECTED, DISABLED, UNINSTALLED, 
		SESSION_STARTED, SESSION_ENDED,
		NAVIGATION, PUNCTUATION_POPUP, CYNEVEX_USED, 
		AUTO_COMPLETE, SYNTAX, LANDSCAPE, 
		CYNEVEX_CREATED, CYNEVEX_EDITED, CYNEVEX_DELETED, CYNEVEX_ADOPTED, 
		REGISTERED, EXCEPTION,
		ACTIVITY_RESUMED, ACTIVITY_PAUSED, TUTORIAL_MISTAKE,
		UPDATE_CYNEVEX_EMAIL_YES, UPDATE_CYNEVEX_EMAIL_NO, 
		TUTORIAL_CLICK_INSTRUCTIONS_MISTAKE, TUTORIAL_SKIP_STEP, 
		SHOW_HELP
	}

	/**
	 * Writes this record through the given CSVWriter; write failures propagate as IOException.
	 */
	void toCSV(CSVWriter csvWriter)	throws IOException;
	
	public abstract String getImei();

	public abstract String getUUID();

	public abstract String getPhoneModel();

	public abstract String getCynevexVersion();

	public abstract String getCynevexEdition();

	public abstract String getUserEmail();

	public abstract String getUserName();

	public abstract String getUserGender();

	public abstract Integer getUserAge();

	public abstract String getUserCountry();

	public abstract String getUserStateCounty();

	public abstract String getUserCity();

	public abstract String getOrientation();

	public abstract Integer getInputType();

	/**
	 * The timestamp is a primitive long, while age, input type and session id are boxed and so can
	 * be null.
	 */
	public abstract long getTimestamp();

	public abstract Long getSessionId();

	public abstract String getModuleId();

	public abstract String getEvent();

	public abstract String getAndroidVersion();

	public abstract String getApplication();

	public abstract String getExtra();

	void setTimestamp(long timestamp);
	
	void setEvent(EventType event);
	
	void setImei(String imei);
	
	void setUUID(String uuid);
	
	void setAndroidVersion(String androidVersion);
	
	void setPhoneModel(String phoneModel);
	
	void setCynevexVersion(String cynevexVersion);
	
	void setCynevexEdition(String cynevexEdition);
	
	void setUserEmail(String email);
	
	void setUserName(String name);
	
	void setUserGender(String gender);
	
	void setUserAge(Integer age);
	
	void setUserCountry(String country);
	
	void setUserStateCounty(String stateCounty);
	
	void setUserCity(String city);
	
	void setApplication(String application);
	
	void setOrientation(String orientation);
	
	/**
	 * Despite the parameter name, this takes the numeric input type that getInputType returns.
	 */
	void setInputType(Integer editorInfo);
	
	void setSessionId(Long sessionId);
	
	void setModuleId(String moduleId);
	
	void setEvent(String event);
	
	void setExtra(String extra);
		


}
