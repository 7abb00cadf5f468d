/*
 * Decodes a base-64 string to bytes and reads one Java-serialized object from them, resolving
 * classes through the current thread's context class loader. Any failure, in decoding or in
 * reading, is rethrown as the unchecked BeanIOException.
 */
package com.pelrodex.meteo.util;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectStreamClass;

/*
 * Restores objects from the base-64 strings written by Base64BeanSerializer.
 */
public class Base64BeanDeserializer implements BeanDeserializer {
	
	public Object deserialize(String base64data) throws BeanIOException {
		ObjectInputStream ois = null;
		try {
			ByteArrayInputStream bais = new ByteArrayInputStream(Base64.base64ToByteArray(base64data)); 
			ois = new ContextClassLoaderObjectInputStream(wrap(bais));
			// Only the first object in the stream is read; any later bytes are ignored.
			Object result = ois.readObject();
			ois.close();
			return result;
		} catch (Exception e) {
			throw new BeanIOException("deserialize failed", e);
		}
	}
	
	/**
	 * Subclass hook that can insert a stream layer between the raw bytes and the object reader; by
	 * default it adds none.
	 */
	protected InputStream wrap(InputStream is) {
		return is;
	}

	public static class ContextClassLoaderObjectInputStream extends
			ObjectInputStream {

		public ContextClassLoaderObjectInputStream() throws IOException {
			super();
		}

		public ContextClassLoaderObjectInputStream(InputStream in)
				throws IOException {
			super(in);

		}

		/**
		 * Looks up each class by name in the thread's context class loader without initializing
		 * it, so types visible only to that loader can still be read.
		 */
		@SuppressWarnings({ "unchecked", "rawtypes" })
		@Override
		protected Class resolveClass(ObjectStreamClass desc) throws IOException,
				ClassNotFoundException {
			ClassLoader currentClassLoader = Thread.currentThread()
					.getContextClassLoader();
			return Class.forName(desc.getName(), false, currentClassLoader);
		}
	}

}
