/*
 * Keeps objects in an in-memory map keyed by a keywords and locale pair, and returns them only
 * while they are younger than the time-to-live. put wraps the object in an Entry stamped with the
 * current time and stores it under a Query key. get builds an equal Query, drops an entry whose
 * age has reached the limit, and returns the stored object or null. Query's equals and hashCode
 * let two keys built from the same strings find the same entry.
 */
package com.cynevex.data.storage.cache;

import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class BasicMemCache implements IMemCache {
  
  /**
   * Milliseconds an entry stays valid: 1000 * 60 * 60 * 3 = 10,800,000, which is three hours.
   */
  private static long CACHE_TTL = 1000 * 60 * 60 * 3;
  
  /** The elements of the cache */
  protected Map<Query, Entry> mCache = new HashMap<Query, Entry>();
  
  @Override
  public Object get(String keywords, String locale) {
    Query theQuery = new Query(keywords, locale);
    // An entry stored at time t counts as expired from exactly t + CACHE_TTL onward, so it is
    // removed at that point.
    if (mCache.containsKey(theQuery) && (mCache.get(theQuery).timestamp + CACHE_TTL <= new Date().getTime())) {
      // element in cache but too old
      mCache.remove(theQuery);
    }
    // Returns null both when nothing is cached and when null itself was stored.
    return (mCache.containsKey(theQuery) && (mCache.get(theQuery).timestamp + CACHE_TTL > new Date().getTime())) ? 
            mCache.get(theQuery).object : null;
  }
  
  @Override
  public void put(String keywords, String locale, Object object) {
    Query theQuery = new Query(keywords, locale);
    Entry theEntry = new Entry(object);
    // Putting an equal Query again replaces the old entry and restarts its age from now.
    mCache.put(theQuery, theEntry);
  }
  
  /**
   * Internal class holding a cached object and the time it was stored
   */
  protected class Entry {
    
    public Object object = null;
    
    public long timestamp = new Date().getTime();
    
    public Entry(Object theObject) {
      object = theObject;
    }
  }
  
  /**
   * Internal class used by this cache to manage data
   */
  protected class Query {
    
    private String mKeywords = null;
    private String mLocale = null;
    
    public Query(String keywords, String locale) {
      mKeywords = keywords;
      mLocale = locale;
    }
    
    @Override
    public boolean equals(Object o) {
      boolean tmpResult = false;
      if (o == null || (! (o instanceof Query))) 
      {
        tmpResult = false;
      }
      else 
      {
        tmpResult = (((Query) o).mKeywords == null && mKeywords == null) || (((Query) o).mKeywords.equals(mKeywords));
        tmpResult = tmpResult && ((((Query) o).mLocale == null && mLocale == null) || (((Query) o).mLocale.equals(mLocale)));
      }
      return tmpResult;
    }

    @Override
    public int hashCode() {
      return Arrays.hashCode(mKeywords == null ? null : mKeywords.getBytes())
          + Arrays.hashCode(mLocale == null ? null : mLocale.getBytes());
    }
  }
}
