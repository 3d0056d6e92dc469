package com.evriza.capptain.android.service;

import com.evriza.capptain.HexUtil;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * MD5 of strings.
 */
public final class Md5Hasher {

	private Md5Hasher() {
	}

	/** Lower-case hex MD5 of the UTF-8 bytes of the value. */
	public static String hash(String value) {
		try {
			// E.g. "abc" hashes to 900150983cd24fb0d6963f7d28e17f72; a null value throws
			// NullPointerException.
			return HexUtil.toHex(MessageDigest.getInstance("MD5").digest(value.getBytes("UTF-8")));
		} catch (NoSuchAlgorithmException e) {
			// Every Java platform must provide MD5 and UTF-8, so these branches do not occur in
			// practice.
			throw new RuntimeException(e);
		} catch (UnsupportedEncodingException e) {
			throw new RuntimeException(e);
		}
	}
}
