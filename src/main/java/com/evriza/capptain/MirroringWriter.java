package com.evriza.capptain;

import java.io.IOException;
import java.io.Writer;
import java.util.ArrayList;
import java.util.List;

/**
 * A Writer that delegates action to another Writer and provides a way to be
 * notified of everything written by adding MirrorListeners.
 */
public final class MirroringWriter extends Writer {
	/**
	 * Writer that forwards every call to the delegate and reports written text to listeners.
	 */
	private Writer delegate = null;

	private List listeners = new ArrayList();

	/** @param delegate Writer to which action is delegated. */
	public MirroringWriter(Writer delegate) {
		this.delegate = delegate;
	}

	/** @see Writer#write(char[], int, int) */
	public void write(char[] buf, int off, int len) throws IOException {
		delegate.write(buf, off, len);
		notifyListeners(new String(buf, off, len));
	}

	/** @see Writer#flush() */
	public void flush() throws IOException {
		delegate.flush();
	}

	/** @see Writer#close() */
	public void close() throws IOException {
		delegate.close();
	}

	/** @see Writer#write(int) */
	public void write(int c) throws IOException {
		delegate.write(c);
	}

	/** @see Writer#write(char[]) */
	public void write(char[] buf) throws IOException {
		delegate.write(buf);
		notifyListeners(new String(buf));
	}

	/** @see Writer#write(String) */
	public void write(String str) throws IOException {
		delegate.write(str);
		notifyListeners(str);
	}

	/** @see Writer#write(String, int, int) */
	public void write(String str, int off, int len) throws IOException {
		delegate.write(str, off, len);
		// Only the written slice is reported. For example, off 2 and len 3 on "abcdef" reports
		// "cde".
		notifyListeners(str.substring(off, off + len));
	}

	private void notifyListeners(String str) {
		// Listeners are copied under the lock and called outside it, so a listener can add or
		// remove listeners without deadlock or concurrent-modification errors.
		MirrorListener[] arr;
		synchronized (listeners) {
			arr = new MirrorListener[listeners.size()];
			listeners.toArray(arr);
		}
		for (int x = 0; x < arr.length; x++) {
			arr[x].onWrite(str);
		}
	}

	/** @see MirrorListener */
	public void addListener(MirrorListener listener) {
		// Null listeners are ignored and duplicates are added only once.
		if (listener == null)
			return;
		synchronized (listeners) {
			if (!listeners.contains(listener))
				listeners.add(listener);
		}
	}

	/** @see MirrorListener */
	public void removeListener(MirrorListener listener) {
		synchronized (listeners) {
			listeners.remove(listener);
		}
	}
}
