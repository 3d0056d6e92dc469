/*
 * Hands out two shared sans-serif typefaces, one regular and one bold, each created on its first
 * request and reused after that.
 */
package com.cynevex.ui.helpers;

import android.content.Context;
import android.graphics.Typeface;

/**
 * The typefaces of the program, created once.
 */
public final class Fonts {

	private static Typeface robotoRegular;
	private static Typeface robotoBold;

	private Fonts() {
	}

	/**
	 * Synchronized, so threads asking at the same time still create the typeface only once. The
	 * context argument is not read.
	 */
	public static synchronized Typeface getRobotoRegular(Context context) {
		if (robotoRegular == null) {
			robotoRegular = Typeface.create("sans-serif", Typeface.NORMAL);
		}
		return robotoRegular;
	}

	public static synchronized Typeface getRobotoBold(Context context) {
		if (robotoBold == null) {
			robotoBold = Typeface.create("sans-serif", Typeface.BOLD);
		}
		return robotoBold;
	}

}
