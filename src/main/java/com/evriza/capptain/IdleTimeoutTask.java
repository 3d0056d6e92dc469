package com.evriza.capptain;

final class IdleTimeoutTask extends AlarmTask {
  private CapptainBinder owner;

  IdleTimeoutTask(CapptainBinder owner) {
    this.owner = owner;
  }

  @Override
  public final void run() {
    // If binder is idle and session is still running, report the session as idle
    if (owner.sessionIdle && owner.sessionId != null) {
      // Current activity and URL extras are cleared before the idle element is sent.
      owner.activityName = "";
      owner.activityExtras = null;
      XmlElement element = new XmlElement("idle");
      element.setAttribute("id", CapptainBinder.generateId());
      element.setAttribute("sid", owner.sessionId);
      owner.logger.info("Session idled");
      owner.channel.send(element);
    }
  }
}
