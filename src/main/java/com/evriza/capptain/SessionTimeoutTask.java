/*
 * Alarm task that ends the owner's session when fired, doing nothing once no session id is set.
 */
package com.evriza.capptain;

final class SessionTimeoutTask extends AlarmTask {
  private CapptainBinder owner;

  SessionTimeoutTask(CapptainBinder owner) {
    this.owner = owner;
  }

  @Override
  public final void run() {
    if (owner.sessionId != null) {
      owner.endSession();
    }
  }
}
