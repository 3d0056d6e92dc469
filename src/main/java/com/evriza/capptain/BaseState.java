package com.evriza.capptain;

/**
 * Each event returns this by default, so events a state does not override leave it unchanged.
 */
class BaseState implements State {

  @Override
  public State bindService() {
    return this;
  }

  @Override
  public State unbindService() {
    return this;
  }

  @Override
  public State unregisterIntent() {
    return this;
  }

  @Override
  public State checkPending() {
    return this;
  }

  @Override
  public State close() {
    return this;
  }
}
