/*
 * Closing binder state: a new intent resumes the owner, the channel's unbound-and-flushed event
 * activates it, and kill activates and closes it.
 */
package com.evriza.capptain;

import junit.framework.Assert;

final class ClosingState extends BaseState {
  private CapptainBinder owner;

  ClosingState(CapptainBinder owner) {
    this.owner = owner;
  }

  @Override
  public final String toString() {
    return "Closing";
  }

  @Override
  public final State onIntentRegistered() {
    return owner.resume();
  }

  @Override
  public final State onIntentUnregistered() {
    // Assert.fail throws AssertionFailedError, so an unregister while closing aborts the caller
    // instead of changing state.
    Assert.fail("Cannot unregister intent when binder closing");
    return this;
  }

  @Override
  public final State onChannelUnboundAndFlushed() {
    return owner.activate();
  }

  @Override
  public final State kill() {
    return CapptainBinder.activateAndClose(owner);
  }
}
