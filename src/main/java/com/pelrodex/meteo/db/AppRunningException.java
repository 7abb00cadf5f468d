/*
 * Unchecked exception with message, cause, both or neither; it passes up through callers without
 * needing a throws clause.
 */
package com.pelrodex.meteo.db;

public class AppRunningException extends RuntimeException {
	private static final long serialVersionUID = 1251004417856344216L;

	public AppRunningException() {
		super();
	}
	
	public AppRunningException(Exception e) {
		super(e);
	}
	
	public AppRunningException(String message, Exception e) {
		super(message, e);
	}
	
	public AppRunningException(String message) {
		super(message);
	}
}
