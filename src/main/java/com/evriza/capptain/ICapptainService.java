/*
 * Declares the remote calls made into the service, along with the Binder plumbing that carries
 * them between processes. A client gets an instance from Stub.asInterface. In another process that
 * instance is a Proxy, which packs the arguments into a Parcel behind the interface token and
 * sends one numbered transaction. On the service side, Stub.onTransact checks the token, unpacks
 * the arguments in the same order, calls the subclass's implementation and writes a reply. Both
 * sides must agree on transaction numbers and argument order, and Bundles travel with a presence
 * flag so that null survives the trip.
 */
package com.evriza.capptain;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Binder interface between the agent (client process) and the CapptainService's per-package
 * CapptainBinder, written in the form an AIDL compiler gives: Stub, asInterface and Proxy.
 */
public interface ICapptainService extends IInterface {

	void startActivity(String activityName, Bundle extras) throws RemoteException;

	void endActivity() throws RemoteException;

	void startJob(String name, Bundle extras) throws RemoteException;

	void endJob(String name) throws RemoteException;

	void sendEvent(String name, Bundle extras) throws RemoteException;

	void sendSessionEvent(String name, Bundle extras) throws RemoteException;

	void sendJobEvent(String name, String jobName, Bundle extras) throws RemoteException;

	void sendError(String name, Bundle extras) throws RemoteException;

	void sendSessionError(String name, Bundle extras) throws RemoteException;

	void sendJobError(String name, String jobName, Bundle extras) throws RemoteException;

	void sendXMPPMessage(Bundle message) throws RemoteException;

	void sendMessageToDevice(String deviceId, String targetPackage, String message) throws RemoteException;

	String getDeviceId() throws RemoteException;

	void sendAppInfo(Bundle information) throws RemoteException;

	Bundle getInfo() throws RemoteException;

	void sendC2DMRegistrationId(String registrationId) throws RemoteException;

	void sendReachFeedback(String kind, String contentId, String status, Bundle extras) throws RemoteException;

	/**
	 * This is the service side: a subclass implements the interface methods, and this class turns
	 * each incoming transaction into one of those calls.
	 */
	public static abstract class Stub extends Binder implements ICapptainService {
		/**
		 * Interface token that every Proxy call writes first and that onTransact checks, so both
		 * processes must use the same string or enforceInterface rejects the call.
		 */
		static final String DESCRIPTOR = "com.evriza.capptain.ICapptainService";

		/**
		 * Codes run consecutively from FIRST_CALL_TRANSACTION in declaration order and are shared
		 * by Proxy and onTransact, so inserting one in the middle renumbers every later call on
		 * both sides.
		 */
		static final int TRANSACTION_startActivity = IBinder.FIRST_CALL_TRANSACTION;
		static final int TRANSACTION_endActivity = IBinder.FIRST_CALL_TRANSACTION + 1;
		static final int TRANSACTION_startJob = IBinder.FIRST_CALL_TRANSACTION + 2;
		static final int TRANSACTION_endJob = IBinder.FIRST_CALL_TRANSACTION + 3;
		static final int TRANSACTION_sendEvent = IBinder.FIRST_CALL_TRANSACTION + 4;
		static final int TRANSACTION_sendSessionEvent = IBinder.FIRST_CALL_TRANSACTION + 5;
		static final int TRANSACTION_sendJobEvent = IBinder.FIRST_CALL_TRANSACTION + 6;
		static final int TRANSACTION_sendError = IBinder.FIRST_CALL_TRANSACTION + 7;
		static final int TRANSACTION_sendSessionError = IBinder.FIRST_CALL_TRANSACTION + 8;
		static final int TRANSACTION_sendJobError = IBinder.FIRST_CALL_TRANSACTION + 9;
		static final int TRANSACTION_sendXMPPMessage = IBinder.FIRST_CALL_TRANSACTION + 10;
		static final int TRANSACTION_sendMessageToDevice = IBinder.FIRST_CALL_TRANSACTION + 11;
		static final int TRANSACTION_getDeviceId = IBinder.FIRST_CALL_TRANSACTION + 12;
		static final int TRANSACTION_sendAppInfo = IBinder.FIRST_CALL_TRANSACTION + 13;
		static final int TRANSACTION_getInfo = IBinder.FIRST_CALL_TRANSACTION + 14;
		static final int TRANSACTION_sendC2DMRegistrationId = IBinder.FIRST_CALL_TRANSACTION + 15;
		static final int TRANSACTION_sendReachFeedback = IBinder.FIRST_CALL_TRANSACTION + 16;

		public Stub() {
			// Registers this object under DESCRIPTOR, so queryLocalInterface in the same process
			// returns it and asInterface can skip the proxy.
			attachInterface(this, DESCRIPTOR);
		}

