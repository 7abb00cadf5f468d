package com.pelrodex.meteo.util;

/*
 * Encapsulates any io exception as runtime in serialization/deserialization of beans. 
 */
public class BeanIOException extends RuntimeException {
	
	/**
	 * Fixed value keeps serialized instances compatible across recompilation.
	 */
	private static final long serialVersionUID = -5842783514192838659L;

	public BeanIOException(String message) {
		super(message);
	}
	
	public BeanIOException(String message, Throwable cause) {
		super(message, cause);
	}

}
