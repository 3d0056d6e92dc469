package com.evriza.capptain;

/**
 * A location as sent in a location element.
 */
public interface LocationInfo {

	/** The body of the location element. */
	String getText();

	/**
	 * Getters may return null for unset parts, as GeoLocation's do.
	 */
	String getCountryCode();

	String getRegion();

	String getLocality();
}
