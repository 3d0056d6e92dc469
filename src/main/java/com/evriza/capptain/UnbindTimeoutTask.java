/*
 * Delayed task that closes a binder left unbound; if the binder has moved out of its unbound
 * state, run does nothing.
 */
package com.evriza.capptain;

final class UnbindTimeoutTask implements Runnable {
  private CapptainBinder owner;

  UnbindTimeoutTask(CapptainBinder owner) {
    this.owner = owner;
  }

  @Override
  public final void run() {
    if (owner.state == owner.unboundState) {
      // The state is set before unbinding so that ClosingState handles the channel's
      // unbound-and-flushed event.
      owner.state = owner.closingState;
      if (owner.sessionId != null) {
        owner.endSession();
      }
      owner.channel.unbind();
    }
  }
}
