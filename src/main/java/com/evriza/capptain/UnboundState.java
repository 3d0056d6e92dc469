/*
 * Unbound binder state: a new intent cancels the pending close and resumes the owner, a closed
 * channel schedules a close for persistent binders, and kill activates and closes the owner.
 */
package com.evriza.capptain;

import junit.framework.Assert;

final class UnboundState extends BaseState {
  private CapptainBinder owner;

  UnboundState(CapptainBinder owner) {
    this.owner = owner;
  }

  @Override
  public final String toString() {
    return "Unbound";
  }

  @Override
  public final State onIntentRegistered() {
    // The intent just registered must be the only one pending.
    Assert.assertEquals(1, owner.pendingIntents.size());
    CapptainBinder.handler.removeCallbacks(owner.closeTask);
    return owner.resume();
  }

  @Override
  public final State onIntentUnregistered() {
    Assert.fail("Cannot unregister intent when binder unbound.");
    return this;
  }

  @Override
  public final State onChannelClosed() {
    // Persistent binders skip scheduleClose in BoundState, so their close is scheduled only once
    // the channel closes.
    if (owner.persistent) {
    	CapptainBinder.scheduleClose(owner);
    }
    return this;
  }

  @Override
  public final State kill() {
    return CapptainBinder.activateAndClose(owner);
  }
}
