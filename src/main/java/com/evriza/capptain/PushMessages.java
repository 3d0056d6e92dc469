package com.evriza.capptain;

import java.util.Iterator;
import java.util.List;

public final class PushMessages extends XmlPayload {

  private String appId;
  private List messages;

  /**
   * Create a PushMessages with an application ID.
   * 
   * @param appId
   *            the application ID
   */
  public PushMessages(String appId) {
    this.appId = appId;
  }

  /**
   * Create a PushMessages with an application ID and a list of push messages.
   * 
   * @param appId
   *            the application ID
   * @param messages
   *            the list of push messages
   */
  public PushMessages(String appId, List messages) {
    this.appId = appId;
    this.messages = messages;
  }

  /**
   * @return the list of push messages
   */
  public List getMessages() {
    return messages;
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public String toXml() {
    StringBuilder output = new StringBuilder();

    // The opening tag is left unclosed so it can end with either ">" or "/>" below.
    output.append("<messages xmlns='").append("urn:evriza:ermin:push:0").append("'");
    if (appId != null) {
      output.append(" appid='").append(appId).append("'");
    }
    // A null or empty list produces a self-closing element.
    if (messages != null && !messages.isEmpty()) {
      output.append(">");
      for (Iterator it = messages.iterator(); it.hasNext();) {
        PushMessage message = (PushMessage) it.next();
        output.append("<message id='").append(message.getId()).append("' ");
        // Id and reply-to are written without escaping, and a null value prints as "null".
        output.append("replyto='").append(message.getReplyTo()).append("'>");
        // The payload goes inside CDATA without escaping, so a payload containing "]]>" would end
        // the section early.
        output.append("<payload><![CDATA[").append(message.getPayload()).append("]]></payload>\n");
        output.append("<signature>").append(message.getSignature()).append("</signature>");
        output.append("</message>");
      }
      output.append("</messages>");
    } else {
      output.append("/>");
    }
    return output.toString();
  }
}
