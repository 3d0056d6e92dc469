package com.evriza.capptain;

/**
 * Compression state of a CompressionStream (the stream compression is not used).
 */
final class DeflateState {

	int count;
	byte[] buffer = new byte[0];
	int outIndex;

	/** Z_STREAM_ERROR: no compression here. */
	int deflate(CompressionStream stream, int flush) {
		// Fails on every call, so count, buffer and outIndex never change.
		return -2;
	}
}
