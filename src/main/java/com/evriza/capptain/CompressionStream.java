/*
 * Buffer state for a compression stream. Callers set the input and output arrays, indices and
 * available counts, then call inflate or deflate. These delegate to the inflate or deflate state
 * and return -2 when that state is absent. flushPending moves bytes queued in the deflate state's
 * buffer into nextOut.
 */
package com.evriza.capptain;

public final class CompressionStream {
	
	public byte[] nextIn;
	public int nextInIndex;
	public int availIn;
	public long totalIn;
	public byte[] nextOut;
	public int nextOutIndex;
	public int availOut;
	public long totalOut;
	public String msg;
	DeflateState pending;
	InflateState inflateState;
	int dataType;
	public long adler;
	StreamChecksum reserved = new StreamChecksum();

	public final int inflate(int f){
		// -2 signals a stream that was not initialized
		if(inflateState==null){
			return -2;
		}
		return InflateState.inflate(this, f);
	}

	public final int deflate(int flush){
		if(pending == null) {
			return -2;
		}
		return pending.deflate(this, flush);
	}

	final void flushPending() {
		// Copies min(pending.count, availOut) bytes. For example, 10 pending bytes with room for 4
		// copies 4, leaving count 6 and availOut 0. The next call then returns early until the
		// caller supplies more room.
		int len = pending.count ;

		if(len > availOut) len = availOut;
		if(len == 0) return;
		if(pending.buffer.length<=pending.outIndex || nextOut.length<=nextOutIndex
				|| pending.buffer.length<(pending.outIndex+len) || nextOut.length<(nextOutIndex+len)){
			System.out.println(pending.buffer.length+", "+pending.outIndex+", "+nextOut.length+", "+nextOutIndex+", "+len);
			System.out.println("avail_out="+availOut);
		}

		System.arraycopy(pending.buffer, pending.outIndex, nextOut, nextOutIndex, len);

		nextOutIndex+=len;
		pending.outIndex+=len;
		totalOut+=len;
		availOut-=len;
		pending.count -= len;
		// Once drained, the pending buffer restarts at index 0, so later output reuses it from the
		// start.
		if(pending.count == 0) {
			pending.outIndex = 0;
		}
	}
}
