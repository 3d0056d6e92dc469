/*
 * Rebuilds CapptainConfiguration objects from a Parcel and makes arrays of them for Android's
 * Parcelable mechanism.
 */
package com.evriza.capptain;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Creates CapptainConfiguration instances from parcels.
 */
final class CapptainConfigurationCreator implements Parcelable.Creator<CapptainConfiguration> {

	@Override
	public CapptainConfiguration createFromParcel(Parcel parcel) {
		return new CapptainConfiguration(parcel, (byte) 0);
	}

	@Override
	public CapptainConfiguration[] newArray(int size) {
		// Entries start out null and are filled by the caller.
		return new CapptainConfiguration[size];
	}
}
