package com.cynevex.textmanager;

/**
 * 
 * Defines the primitive events associated with cynevex
 * 
 */
public interface CynevexListener {

	/**
	 * When a user perform a short click on a Cynevex
	 * @param cynevex - The Cynevex that is clicked.
	 */
	public void onClick(CynevexConnection cynevex);
	
	/**
	 * Decides if the click leads to a navigation to the next
	 * Cynevex at the right. If false it just modifies the text, and the
	 * Cynevex already at the right remains the same.
	 */
	public boolean clickCausesNavigation(CynevexConnection cynevex);


	/**
	 * When a user perform a long click a Cynevex
	 * @param cynevex - The cynevex that is clicked.
	 * @return true if the event has been consumed otherwise false
	 */
	public boolean onLongClick(CynevexConnection cynevex);

}
