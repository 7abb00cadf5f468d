/*
 * Unchecked exception that Db.insert throws, with no message or cause, when the returned row id is
 * zero or below.
 */
package com.pelrodex.meteo.db;

public class InsertFailedException extends RuntimeException {
	private static final long serialVersionUID = 1251004417856344216L;

	public InsertFailedException() {
		super();
	}
	
	public InsertFailedException(Exception e) {
		super(e);
	}
	
	public InsertFailedException(String message, Exception e) {
		super(message, e);
	}
	
	public InsertFailedException(String message) {
		super(message);
	}
}
