package com.evriza.capptain;

/**
 * An item of an ObjectPool.
 */
public interface PoolItem {
}
