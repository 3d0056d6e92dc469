package com.cynevex.ui.labels;

/**
 * A view that shows the caption of a key.
 */
public interface Label {

	/**
	 * The kinds of key labels a keyboard layout can name.
	 */
	public enum Type {

		DefaultKeyLabel, TwoVerticalKeyLabel, IconLabel;

		/**
		 * The match ignores case; a null argument throws.
		 */
		public boolean compareToString(String otherString) {
			// Compares with the constant's name, so "iconlabel" matches IconLabel.
			return otherString.equalsIgnoreCase(toString());
		}
	}

}
