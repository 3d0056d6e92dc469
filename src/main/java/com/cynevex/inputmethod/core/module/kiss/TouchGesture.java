/*
 * The kinds of touch a GestureListener is told of.
 */
package com.cynevex.inputmethod.core.module.kiss;

public enum TouchGesture { Touch, Click, Slide, SlideClick }
