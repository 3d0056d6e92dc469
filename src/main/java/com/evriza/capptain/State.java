/*
 * Binder lifecycle events; each returns the state the owner moves to next.
 */
package com.evriza.capptain;

interface State {

  State kill();

  State onIntentRegistered();

  State onChannelUnboundAndFlushed();

  State onIntentUnregistered();
  
  State onChannelClosed();
}
