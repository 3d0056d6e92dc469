package znq.android.utils.logging;

import android.os.Debug;
import android.util.Log;

import com.cynevex.ime.Config;

import java.util.HashSet;
import java.util.Set;

/**
 * A abstract helper class for Debug Log. All methods are
 * controlled by Config.java
 * 
 *
 */
public abstract class DebugLog {

	// Set that contains all the tags that are disabled
	private static Set<String> tagDisabled = new HashSet<String>();
	/**
	 * Frame index of the calling class when read from inside getTagfromClass; logMethodVerbose uses one less.
	 * It counts the frames between the stack capture and the caller, so adding or removing a call
	 * layer moves it to the wrong frame.
	 */
	private static final int STACK_INDEX = 4;
	private static final String separator = ">>>>> ";

	// The offset of the stack trace when printing the trace.
	private static final int STACKTRACE_OFFSET = 3;

	private static final String TAG = "Logger";
	/**
	 * Make private so this abstract class can't be instantiated.
	 */
	private DebugLog() {
	}

	/**
	 * Entries are simple class names, so disabling a class also silences explicit-tag calls that
	 * pass the same name.
	 */
	private static void disableLog(Class<?> clazz) {
		tagDisabled.add(clazz.getSimpleName());
	}

	private static boolean isTagEnabled(String tag) {
		return ! tagDisabled.contains(tag);
	}

	// Basic Debug functions
	/**
	 * Function to print debug. This method is no-op if Config.LOGGING is disabled
	 * 
	 * @param tag Tag to search for
	 * @param msg String to print.
	 * @see Log#d
	 */
	public static void d(String tag, String msg) {
		if (Config.LOGGING && isTagEnabled(tag))
			Log.d(tag, separator + msg);
	}

	/**
	 * Function to print error in debug. This method is no-op if Config.LOGGING is disabled
	 * 
	 * @param tag Tag to search for
	 * @param msg String to print.
	 * @see Log#e
	 */
	public static void e(String tag, String msg) {
		if (Config.LOGGING && isTagEnabled(tag))
			Log.e(tag, separator + msg);
	}

	/**
	 * Function to print error in debug. This method is no-op if Config.LOGGING is disabled
	 * 
	 * @param tag Tag to search for
	 * @param msg String to print.
	 * @param tr Throwable to print to debug.
	 * @see Log#e
	 */
	public static void e(String tag, String msg, Throwable tr) {
		if (Config.LOGGING && isTagEnabled(tag))
			Log.e(tag, separator + msg, tr);
	}

	/**
	 * Function to print info in debug. This method is no-op if Config.LOGGING is disabled
	 * 
	 * @param tag Tag to search for
	 * @param msg String to print.
	 * @see Log#i
	 */
	public static void i(String tag, String msg) {
		if (Config.LOGGING && isTagEnabled(tag))
			Log.i(tag, separator + msg);
	}

	/**
	 * Function to print verbose in debug. This method is no-op if Config.LOGGING is disabled
	 * 
	 * @param tag Tag to search for
	 * @param msg String to print.
	 * @see Log#v
	 */
	public static void v(String tag, String msg) {
		if (Config.LOGGING && isTagEnabled(tag))
			Log.v(tag, separator + msg);
	}

	/**
	 * Function to print warning in debug. This method is no-op if Config.LOGGING is disabled
	 * 
	 * @param tag Tag to search for
	 * @param msg String to print.
	 * @see Log#w
	 */
	public static void w(String tag, String msg) {
		if (Config.LOGGING && isTagEnabled(tag))
			Log.w(tag, separator + msg);
	}

	// Advanced debug functions

	/**
	 * Function to print debug in debug. This method is no-op if Config.LOGGING is disabled
	 * 
	 * @param msg String to print.
	 * @see Log#d
	 */
	public static void d(String msg) {
		// The tag is resolved here, one call level below the caller, which is the depth
		// STACK_INDEX is set for. Calling getTagfromClass from anywhere deeper would pick the
		// wrong frame.
		if (Config.LOGGING)
			d(getTagfromClass(), msg);
	}

	/**
	 * Function to print error in debug. This method is no-op if Config.LOGGING is disabled
	 * 
	 * @param msg String to print.
	 * @see Log#e
	 */
	public static void e(String msg) {
		if (Config.LOGGING)
			e(getTagfromClass(), msg);
	}
	/**
	 * Function to print error in debug. This method is no-op if Config.LOGGING is disabled
	 * 
	 * @param msg String to print.
	 * @param tr Throwable to print to debug.
	 * @see Log#e
	 */
	public static void e(String msg, Throwable tr) {
		if (Config.LOGGING)
			e(getTagfromClass(), msg, tr);
	}

