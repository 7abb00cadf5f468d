package com.pelrodex.meteo.util;

/*
 * Interface for use from several JavaBean deserialization strategies. 
 */
public interface BeanDeserializer {
	
	/*
	 * 
	 * @param data string representation of object created by concrete BeanSerializer
	 * @return de-serialized Object 
	 * @throws BeanIOException 
	 */
	public Object deserialize(String data) throws BeanIOException;

}
