package com.evriza.capptain;

/**
 * Decompression state of a CompressionStream (the stream compression is not used).
 */
final class InflateState {

	/** Z_STREAM_ERROR: no decompression here. */
	static int inflate(CompressionStream stream, int flush) {
		// Fails on every call and leaves the stream untouched.
		return -2;
	}
}
