package com.evriza.capptain;

/**
 * What a ParserFactory is asked to parse.
 */
public interface ParseRequest {
}
