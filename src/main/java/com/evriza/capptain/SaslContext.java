package com.evriza.capptain;

/**
 * What a SASL mechanism authenticates for (the connection's settings).
 */
public interface SaslContext {
}
