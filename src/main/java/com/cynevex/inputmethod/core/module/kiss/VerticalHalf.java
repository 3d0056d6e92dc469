/*
 * Which half, upper or lower, a reported gesture falls in.
 */
package com.cynevex.inputmethod.core.module.kiss;

public enum VerticalHalf { Upper, Lower }