		/**
		 * Returns the local object in the same process, else a proxy over the binder.
		 */
		public static ICapptainService asInterface(IBinder binder) {
			// A null binder yields null, so callers must check the result before calling through
			// it.
			if (binder == null) {
				return null;
			}
			// This only finds a match in the process where the constructor attached this
			// interface, and then calls run directly with no parceling.
			IInterface local = binder.queryLocalInterface(DESCRIPTOR);
			if (local instanceof ICapptainService) {
				return (ICapptainService) local;
			}
			// Any other binder is wrapped, and every call then goes through a transaction.
			return new Proxy(binder);
		}

		@Override
		public IBinder asBinder() {
			return this;
		}

		@Override
		protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
			// INTERFACE_TRANSACTION asks for the descriptor and is answered before any token
			// check.
			if (code == INTERFACE_TRANSACTION) {
				reply.writeString(DESCRIPTOR);
				return true;
			}
			// Codes outside startActivity..sendReachFeedback, that is FIRST_CALL_TRANSACTION to
			// +16, go to Binder's default handling, such as the framework's own codes.
			if (code < TRANSACTION_startActivity || code > TRANSACTION_sendReachFeedback) {
				return super.onTransact(code, data, reply, flags);
			}
			// Consumes the token that Proxy.begin wrote first, and it must run before any argument
			// read because the arguments follow it.
			data.enforceInterface(DESCRIPTOR);
			// Each case reads the arguments in exactly the order the matching Proxy method wrote
			// them, and a Parcel has no field names, so a mismatch shifts values. Example:
			// sendJobEvent reads name, then jobName, then the Bundle, mirroring begin(name,
			// jobName) followed by withBundle.
			switch (code) {
			case TRANSACTION_startActivity:
				startActivity(data.readString(), readBundle(data));
				break;
			case TRANSACTION_endActivity:
				endActivity();
				break;
			case TRANSACTION_startJob:
				startJob(data.readString(), readBundle(data));
				break;
			case TRANSACTION_endJob:
				endJob(data.readString());
				break;
			case TRANSACTION_sendEvent:
				sendEvent(data.readString(), readBundle(data));
				break;
			case TRANSACTION_sendSessionEvent:
				sendSessionEvent(data.readString(), readBundle(data));
				break;
			case TRANSACTION_sendJobEvent:
				sendJobEvent(data.readString(), data.readString(), readBundle(data));
				break;
			case TRANSACTION_sendError:
				sendError(data.readString(), readBundle(data));
				break;
			case TRANSACTION_sendSessionError:
				sendSessionError(data.readString(), readBundle(data));
				break;
			case TRANSACTION_sendJobError:
				sendJobError(data.readString(), data.readString(), readBundle(data));
				break;
			case TRANSACTION_sendXMPPMessage:
				sendXMPPMessage(readBundle(data));
				break;
			case TRANSACTION_sendMessageToDevice:
				sendMessageToDevice(data.readString(), data.readString(), data.readString());
				break;
			// The two value-returning calls write the exception header and then the result
			// themselves and return early, skipping the shared writeNoException below so the
			// header is written only once.
			case TRANSACTION_getDeviceId: {
				String result = getDeviceId();
				reply.writeNoException();
				reply.writeString(result);
				return true;
			}
			case TRANSACTION_sendAppInfo:
				sendAppInfo(readBundle(data));
				break;
			// The result goes out with writeBundle's presence flag, so a null info reaches
			// Proxy.getInfo as null.
			case TRANSACTION_getInfo: {
				Bundle result = getInfo();
				reply.writeNoException();
				writeBundle(reply, result);
				return true;
			}
			case TRANSACTION_sendC2DMRegistrationId:
				sendC2DMRegistrationId(data.readString());
				break;
			case TRANSACTION_sendReachFeedback:
				sendReachFeedback(data.readString(), data.readString(), data.readString(), readBundle(data));
				break;
			}
			// Void calls reply with only the no-exception header, which Proxy.transact consumes
			// with readException.
			reply.writeNoException();
			return true;
		}

		/**
		 * Reads the int flag that writeBundle wrote: 0 means null, and any other value means a
		 * Bundle follows. Example: writeBundle(p, null) writes just 0, so readBundle returns null.
		 */
		static Bundle readBundle(Parcel parcel) {
			return parcel.readInt() != 0 ? Bundle.CREATOR.createFromParcel(parcel) : null;
		}

		/**
		 * Counterpart of readBundle, where the leading 1 or 0 lets a null Bundle cross the call.
		 */
		static void writeBundle(Parcel parcel, Bundle bundle) {
			if (bundle == null) {
				parcel.writeInt(0);
			} else {
				parcel.writeInt(1);
				bundle.writeToParcel(parcel, 0);
			}
		}

		/**
		 * Client side for a binder in another process: each method builds a data Parcel, sends it
		 * and recycles every Parcel it obtained.
		 */
		private static class Proxy implements ICapptainService {
			private final IBinder remote;

			Proxy(IBinder remote) {
				this.remote = remote;
			}

			@Override
			public IBinder asBinder() {
				return remote;
			}

			/**
			 * Starts every request with the interface token, then the string arguments in call
			 * order. Null strings are allowed, because writeString encodes null and readString
			 * returns it.
			 */
			private Parcel begin(String... strings) {
				Parcel data = Parcel.obtain();
				data.writeInterfaceToken(DESCRIPTOR);
				for (String s : strings) {
					data.writeString(s);
				}
				return data;
			}

