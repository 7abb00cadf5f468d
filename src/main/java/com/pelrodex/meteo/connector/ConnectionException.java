/*
 * Keeps the failing request's path or reason as the message and the underlying exception as the
 * cause.
 */
package com.pelrodex.meteo.connector;

/**
 * Unchecked: the BVU server could not be reached, or its answer could not be read.
 */
public class ConnectionException extends RuntimeException {

	private static final long serialVersionUID = 4361527896211353781L;

	public ConnectionException(String message, Throwable cause) {
		super(message, cause);
	}
}
