package com.evriza.capptain;

/**
 * Owns pools and is told when one closes.
 */
public interface PoolOwner {

	/**
	 * Called when the given pool closes, so the owner stops tracking it.
	 */
	void removePool(ObjectPool pool);
}
