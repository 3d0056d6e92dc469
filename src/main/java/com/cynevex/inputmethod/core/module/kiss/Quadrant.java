/*
 * The four quarters a reported gesture can fall in.
 */
package com.cynevex.inputmethod.core.module.kiss;

public enum Quadrant { UpperLeft, UpperRight, LowerLeft, LowerRight }
