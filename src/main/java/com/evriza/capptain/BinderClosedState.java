package com.evriza.capptain;

import junit.framework.Assert;

/**
 * A binder's state after it closed. Registering an intent reopens it.
 */
final class BinderClosedState extends BaseState {
  private CapptainBinder owner;

  BinderClosedState(CapptainBinder owner) {
    this.owner = owner;
  }

  @Override
  public final String toString() {
    return "Closed";
  }

  @Override
  public final State onIntentRegistered() {
    // The binder registers itself again before resuming, because a closed binder is expected to be
    // out of the registry.
    owner.registry.onBinderReopened(owner);
    return owner.resume();
  }

  @Override
  public final State onIntentUnregistered() {
    // Unregistering while closed counts as a programming error. Assert.fail throws, so the return
    // is never reached.
    Assert.fail("Cannot unregister intent when binder closed");
    return this;
  }

  @Override
  public final State kill() {
    // Killed while closed, the binder is already out of the registry, so it only releases its
    // references.
    return owner.close();
  }
}
