/*
 * Gives every method shown a do-nothing body that returns this, so a subclass overrides only the
 * events it handles and calls can still be chained. Because the class is abstract and
 * package-private, it can only serve as a base for builders inside this package.
 */
package com.evriza.capptain;

import com.evriza.capptain.android.service.XmppDiscovery.DiscoResult;

abstract class NoOpEventBuilder implements EventBuilder {

    @Override
    public EventBuilder kill() {
        // Returning this rather than null keeps a chain of builder calls working through any step
        // a subclass leaves alone.
        return this;
    }

    @Override
    public EventBuilder sendMessage(XmppMessage xmppMessage) {
        // ignore
        return this;
    }

    @Override
    public EventBuilder sendToDevice(String first, String second, String third) {
        // ignore
        return this;
    }

    @Override
    public EventBuilder sendC2DMRegistrationId(String text) {
        // ignore
        return this;
    }

    /**
     * The exception is dropped here. It is neither logged nor rethrown unless a subclass overrides
     * this method.
     */
    @Override
    public EventBuilder onDiscoveryFailed(Exception e) {
        // ignore
        return this;
    }
    
    @Override
    public EventBuilder onDiscovered(DiscoResult serviceResult) {
        // ignore
        return this;
    }
    
    @Override
    public EventBuilder onDisabled(boolean flag) {
        // ignore
        return this;
    }
    
    /**
     * The acknowledgement code is discarded, as are the codes in onMessageSent and
     * onC2DMRegistrationIdAcked.
     */
    @Override
    public EventBuilder onLogAcknowledged(int code) {
        // ignore
        return this;
    }
    
    @Override
    public EventBuilder onMessageSent(int code) {
        // ignore
        return this;
    }
    
    @Override
    public EventBuilder onC2DMRegistrationIdAcked(int code) {
        // ignore
        return this;
    }

    @Override
    public EventBuilder unbind() {
        return this;
    }

    @Override
    public EventBuilder onConnected() {
        return this;
    }

    @Override
    public EventBuilder onDisconnected() {
        return this;
    }

    @Override
    public EventBuilder onSignatureChanged() {
        return this;
    }

    @Override
    public EventBuilder returnH() {
        return this;
    }

    @Override
    public EventBuilder onNetworkUnavailable() {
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
    public EventBuilder onConnectionFailed() {
        return this;
    }

    @Override
    public EventBuilder returnM() {
        return this;
    }

    @Override
    public EventBuilder onBurstThresholdChanged() {
        return this;
    }

    @Override
    public EventBuilder sendToResolvedDevice(String first, String second, String third) {
        // ignore
        return this;
    }

    /**
     * The element and its time are discarded. A subclass that must deliver items has to override
     * this method.
     */
    @Override
    public EventBuilder send(XmlElement item, long time) {
        // ignore
        return this;
    }

}
