/*
 * Unchecked exception with message, cause, both or neither; as a RuntimeException it needs no
 * throws clause.
 */
package com.pelrodex.meteo.db;

public class ServiceAbortException extends RuntimeException {
	private static final long serialVersionUID = 1251004417856344216L;

	public ServiceAbortException() {
		super();
	}
	
	public ServiceAbortException(Exception e) {
		super(e);
	}
	
	public ServiceAbortException(String message, Exception e) {
		super(message, e);
	}
	
	public ServiceAbortException(String message) {
		super(message);
	}
}
