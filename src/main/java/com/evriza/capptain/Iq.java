package com.evriza.capptain;

/**
 * IQ types as the batch stanza names them.
 */
public final class Iq {

	public enum Type {
		GET("get"), SET("set"), RESULT("result"), ERROR("error");

		private final String value;

		Type(String value) {
			this.value = value;
		}

		@Override
		public String toString() {
			// Gives the lower-case form the stanza's type attribute uses.
			return value;
		}
	}

	private Iq() {
	}
}
