/*
 * The two regions a reported gesture can fall in.
 */
package com.cynevex.inputmethod.core.module.kiss;

public enum TouchRegion { Lips, Cheeks }
