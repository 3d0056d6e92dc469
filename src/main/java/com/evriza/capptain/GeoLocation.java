package com.evriza.capptain;

import android.os.Bundle;

/**
 * A country, region and locality.
 */
public final class GeoLocation implements LocationInfo {

	private String countryCode;
	private String region;
	private String locality;

	@Override
	public String getCountryCode() {
		return countryCode;
	}

	public void setCountryCode(String countryCode) {
		this.countryCode = countryCode;
	}

	@Override
	public String getRegion() {
		return region;
	}

	public void setRegion(String region) {
		this.region = region;
	}

	@Override
	public String getLocality() {
		return locality;
	}

	public void setLocality(String locality) {
		this.locality = locality;
	}

	/** Identifies the place: the same key for the same country, region and locality. */
	public String getKey() {
		// Unset fields appear as "null": a place with only a country "FR" gives "FR|null|null".
		return countryCode + "|" + region + "|" + locality;
	}

	/** The place as the JSON of its set fields. */
	@Override
	public String getText() {
		// Unset fields are left out of the bundle rather than written as null.
		Bundle bundle = new Bundle();
		if (countryCode != null) {
			bundle.putString("countryCode", countryCode);
		}
		if (region != null) {
			bundle.putString("region", region);
		}
		if (locality != null) {
			bundle.putString("locality", locality);
		}
		return BundleSerializer.serialize(bundle);
	}
}
