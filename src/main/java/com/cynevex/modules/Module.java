/*
 * Callbacks a module receives when it is shown and hidden.
 */
package com.cynevex.modules;

public interface Module
{
	public void onShow();
	public void onHide();
}
