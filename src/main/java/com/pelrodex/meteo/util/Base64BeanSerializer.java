/*
 * Writes a Serializable object with Java serialization into an in-memory buffer and returns the
 * bytes as a base-64 string. Subclasses can wrap the buffer through wrap. Write failures become
 * BeanIOException, and non-serializable input raises IllegalArgumentException.
 */
package com.pelrodex.meteo.util;

import java.io.OutputStream;
import java.io.Serializable;

/*
 * Serializes java.io.Serializable objects to base-64 strings.
 */
public class Base64BeanSerializer implements BeanSerializer {
	
	private void serialize(Serializable head,OutputStream os) throws BeanIOException {
		java.io.ObjectOutputStream oos;
		try {
			oos = new java.io.ObjectOutputStream(os);
			oos.writeObject(head);
			// Closing flushes the object stream, so every byte reaches the buffer before
			// toByteArray reads it.
			oos.close();
		} catch (Exception e) {
			throw new BeanIOException("serialize failed", e);
		}
	}
	
	public String serialize(Object object) throws BeanIOException {
		if(object instanceof Serializable){
			final java.io.ByteArrayOutputStream bos = new java.io.ByteArrayOutputStream(8192);
			serialize((java.io.Serializable) object, wrap(bos));
			return Base64.byteArrayToBase64(bos.toByteArray());
		}else
			throw new IllegalArgumentException("This base64serializer can serialize only java.io.Serializable");
	}
	
	protected OutputStream wrap(java.io.ByteArrayOutputStream bos) {
		return bos;

	}
}
