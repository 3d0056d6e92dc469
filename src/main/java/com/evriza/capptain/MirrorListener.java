package com.evriza.capptain;

/**
 * Told of the text a MirroringWriter writes.
 */
public interface MirrorListener {

	/**
	 * Receives the text of one write.
	 */
	void onWrite(String text);
}
