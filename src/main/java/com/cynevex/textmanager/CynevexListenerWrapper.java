package com.cynevex.textmanager;

/**
 * This is a simple wrapper around another {@link CynevexListener}.
 * All the events are forwarded to the wrapped listener.
 */
public class CynevexListenerWrapper implements CynevexListener {

	/**
	 * The object to wrap the method calls
	 */
	private CynevexListener mWrapped;
	
	
	/**
	 * The wrapped listener is required; every event dereferences it.
	 */
	public CynevexListenerWrapper(CynevexListener wrapped) {
		this.mWrapped = wrapped;
	}
	
	public void onClick(CynevexConnection cynevex) {
		this.mWrapped.onClick(cynevex);
	}

	public boolean clickCausesNavigation(CynevexConnection cynevexConnection) {
		return this.mWrapped.clickCausesNavigation(cynevexConnection);
	}
	
	public boolean onLongClick(CynevexConnection cynevex) {
		return this.mWrapped.onLongClick(cynevex);
	}
}
