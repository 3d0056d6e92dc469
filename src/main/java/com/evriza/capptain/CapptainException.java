/*
 * Checked exception that may carry a ServiceResponse or a ServiceError besides the usual message
 * and cause; getMessage falls back to their text when no message was given.
 */
package com.evriza.capptain;

public final class CapptainException extends Exception {
	private ServiceResponse response = null;

	private ServiceError error = null;

	public CapptainException() {
	}

	public CapptainException(String message) {
		super(message);
	}

	public CapptainException(String message, Throwable cause) {
		super(message, cause);
	}

	public CapptainException(Throwable cause) {
		super(cause);
	}

	public CapptainException(ServiceResponse response) {
		super();
		this.response = response;
	}

	public CapptainException(ServiceError error) {
		super();
		this.error = error;
	}

	public CapptainException(String message, ServiceError error) {
		super(message);
		this.error = error;
	}

	public CapptainException(String message, ServiceError error,
			Throwable cause) {
		super(message, cause);
		this.error = error;
	}

	/**
	 * Gets the error object from this service.
	 * 
	 * @return the error, or null
	 */

	public ServiceError getError() {
		return error;
	}

	/**
	 * Gets the response we got from this service.
	 * 
	 * @return the response, or null
	 */

	public ServiceResponse getResponse() {
		return response;
	}

	@Override
	public String getMessage() {
		String message = super.getMessage();
		// With no message, the error's text is used first, then the response's, else null. The
		// cause-only constructor with a non-null cause gets cause.toString() as its message from
		// Throwable, so this fallback does not apply there.
		if (message == null) {
			if (error != null) {
				message = error.toString();
			} else if (response != null) {
				message = response.toString();
			}
		}
		return message;
	}

}
