/*
 * Turns a ConnectionConfig, itself a SaslContext, into a Connection instance.
 */
package com.evriza.capptain;

/**
 * Creates connections.
 */
public interface ConnectionProvider {

	Connection createConnection(ConnectionConfig config);
}
