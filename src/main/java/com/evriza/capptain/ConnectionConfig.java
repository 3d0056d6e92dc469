package com.evriza.capptain;

/**
 * The settings a connection is created for.
 */
public interface ConnectionConfig extends SaslContext {
}
