/*
 * Holds one log entry of device, user and action fields, and turns it into a CSV row and back.
 * writeCSVheaders writes the column names in the same order that toCSV writes values and fromCSV
 * reads them, so all three lists must change together. fromCSV picks the layout by field count: a
 * 21-column row includes uuid and orientation, and a row of any other length is read in the older
 * layout without them. The getters and setters are plain field accessors, and clone returns a
 * field-by-field copy.
 */
package com.cynevex.log;

import syrabex.io.CSVReader;
import syrabex.io.CSVWriter;

import java.io.IOException;

public class CynevexLogRecord
   implements Cloneable, ICynevexLogRecord
{
   // Device
   private String imei;
   private String uuid;
   private String androidVersion;
   private String phoneModel;
   private String cynevexVersion;
   private String cynevexEdition;
   // User
   private String userEmail;
   private String userName;
   private String userGender;
   private Integer userAge;
   private String userCountry;
   private String userStateCounty;
   private String userCity;
   // Action / Log entry
   private String application;
   private String orientation;
   private Integer inputType;
   private long timestamp;
   private Long sessionId;
   private String moduleId;
   private String event;
   private String extra;
   
   /**
    * Writes the header row once, before any records. Note that timestamp is the third column here,
    * not its place among the action fields, and toCSV and fromCSV keep that same position.
    */
   public static void writeCSVheaders( CSVWriter writer )
      throws IOException
   {
      writer.writeln(
         "imei",
         "uuid",
         "timestamp",
         "androidVersion",
         "phoneModel",
         "cynevexVersion",
         "cynevexEdition",
         "userEmail",
         "userName",
         "userGender",
         "userAge",
         "userCountry",
         "userStateCounty",
         "userCity",
         "application",
         "orientation",
         "inputType",
         "sessionId",
         "moduleId",
         "event",
         "extra" );
   }
   
   /**
    * Writes every field as one row, including uuid and orientation even when they are null, so
    * rows written here always have 21 columns and fromCSV reads them back in the version 2 layout.
    */
   @Override public void toCSV( CSVWriter writer )
      throws IOException
   {
      writer.writeln(
         imei,
         uuid,
         timestamp,
         androidVersion,
         phoneModel,
         cynevexVersion,
         cynevexEdition,
         userEmail,
         userName,
         userGender,
         userAge,
         userCountry,
         userStateCounty,
         userCity,
         application,
         orientation,
         inputType,
         sessionId,
         moduleId,
         event,
         extra );
   }
   
   /**
    * Returns null when the reader has no more rows, so a caller can loop until null. Any runtime
    * failure while reading the fields is rethrown as an IllegalArgumentException that carries the
    * whole row.
    */
   public static CynevexLogRecord fromCSV( CSVReader reader )
      throws IOException, IllegalArgumentException
   {
      final CSVReader.Field[] f;
      final CynevexLogRecord r;
      
      f = reader.readln();
      
      if( f == null ) {
         r = null;
      } else {
         int versionNumber;
         
         // 21 fields: format with uuid and orientation; otherwise the older format
         if( f.length == 21 ) {
            versionNumber = 2;
         } else {
            versionNumber = 1;
         }

         try {
            // Cursor into the row, advanced once per field read. In version 1 the uuid and
            // orientation steps are skipped without advancing it, so every later field is read one
            // or two positions earlier.
            int i = 0;
            
            r = new CynevexLogRecord();
            
            // Device
            r.imei = f[i++].getString();
            if( versionNumber == 2 ) {
               r.uuid = f[i++].getString();
            }
            r.timestamp = f[i++].getLong();
            r.androidVersion = f[i++].getString();
            r.phoneModel = f[i++].getString();
            r.cynevexVersion = f[i++].getString();
            r.cynevexEdition = f[i++].getString();
            // User
            r.userEmail = f[i++].getString();
            r.userName = f[i++].getString();
            r.userGender = f[i++].getString();
            r.userAge = f[i++].getInteger();
            r.userCountry = f[i++].getString();
            r.userStateCounty = f[i++].getString();
            r.userCity = f[i++].getString();
            // Action / Log entry
            r.application = f[i++].getString();
            if( versionNumber == 2 ) {
               r.orientation = f[i++].getString();
            }
            r.inputType = f[i++].getInteger();
            r.sessionId = f[i++].getLong();
            r.moduleId = f[i++].getString();
            r.event = f[i++].getString();
            r.extra = f[i++].getString();
         } catch( RuntimeException e ) {
            // Encapsulate RuntimeExceptions like NumberFormatExceptions
            final StringBuilder sb = new StringBuilder();
            char separator;
            
            sb.append( "Could not parse CynevexLogRecord: " );
            separator = '[';
            // Builds a message such as "Could not parse CynevexLogRecord: [a,b,c]" from each raw
            // field. The original exception is kept as the cause.
            for( CSVReader.Field fi : f ) {
               sb.append( separator );
               sb.append( fi.toString() );
               separator = ',';
            }
            sb.append( ']' );
            
            throw new IllegalArgumentException( sb.toString(), e );
         }
      }
      
      return r;
   }

   /**
    * Leaves every object field null and timestamp at 0 until fromCSV or the setters fill them in.
    */
   public CynevexLogRecord() {}

   @Override public String getImei() { return imei; }

   @Override public String getUUID() { return uuid; }

   @Override public String getAndroidVersion() { return androidVersion; }
   
   @Override public String getPhoneModel() { return phoneModel; }
   
   @Override public String getCynevexVersion() { return cynevexVersion; }
   
   @Override public String getCynevexEdition() { return cynevexEdition; }
   
   @Override public String getUserEmail() { return userEmail; }
   
   @Override public String getUserName() { return userName; }
   
   @Override public String getUserGender () { return userGender; }
   
   @Override public Integer getUserAge() { return userAge; }
   
   @Override public String getUserCountry () { return userCountry; }
   
   @Override public String getUserStateCounty () { return userStateCounty; }
   
   @Override public String getUserCity () { return userCity; }
   
   @Override public String getApplication() { return application; }
   
   @Override public String getOrientation() { return orientation; }
   
   @Override public Integer getInputType() { return inputType; }
   
   @Override public long getTimestamp() { return timestamp; }
   
   @Override public Long getSessionId() { return sessionId; }
   
   @Override public String getModuleId() { return moduleId; }
   
   @Override public String getEvent() { return event; }
   
   @Override public String getExtra() { return extra; }

   @Override public void setImei(String imei) { this.imei = imei; }

   @Override public void setUUID(String uuid) { this.uuid = uuid; }

   @Override public void setAndroidVersion(String androidVersion)
   { this.androidVersion = androidVersion; }
   
   @Override public void setPhoneModel(String phoneModel)
   { this.phoneModel = phoneModel; }
   
   @Override public void setCynevexVersion(String cynevexVersion)
   { this.cynevexVersion = cynevexVersion; }
   
   @Override public void setCynevexEdition(String cynevexEdition)
   { this.cynevexEdition = cynevexEdition; }
   
   @Override public void setUserEmail(String email) { userEmail = email; }

   @Override public void setUserName(String name) { userName = name; }

   @Override public void setUserGender (String gender) { userGender = gender; }
   
   @Override public void setUserAge (Integer age) { userAge = age; }
   
   @Override public void setUserCountry (String country) { userCountry = country; }
   
   @Override public void setUserStateCounty (String stateCounty) { userStateCounty = stateCounty; }
   
   @Override public void setUserCity (String city) { userCity = city; }
   
   @Override public void setApplication(String application) { this.application = application; }

   @Override public void setOrientation(String orientation) { this.orientation = orientation; }

   @Override public void setInputType(Integer editorInfo) { inputType = editorInfo; }

   @Override public void setTimestamp(long timestamp) { this.timestamp = timestamp; }
   
   @Override public void setSessionId(Long sessionId) { this.sessionId = sessionId; }
   
   @Override public void setModuleId(String moduleId) { this.moduleId = moduleId; }

   @Override public void setEvent(String event) { this.event = event; }
   
   @Override public void setExtra(String extra) { this.extra = extra; }

   /**
    * Stores the enum's string form, so getEvent returns text whichever setter was used. The
    * argument must not be null, because toString is called on it.
    */
   @Override public void setEvent( EventType event )
   { this.event = event.toString(); }
   
   /**
    * Object.clone copies each field's reference. Every field is a String, a boxed number or a
    * long, so the copy and the original share those values, and setting a field on one does not
    * change the other.
    */
   @Override public CynevexLogRecord clone()
   throws CloneNotSupportedException
   {
      return (CynevexLogRecord)super.clone();
   }
}
