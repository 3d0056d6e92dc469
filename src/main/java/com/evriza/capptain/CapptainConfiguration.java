package com.evriza.capptain;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Configuration for Capptain
 * 
 */
public class CapptainConfiguration implements Parcelable {

	public static final Parcelable.Creator CREATOR = new CapptainConfigurationCreator();

	private String apiKey;

	/* Package-level access to the private parcel constructor, used by the creator */
	CapptainConfiguration(Parcel parcel, byte b) {
		// The byte argument is ignored; it only gives this constructor a signature distinct from
		// the private one.
		this(parcel);
	}

	public CapptainConfiguration() {

	}

	private CapptainConfiguration(Parcel parcel) {
		this.apiKey = parcel.readString();
	}

	@Override
	public void writeToParcel(Parcel parcel, int flags) {
		// Fields must be read back in the same order they are written here; a null key round-trips
		// as null.
		parcel.writeString(apiKey);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * Get the API Key
	 * 
	 * @return the API Key
	 */
	public String getApiKey() {
		return apiKey;
	}

	/**
	 * Set the API Key
	 * 
	 * @param apiKey
	 *            : the API Key
	 */
	public void setApiKey(String apiKey) {
		this.apiKey = apiKey;
	}

}
