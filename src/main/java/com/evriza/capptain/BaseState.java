/*
 * Default State that ignores every event: each handler returns this, so the owner keeps its state
 * unless a subclass overrides that event.
 */
package com.evriza.capptain;

class BaseState implements State {

  @Override
  public State kill() {
    return this;
  }

  @Override
  public State onIntentRegistered() {
    return this;
  }

  @Override
  public State onIntentUnregistered() {
    return this;
  }

  @Override
  public State onChannelClosed() {
    return this;
  }

  @Override
  public State onChannelUnboundAndFlushed() {
    return this;
  }
}
