package com.cynevex.inputmethod.core.module.kiss;

/** The cells of a 3x3 grid over the view, row by row from the top left. */
public enum GridCell { TopLeft, TopCenter, TopRight, MiddleLeft, MiddleCenter, MiddleRight, BottomLeft, BottomCenter, BottomRight }
