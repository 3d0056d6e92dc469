package com.evriza.capptain;

/**
 * Represents a message listener to be notified of received messages.
 * 
 */
public interface MessageListener {

  /**
   * Notifies listener that a message was received.
   * 
   * @param content the message content
   */
  public void onMessage(String content);

}
