package com.pelrodex.meteo.util;

/*
 * Interface for use from several JavaBean serialization strategies.  
 */
public interface BeanSerializer {
	
	/*
	 * 
	 * @param object java object with properties that can be serialized.
	 * @return serialized object as String - Base-64 or CSV or other representation defined from concrete implementation.   
	 * @throws BeanIOException 
	 */
	public String serialize(Object object) throws BeanIOException  ;

}
