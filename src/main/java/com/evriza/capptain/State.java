package com.evriza.capptain;

/**
 * Each event returns the state the binder should move to next.
 */
interface State {

  State bindService();

  State unbindService();

  State close();

  State unregisterIntent();
  
  State checkPending();
}
