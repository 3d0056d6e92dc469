package com.cynevex.data.storage.cache;

/**
 * Interface for specific memory cache to implement for the Cynevex cache.
 */
public interface IMemCache {
  
  /**
   * Returns the object stored for this keywords and locale pair, or null if there is none.
   */
  Object get(String keywords, String locale);
  
  void put(String keywords, String locale, Object object);
  
}
