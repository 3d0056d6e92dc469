package com.cynevex.cynevex;

import android.os.Parcel;
import android.os.Parcelable;

import atom.Entry;
import atom.gdata.Style;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

public class CynevexParcelable implements Parcelable {

	
	public static final Parcelable.Creator<CynevexParcelable> CREATOR = 
			  new Parcelable.Creator<CynevexParcelable>() {
				   public CynevexParcelable createFromParcel(Parcel in) {
				    // TODO: solve it. Avoid cynevex = cynevex.fromEntry( first arg is useless until here but is required by parent's signature, use a helper/creator class to isolate and provide the object to this class)
					   Cynevex kEmptyCynevex = new Cynevex();
					   // The order of reads must match writeToParcel exactly: entry length, entry
					   // bytes, then the clean state.
					   int bufferSize = in.readInt();
					   byte[] entryBuffer = new byte[bufferSize];
					   in.readByteArray(entryBuffer);
					   
					   Entry kEntry = Entry.parse(new ByteArrayInputStream(entryBuffer));
					   
					   Cynevex kCynevex = kEmptyCynevex.fromEntry( kEntry );
					   // The clean state is sent separately because the Atom entry does not carry
					   // it; without it, a received cynevex would lose its CREATED/EDITED/DELETED
					   // status.
					   kCynevex.setClean(in.readInt());
					   
				    return new CynevexParcelable( kCynevex );
				 }
				   
				public CynevexParcelable[] newArray(int size) {
					return new CynevexParcelable[size];
				 }
		   };
	private Cynevex cynevex;
		
	public CynevexParcelable(Cynevex s)
	{
		cynevex = s;
	}
	
	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {

		// The cynevex is written as a full Atom entry, and createFromParcel turns it back into a
		// cynevex with fromEntry.
		ByteArrayOutputStream kOutput = new ByteArrayOutputStream();
		
		try {
			Entry kEntry = cynevex.toEntry(true, Style.FULL);
			kEntry.write(kOutput);
		} catch (Exception e) {
			// Any failure while writing the entry is rethrown unchecked, because writeToParcel
			// cannot throw checked exceptions.
			throw new RuntimeException(e);
		}
		
		byte[] outputBuffer = kOutput.toByteArray();
		
		dest.writeInt(outputBuffer.length);
		dest.writeByteArray( outputBuffer );
		dest.writeInt(cynevex.getClean());

	}

	public Cynevex getCynevex()
	{
		return cynevex;
	}
}
