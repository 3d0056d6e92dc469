package com.evriza.capptain;

/**
 * Handles a StreamSource's stream.
 */
public interface StreamHandler {
}
