/*
 * JSON writer over an in-memory StringWriter whose toString yields text only for a finished
 * document, null otherwise.
 */
package com.evriza.capptain;

import java.io.StringWriter;

public final class BundleWriter extends JsonWriterBase {

	public BundleWriter() {
		super(new StringWriter());
	}

	@Override
	public final String toString() {
		// 'd' marks a completed document
		if(this.mode=='d'){
	        return this.writer.toString();
		}
		else{
			return null;
		}
	}
}
