package com.evriza.capptain;

import junit.framework.Assert;

final class ClosedState2 extends BaseState {
  private CapptainBinder owner;

  ClosedState2(CapptainBinder owner) {
    this.owner = owner;
  }

  @Override
  public final String toString() {
    return "Closed";
  }

  @Override
  public final State unbindService() {
    // The binder registers itself again before resuming, because a closed binder is expected to be
    // out of the registry.
    owner.registry.onBinderReopened(owner);
    return owner.resume();
  }

  @Override
  public final State unregisterIntent() {
    Assert.fail("Cannot unregister intent when binder closed");
    return this;
  }

  @Override
  public final State bindService() {
    // Binding while closed moves through close() rather than bind().
    return owner.close();
  }
}
