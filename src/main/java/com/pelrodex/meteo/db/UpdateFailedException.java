/*
 * Unchecked exception that Db.update throws, with no message or cause, when the update changes
 * zero rows.
 */
package com.pelrodex.meteo.db;

public class UpdateFailedException extends RuntimeException {
	private static final long serialVersionUID = 1251004417856344216L;

	public UpdateFailedException() {
		super();
	}
	
	public UpdateFailedException(Exception e) {
		super(e);
	}
	
	public UpdateFailedException(String message, Exception e) {
		super(message, e);
	}
	
	public UpdateFailedException(String message) {
		super(message);
	}
}
