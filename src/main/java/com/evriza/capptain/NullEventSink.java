/*
 * Sink whose callbacks ignore their arguments and return the sink itself. A caller that keeps the
 * returned sink therefore stays on this no-op sink through connect, error, idle, stop and every
 * other event.
 */
package com.evriza.capptain;

/**
 * This empty implementation of EventSink casts off all calls.
 * 
 */
class NullEventSink implements EventSink {

  /**
   * {@inheritDoc}
   */
  @Override
  public EventSink onConnect() {
    return this;
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public EventSink onDisconnect() {
    return this;
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public EventSink onClose() {
    return this;
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public EventSink onChannel(Channel channel) {
    return this;
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public EventSink onOpen() {
    return this;
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public EventSink onReady() {
    return this;
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public EventSink onError(Exception e) {
    // The exception is neither logged nor rethrown.
    return this;
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public EventSink onTimeout() {
    return this;
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public EventSink onIdle() {
    return this;
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public EventSink onResume() {
    return this;
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public EventSink onStop() {
    return this;
  }
}
