package com.evriza.capptain;

import com.evriza.capptain.android.service.XmppDiscovery.DiscoResult;

/**
 * An EventBuilder whose methods record nothing. Each returns this so call chains keep working, and
 * subclasses override only the calls they need.
 */
abstract class NoOpEventBuilder implements EventBuilder {

    @Override
    public EventBuilder returnSelf() {
        return this;
    }

    /**
     * The message is discarded, and no state changes on any call here.
     */
    @Override
    public EventBuilder recordItem(XmppMessage xmppMessage) {
        // ignore
        return this;
    }

    @Override
    public EventBuilder recordTriple(String first, String second, String third) {
        // ignore
        return this;
    }

    @Override
    public EventBuilder recordText(String text) {
        // ignore
        return this;
    }

    @Override
    public EventBuilder recordException(Exception e) {
        // ignore
        return this;
    }
    
    @Override
    public EventBuilder recordServiceResult(DiscoResult serviceResult) {
        // ignore
        return this;
    }
    
    @Override
    public EventBuilder recordFlag(boolean flag) {
        // ignore
        return this;
    }
    
    @Override
    public EventBuilder recordCodeA(int code) {
        // ignore
        return this;
    }
    
    @Override
    public EventBuilder recordCodeB(int code) {
        // ignore
        return this;
    }
    
    @Override
    public EventBuilder recordCodeC(int code) {
        // ignore
        return this;
    }

    /**
     * Returns this rather than a new builder, so chained calls all act on the same no-op instance.
     */
    @Override
    public EventBuilder returnB() {
        return this;
    }

    @Override
    public EventBuilder returnE() {
        return this;
    }

    @Override
    public EventBuilder returnF() {
        return this;
    }

    @Override
    public EventBuilder returnG() {
        return this;
    }

    @Override
    public EventBuilder returnH() {
        return this;
    }

    @Override
    public EventBuilder returnI() {
        return this;
    }

    @Override
    public EventBuilder returnJ() {
        return this;
    }

    @Override
    public EventBuilder returnK() {
        return this;
    }

    @Override
    public EventBuilder returnL() {
        return this;
    }

    @Override
    public EventBuilder returnM() {
        return this;
    }

    @Override
    public EventBuilder returnN() {
        return this;
    }

    @Override
    public EventBuilder recordTripleAlt(String first, String second, String third) {
        // ignore
        return this;
    }

    /**
     * Both the item and its time are dropped.
     */
    @Override
    public EventBuilder recordTimed(XmlElement item, long time) {
        // ignore
        return this;
    }

}
