/*
 * Horizontal scroll view that turns off over-scroll effects in each of its constructors by calling
 * setOverScrollMode with OVER_SCROLL_NEVER through reflection.
 */
package com.cynevex.ui.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.HorizontalScrollView;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class NoGlowsHorizontalScrollView extends HorizontalScrollView {

	public NoGlowsHorizontalScrollView(Context context, AttributeSet attributeSet, int defStyle) {
		super(context, attributeSet, defStyle);
		disableOverScroll();
	}

	public NoGlowsHorizontalScrollView(Context context, AttributeSet attributeSet) {
		super(context, attributeSet);
		disableOverScroll();
	}

	public NoGlowsHorizontalScrollView(Context context) {
		super(context);
		disableOverScroll();
	}

	@SuppressWarnings({ "unchecked", "rawtypes" })
	private void disableOverScroll() {
		try {
			// The method is looked up at runtime. Where it does not exist, NoSuchMethodException
			// is caught silently and over-scrolling stays as the platform sets it.
			Method setOverScrollModeMethod = getClass().getMethod("setOverScrollMode", new Class[] {int.class});
			if (setOverScrollModeMethod != null) {
				try {
					setOverScrollModeMethod.invoke(this, new Object[] {new Integer(OVER_SCROLL_NEVER)});
				} catch (InvocationTargetException ite) {
					// Exceptions thrown by setOverScrollMode itself are unwrapped from the
					// reflection wrapper and rethrown unchecked.
					throw new RuntimeException(ite.getCause());
				} catch (IllegalAccessException ie) {
					System.err.println("unexpected " + ie);
				}
			}
		} catch (NoSuchMethodException nsme) {

		}
	}

}
