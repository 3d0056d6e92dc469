package com.evriza.capptain;

/**
 * A ConnectionProvider which create DigestMd5Mechanism instances.
 */
public final class ConnectionFactory implements ConnectionProvider {
	/**
	 * Create and return a new Connection for the given ConnectionConfig.
	 * 
	 * @param config ConnectionConfig to connect.
	 * @return A new Connection instance.
	 */
	public Connection createConnection(ConnectionConfig config) {
		return new DigestMd5Mechanism(config);
	}
}
