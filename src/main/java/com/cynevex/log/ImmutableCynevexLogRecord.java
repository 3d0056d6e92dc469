/*
 * Read-only view of a log record. The constructor keeps what clone() returns for the given
 * CynevexLogRecord. Every getter, plus equals, hashCode, toCSV and toString, forwards to that
 * clone. Every setter throws UnsupportedOperationException, so no field can be changed through
 * this interface.
 */
package com.cynevex.log;

import syrabex.io.CSVWriter;

import java.io.IOException;

public class ImmutableCynevexLogRecord implements ICynevexLogRecord {
	
	/**
	 * Holds the result of logRecord.clone(), not the argument itself.
	 */
	private final CynevexLogRecord mLogRecord;
	
	/**
	 * A null argument throws NullPointerException at the clone call. If clone throws
	 * CloneNotSupportedException, it is caught and mLogRecord ends up null, so the forwarding
	 * methods then throw NullPointerException.
	 */
	public ImmutableCynevexLogRecord(CynevexLogRecord logRecord){
		CynevexLogRecord logRecordClone = null;
		try {
			logRecordClone = logRecord.clone();
		} catch (CloneNotSupportedException e) {
			
		}
		mLogRecord = logRecordClone;
	}
	
 
	/**
	 * Getters hold no logic: each forwards one call to mLogRecord and returns its result
	 * unchanged, null included.
	 */
	@Override
	public String getImei() {
		return mLogRecord.getImei();
	}

	@Override
	public String getUUID() {
		return mLogRecord.getUUID();
	}

	@Override
	public String getPhoneModel() {
		return mLogRecord.getPhoneModel();
	}

	@Override
	public String getCynevexVersion() {
		return mLogRecord.getCynevexVersion();
	}

	@Override
	public String getCynevexEdition() {
		return mLogRecord.getCynevexEdition();
	}

	@Override
	public String getUserEmail() {
		return mLogRecord.getUserEmail();
	}

	@Override
	public String getUserName() {
		return mLogRecord.getUserName();
	}

	@Override
	public String getUserGender() {
		return mLogRecord.getUserGender();
	}

	@Override
	public Integer getUserAge() {
		return mLogRecord.getUserAge();
	}

	@Override
	public String getUserCountry() {
		return mLogRecord.getUserCountry();
	}

	@Override
	public String getUserStateCounty() {
		return mLogRecord.getUserStateCounty();
	}

	@Override
	public String getUserCity() {
		return mLogRecord.getUserCity();
	}

	/* (non-Javadoc)
	 * @see com.cynevex.log.ICynevexLogRecord#getOrientation()
	 */
	@Override
	public String getOrientation() {
		return mLogRecord.getOrientation();
	}

	/* (non-Javadoc)
	 * @see com.cynevex.log.ICynevexLogRecord#getInputType()
	 */
	@Override
	public Integer getInputType() {
		return mLogRecord.getInputType();
	}

	/* (non-Javadoc)
	 * @see com.cynevex.log.ICynevexLogRecord#getTimestamp()
	 */
	@Override
	public long getTimestamp() {
		return mLogRecord.getTimestamp();
	}

	/* (non-Javadoc)
	 * @see com.cynevex.log.ICynevexLogRecord#getSessionId()
	 */
	@Override
	public Long getSessionId() {
		return mLogRecord.getSessionId();
	}

	/* (non-Javadoc)
	 * @see com.cynevex.log.ICynevexLogRecord#getModuleId()
	 */
	@Override
	public String getModuleId() {
		return mLogRecord.getModuleId();
	}

	@Override
	public boolean equals(Object o) {
		// Equality is whatever the wrapped record's equals says about o; this wrapper adds no
		// checks of its own.
		return mLogRecord.equals(o);
	}

	/* (non-Javadoc)
	 * @see com.cynevex.log.ICynevexLogRecord#getEvent()
	 */
	@Override
	public String getEvent() {
		return mLogRecord.getEvent();
	}

	/* (non-Javadoc)
	 * @see com.cynevex.log.ICynevexLogRecord#getAndroidVersion()
	 */
	@Override
	public String getAndroidVersion() {
		return mLogRecord.getAndroidVersion();
	}

	/* (non-Javadoc)
	 * @see com.cynevex.log.ICynevexLogRecord#getApplication()
	 */
	@Override
	public String getApplication() {
		return mLogRecord.getApplication();
	}

	/* (non-Javadoc)
	 * @see com.cynevex.log.ICynevexLogRecord#getExtra()
	 */
	@Override
	public String getExtra() {
		return mLogRecord.getExtra();
	}

	@Override
	public int hashCode() {
		// Hash comes from the wrapped record, matching the equals above.
		return mLogRecord.hashCode();
	}

	@Override
	public void toCSV(CSVWriter csvWriter) throws IOException{
		// CSV output is exactly that of the wrapped record, and its IOException passes through.
		mLogRecord.toCSV(csvWriter);
	}
	
	@Override
	public String toString() {
		// The text is the wrapped record's, so a wrapper and its record print the same.
		return mLogRecord.toString();
	}
	
	/**
	 * From here on each setter throws UnsupportedOperationException. To change a value, set it on
	 * a CynevexLogRecord and wrap that record again.
	 */
	@Override
	public void setImei(String imei){
		throw new UnsupportedOperationException();
	}
	
	@Override
	public void setUUID(String uuid){
		throw new UnsupportedOperationException();
	}
	
	@Override
	public void setAndroidVersion(String androidVersion){
		throw new UnsupportedOperationException();
	}
	
	@Override
	public void setPhoneModel(String phoneModel){
		throw new UnsupportedOperationException();
	}
	
	@Override
	public void setCynevexVersion(String cynevexVersion){
		throw new UnsupportedOperationException();
	}
	
	@Override
	public void setCynevexEdition(String cynevexEdition){
		throw new UnsupportedOperationException();
	}
	
	@Override
	public void setUserEmail(String email){
		throw new UnsupportedOperationException();
	}
	
	@Override
	public void setUserName(String name){
		throw new UnsupportedOperationException();
	}
	
	@Override
	public void setUserGender(String gender){
		throw new UnsupportedOperationException();
	}
	
	@Override
	public void setUserAge(Integer age){
		throw new UnsupportedOperationException();
	}
	
	@Override
	public void setUserCountry(String country){
		throw new UnsupportedOperationException();
	}
	
	@Override
	public void setUserStateCounty(String stateCounty){
		throw new UnsupportedOperationException();
	}
	
	@Override
	public void setUserCity(String city){
		throw new UnsupportedOperationException();
	}
	
	@Override
	public void setApplication(String application){
		throw new UnsupportedOperationException();
	}
	
	@Override
	public void setOrientation(String orientation){
		throw new UnsupportedOperationException();
	}
	
	@Override
	public void setInputType(Integer editorInfo){
		throw new UnsupportedOperationException();
	}
	
	@Override
	public void setTimestamp(long timestamp){
		throw new UnsupportedOperationException();
	}
	
	@Override
	public void setSessionId(Long sessionId){
		throw new UnsupportedOperationException();
	}
	
	@Override
	public void setModuleId(String moduleId){
		throw new UnsupportedOperationException();
	}
	
	@Override
	public void setEvent(String event){
		throw new UnsupportedOperationException();
	}
	
	@Override
	public void setExtra(String extra){
		throw new UnsupportedOperationException();
	}
	
	/**
	 * Both setEvent overloads refuse, whether given a String or an EventType.
	 */
	@Override
	public void setEvent(EventType event){
		throw new UnsupportedOperationException();
	}
}
