/*
 * Thread-safe pool whose synchronized acquire and release share the item list and its monitor.
 * Release adds at the front and wakes waiters, and acquire takes from the back, so the oldest
 * released item is handed out first.
 */
package com.evriza.capptain;

import java.util.LinkedList;

/**
 * Handles a pool of objects.
 * 
 */
public final class ObjectPool {

  private LinkedList items;
  private PoolOwner owner;
  private ItemFilter factory;
  private boolean closed = false;

  protected ObjectPool(PoolOwner owner, ItemFilter factory) {
    this.owner = owner;
    this.factory = factory;
    items = new LinkedList();
  }

  /**
   * Only the first call reports to the owner; acquire and release do not check the flag.
   */
  public final void close() {
    if (!closed) {
      closed = true;
      owner.removePool(this);
    }
  }

  public final synchronized PoolItem acquire(long timeout) {
    if (items.isEmpty()) {

      long remaining = timeout;
      long lastTime = System.currentTimeMillis();

      try {
        // For example, a timeout of 100 with a wake-up after 40 and no item leaves 60 to wait. A
        // timeout of 0 or less skips waiting and returns null on an empty pool, and an interrupt
        // ends the wait early.
        while (items.isEmpty() && remaining > 0) {
          wait(remaining);
          final long time = System.currentTimeMillis();
          remaining -= time - lastTime;
          lastTime = time;
        }
      } catch (InterruptedException e) {
        // Ignore wait exceptions
      }

      if (items.isEmpty()) {
        return null;
      } else {
        return (PoolItem) items.removeLast();
      }

    } else {
      return (PoolItem) items.removeLast();
    }
  }

  protected final synchronized void release(PoolItem item) {
    // Null items and items the filter rejects are dropped; a full pool discards its oldest item to
    // make room.
    if (item != null && (factory == null || factory.accepts(item))) {
      // Pool has max size of 0x10000 (65536) objects
      if (items.size() == 0x10000) {
        items.removeLast();
      }
      items.addFirst(item);
      notifyAll();
    }
  }
}
