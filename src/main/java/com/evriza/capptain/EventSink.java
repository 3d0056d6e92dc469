package com.evriza.capptain;

/**
 * The factory events under their other names, for a state that ignores them all.
 */
public interface EventSink extends FactoryResult {

	/**
	 * Every event returns an EventSink, so a sink stays a sink across events.
	 */
	EventSink onConnect();

	EventSink onDisconnect();

	EventSink onClose();

	EventSink onChannel(Channel channel);

	EventSink onOpen();

	EventSink onReady();

	EventSink onError(Exception e);

	EventSink onTimeout();

	EventSink onIdle();

	EventSink onResume();

	EventSink onStop();
}
