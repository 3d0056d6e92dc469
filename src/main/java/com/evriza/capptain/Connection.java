package com.evriza.capptain;

/**
 * A connection as ConnectionProvider creates it (a SASL mechanism).
 */
public interface Connection {
}
