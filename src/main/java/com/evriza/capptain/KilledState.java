/*
 * Channel state named Killed; all of its event handling comes from NoOpEventBuilder.
 */
package com.evriza.capptain;

final class KilledState extends NoOpEventBuilder {
	private Channel connection;

	KilledState(Channel connection) {
		this.connection = connection;
	}

	@Override
	final public String toString() {
		return "Killed";
	}

}
