/*
 * Bound binder state: unregistering the last pending intent moves the owner to its unbound state,
 * and kill activates and closes it.
 */
package com.evriza.capptain;

final class BoundState extends BaseState {
  private CapptainBinder owner;

  BoundState(CapptainBinder owner) {
    this.owner = owner;
  }

  @Override
  public final String toString() {
    return "Bound";
  }

  @Override
  public final State onIntentUnregistered() {
    // While other intents remain pending (two registered, one removed), the binder stays bound.
    if (owner.pendingIntents.isEmpty()) {
      // Persistent binders do not schedule a close here; UnboundState.onChannelClosed does it.
      if (owner.persistent ) {
      	String message = "Binder " + owner.packageName + " unbound but persistent";
      } else {
	      CapptainBinder.scheduleClose(owner);
      }
      if (owner.sessionId != null && !owner.sessionIdle) {
      	owner.startIdleTimer();
      }
      return owner.unboundState;
    }
    return this;
  }

  @Override
  public final State kill() {
    return CapptainBinder.activateAndClose(owner);
  }
}
