/*
 * Delegates to java.util.Base64's basic encoder and decoder; the decoder throws
 * IllegalArgumentException on malformed input.
 */
package com.pelrodex.meteo.util;

/**
 * Standard base 64, as the BVU server reads and writes the alarm bodies.
 */
public final class Base64 {

	public static String byteArrayToBase64(byte[] data) {
		return java.util.Base64.getEncoder().encodeToString(data);
	}

	public static byte[] base64ToByteArray(String data) {
		return java.util.Base64.getDecoder().decode(data);
	}
}
