package com.evriza.capptain;

/**
 * An IQ get with no payload (the ping).
 */
public final class IqRequest extends IqStanza {
}
