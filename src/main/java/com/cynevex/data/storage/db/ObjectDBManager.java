/*
 * Base for classes that map one Java type to database rows and back. A subclass supplies
 * O2RMapping, which turns an object into ContentValues, and R2OMapping, which turns the current
 * cursor row into an object. R2OAllMappings runs raw SQL through the DBAdapter and collects the
 * mapped rows. The remaining helpers convert booleans to 0/1 ints, turn dates into epoch
 * milliseconds or null, and assemble SELECT text and image paths.
 */
package com.cynevex.data.storage.db;

import android.content.ContentValues;
import android.database.Cursor;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * This class provides specific DB Mapping Utilities
 * 
 */
public abstract class ObjectDBManager<T> {
  
  protected DBAdapter mDbAdapter;
  
  public ObjectDBManager(DBAdapter theDbAdapter) {
    this.mDbAdapter = theDbAdapter;
  }
  
  protected abstract ContentValues O2RMapping(T theObject);
  
  protected abstract T R2OMapping(Cursor theCurs);
  
  protected List<T> R2OAllMappings(String thesql, String[] theSelArg) {
    Cursor theCurs = this.mDbAdapter.selectRecordsFromDB(thesql, theSelArg);
    boolean tmpNext = false;
    List<T> tmpResult = new ArrayList<T>();
    T tmpObject = null;
    try {
      // isPointing only checks the position, so R2OMapping must move the cursor forward itself for
      // this loop to end. Rows it maps to null are left out of the result.
      for (tmpNext = theCurs.moveToFirst(); tmpNext; tmpNext = isPointing(theCurs)) {
        tmpObject = R2OMapping(theCurs);
        if (tmpObject != null) {
          tmpResult.add(tmpObject);
        }
      }
    } finally {
      theCurs.close(); // always close
    }
    return tmpResult;
  }
  
  protected boolean R2OBoolean(int theValue) {
    return theValue != 0;
  }
  
  protected final int O2RBoolean(boolean theBoolean) {
    return theBoolean ? 1 : 0;
  }
  
  protected final Long O2RDateTime(Date theDate) {
    return theDate == null ? null : theDate.getTime();
  }
  
  protected Date R2ODateTime(long theDateTime) {
    return new Date(theDateTime);
  }
  
  protected Date getDate(Cursor row, int columnIndex) {
    return row.isNull(columnIndex) ? null : new Date(row.getLong(columnIndex));
  }
  
  protected boolean getBoolean(Cursor row, int columnIndex) {
    return row.getInt(columnIndex) != 0;
  }
  
  protected String buildImageURL(long theImageId, String type) {
    // For type "image/png" and id 42 this gives "/img/42.png". A type with no slash gives indexOf
    // -1, so the whole type becomes the extension.
    String extension = type.substring(type.indexOf('/') + 1);
    String imageUrl = "/img/" + theImageId + "." + extension;
    return imageUrl;
  }
  
  protected boolean isPointing(Cursor theCurs) {
    // True only for positions 0 to count-1, so it is false before the first row and after the
    // last.
    return (theCurs.getPosition() < theCurs.getCount()) && (theCurs.getPosition() >= 0);
  }
  

  /**
   * Each clause is added only when it is non-null, and its text goes into the SQL unchanged. For
   * example ("*", "T", null, "id", 5) gives "SELECT * FROM T ORDER BY id LIMIT 5".
   */
  protected String buildSqlQuery(String theColumns, String theFrom, String theWhere, String theOrderBy, Integer theLimit) {
    String tmpResult = "SELECT " + theColumns + " FROM " + theFrom;
    
    if (theWhere != null) {
      tmpResult += " WHERE " + theWhere;
    }
    
    if (theOrderBy != null) {
      tmpResult += " ORDER BY " + theOrderBy;
    }
    
    if (theLimit != null) {
      tmpResult += " LIMIT " + theLimit;
    }
    
    return tmpResult;
  }
}
