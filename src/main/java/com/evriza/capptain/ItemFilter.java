package com.evriza.capptain;

/**
 * Tells which released items a pool keeps.
 */
public interface ItemFilter {

	/**
	 * Returns true to keep the released item in the pool.
	 */
	boolean accepts(PoolItem item);
}