			/** Transacts the call and returns the reply (to be recycled by the caller). */
			private Parcel transact(int code, Parcel data) throws RemoteException {
				// The caller owns the reply on success, and each error path recycles it before
				// rethrowing.
				Parcel reply = Parcel.obtain();
				try {
					// Flags 0 makes the call synchronous, so it blocks until the service has
					// written the reply.
					remote.transact(code, data, reply, 0);
					// Rethrows an exception the service wrote into the reply header; otherwise it
					// consumes the header so that reading the result starts after it.
					reply.readException();
					return reply;
				} catch (RemoteException e) {
					reply.recycle();
					throw e;
				} catch (RuntimeException e) {
					reply.recycle();
					throw e;
				} finally {
					// The request Parcel is recycled on every path, so callers must not touch data
					// after transact.
					data.recycle();
				}
			}

			/**
			 * For void calls the reply holds nothing past the header, so it is recycled at once.
			 */
			private void call(int code, Parcel data) throws RemoteException {
				transact(code, data).recycle();
			}

			/**
			 * Appends the optional Bundle after the strings that begin wrote, matching
			 * onTransact's order of strings first and readBundle last.
			 */
			private Parcel withBundle(Parcel data, Bundle bundle) {
				writeBundle(data, bundle);
				return data;
			}

			@Override
			public void startActivity(String activityName, Bundle extras) throws RemoteException {
				// Example: startActivity("Main", null) sends the token, then "Main", then flag 0,
				// and the service side calls startActivity("Main", null).
				call(TRANSACTION_startActivity, withBundle(begin(activityName), extras));
			}

			@Override
			public void endActivity() throws RemoteException {
				call(TRANSACTION_endActivity, begin());
			}

			@Override
			public void startJob(String name, Bundle extras) throws RemoteException {
				call(TRANSACTION_startJob, withBundle(begin(name), extras));
			}

			@Override
			public void endJob(String name) throws RemoteException {
				call(TRANSACTION_endJob, begin(name));
			}

			@Override
			public void sendEvent(String name, Bundle extras) throws RemoteException {
				call(TRANSACTION_sendEvent, withBundle(begin(name), extras));
			}

			@Override
			public void sendSessionEvent(String name, Bundle extras) throws RemoteException {
				call(TRANSACTION_sendSessionEvent, withBundle(begin(name), extras));
			}

			@Override
			public void sendJobEvent(String name, String jobName, Bundle extras) throws RemoteException {
				call(TRANSACTION_sendJobEvent, withBundle(begin(name, jobName), extras));
			}

			@Override
			public void sendError(String name, Bundle extras) throws RemoteException {
				call(TRANSACTION_sendError, withBundle(begin(name), extras));
			}

			@Override
			public void sendSessionError(String name, Bundle extras) throws RemoteException {
				call(TRANSACTION_sendSessionError, withBundle(begin(name), extras));
			}

			@Override
			public void sendJobError(String name, String jobName, Bundle extras) throws RemoteException {
				call(TRANSACTION_sendJobError, withBundle(begin(name, jobName), extras));
			}

			@Override
			public void sendXMPPMessage(Bundle message) throws RemoteException {
				call(TRANSACTION_sendXMPPMessage, withBundle(begin(), message));
			}

			@Override
			public void sendMessageToDevice(String deviceId, String targetPackage, String message)
					throws RemoteException {
				// Three strings and no Bundle, so no presence flag is written, and onTransact
				// reads exactly three strings.
				call(TRANSACTION_sendMessageToDevice, begin(deviceId, targetPackage, message));
			}

			@Override
			public String getDeviceId() throws RemoteException {
				// transact has already consumed the exception header, and the finally block
				// recycles the reply even if reading throws.
				Parcel reply = transact(TRANSACTION_getDeviceId, begin());
				try {
					return reply.readString();
				} finally {
					reply.recycle();
				}
			}

			@Override
			public void sendAppInfo(Bundle information) throws RemoteException {
				call(TRANSACTION_sendAppInfo, withBundle(begin(), information));
			}

			@Override
			public Bundle getInfo() throws RemoteException {
				// Gives null when the service returned a null Bundle, because of the presence
				// flag.
				Parcel reply = transact(TRANSACTION_getInfo, begin());
				try {
					return readBundle(reply);
				} finally {
					reply.recycle();
				}
			}

			@Override
			public void sendC2DMRegistrationId(String registrationId) throws RemoteException {
				call(TRANSACTION_sendC2DMRegistrationId, begin(registrationId));
			}

			@Override
			public void sendReachFeedback(String kind, String contentId, String status, Bundle extras)
					throws RemoteException {
				// This is the highest code, so a new code above it would fall to Binder's default
				// handling unless the range check in onTransact is widened.
				call(TRANSACTION_sendReachFeedback, withBundle(begin(kind, contentId, status), extras));
			}
		}
	}
}
