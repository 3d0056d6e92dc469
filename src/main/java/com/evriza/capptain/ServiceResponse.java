/*
 * StreamError subclass that only changes toString, prefixing the condition with "stream error: ".
 */
package com.evriza.capptain;

/**
 * The server's stream error response.
 */
public class ServiceResponse extends StreamError {

	public ServiceResponse(String condition) {
		super(condition);
	}

	@Override
	public String toString() {
		return "stream error: " + getCondition();
	}
}