	/**
	 * Function to print info in debug. This method is no-op if Config.LOGGING is disabled
	 * 
	 * @param msg String to print.
	 * @see Log#i
	 */
	public static void i(String msg) {
		if (Config.LOGGING)
			i(getTagfromClass(), msg);
	}

	/**
	 * Function to print verbose in debug. This method is no-op if Config.LOGGING is disabled
	 * 
	 * @param msg String to print.
	 * @see Log#v
	 */
	public static void v(String msg) {
		if (Config.LOGGING)
			v(getTagfromClass(), msg);
	}

	/**
	 * Function to print warning in debug. This method is no-op if Config.LOGGING is disabled
	 * 
	 * @param msg String to print.
	 * @see Log#w
	 */
	public static void w(String msg) {
		if (Config.LOGGING)
			w(getTagfromClass(), msg);
	}

	/**
	 * Function to print stack trace in debug. This method is no-op if Config.LOGGING is disabled
	 * 
	 * @see Log#v
	 */
	public static void printStackTrace() {
		if (Config.LOGGING) {
			StackTraceElement[] stackTrace = Thread.currentThread().getStackTrace();
			// Every printed frame uses this one element's class as its tag, so the whole trace
			// appears under the caller's tag.
			StackTraceElement currentMethod = stackTrace[STACKTRACE_OFFSET];
			for (int i = STACKTRACE_OFFSET; i < stackTrace.length; i++) {
				v(getSimpleClassName(currentMethod), stackTrace[i].toString());
			}
		}
	}

	public static void logMethodVerbose(Object... params) {
		if (Config.LOGGING) {
			Thread currentThread = Thread.currentThread();
			StackTraceElement[] stackTrace = currentThread.getStackTrace();
			StackTraceElement currentMethod = stackTrace[STACK_INDEX - 1];
			String verboseOutput;
			try {
				Class<?>[] methodParams = new Class<?>[params.length];
				for (int i = 0; i < params.length; i++) {
					if (params[i] != null) {
						methodParams[i] = params[i].getClass();
					} else {
						// A null argument still takes a slot here and is printed as "null".
						methodParams[i] = null;
					}
				}
				// Example output: "<1> main - onCreate(a, null)  [Foo.java:42]".
				verboseOutput = "<" + currentThread.getId() + "> " + currentThread.getName() +
						" - " + currentMethod.getMethodName() +
						"(" + printIterable(params, ", ") + ")  [" + currentMethod.getFileName() + ":" + currentMethod.getLineNumber() + "]";
				v(getSimpleClassName(currentMethod), verboseOutput);
			} catch (SecurityException e) {
				// This is logged under the fully qualified class name, unlike the simple name used
				// on success.
				e(currentMethod.getClassName(), "SecurityException: " + currentMethod.getMethodName());
			}
		}
	}
	
	public static void printMemoryUsage(String activity) {
		if (Config.LOGGING) {
			// Converts bytes to MB by dividing by 1048576. For example, 3145728 bytes prints "3.00
			// MB". The count runs from the last resetMemoryCounter call.
			d(TAG, String.format("%s allocated %.2f MB.", activity, (float)Debug.getGlobalAllocSize()/(1024*1024)));
		}
	}
	public static void resetMemoryCounter() {
		if (Config.LOGGING) {
			Debug.resetGlobalAllocSize();
		}	
	}

	/**
	 * An empty array gives "". Null elements are printed as "null". The delimiter goes only
	 * between elements.
	 */
	private static <T> String printIterable(T[] iterable, String delimiter) {
		StringBuilder b = new StringBuilder();
		if (iterable.length > 0) {
			b.append(String.valueOf(iterable[0]));
		}
		for (int i = 1; i < iterable.length; i++) {
			b.append(delimiter);
			b.append(String.valueOf(iterable[i]));
		}
		return b.toString();
	}

	/**
	 * Keeps the text after the last dot, so "a.b.Foo" becomes "Foo". A name with no dot gives
	 * lastIndexOf -1, so the whole name is kept. Nested classes keep their "Outer$Inner" form.
	 */
	private static String getTagfromClass() {
		StackTraceElement currentMethod = Thread.currentThread().getStackTrace()[STACK_INDEX];
		return currentMethod.getClassName().substring(currentMethod.getClassName().lastIndexOf(".") + 1);

	}

	private static String getSimpleClassName(StackTraceElement stackTraceElement) {
		return stackTraceElement.getClassName().substring(stackTraceElement.getClassName().lastIndexOf(".") + 1);
	}

}
