package com.evriza.capptain;

/**
 * Checksum of a CompressionStream (the stream compression is not used).
 */
final class StreamChecksum {
}
