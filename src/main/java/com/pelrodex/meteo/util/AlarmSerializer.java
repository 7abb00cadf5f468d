/*
 * Converts Alarm objects to and from base-64 strings. Each alarm is flattened into a fixed-order
 * array of fifteen property values, and that array, or a list of such arrays, is passed to the
 * base-64 serializer. Deserializing reverses the same path. The slot order written by
 * toObjectProps must match the indexes read by toAlarm, or values land in the wrong setters.
 */
package com.pelrodex.meteo.util;

import com.pelrodex.meteo.db.model.Alarm;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.List;

public class AlarmSerializer {

	private Base64BeanDeserializer bd = new Base64BeanDeserializer();
	private Base64BeanSerializer bs = new Base64BeanSerializer();
	
	public String serializeAll(Collection<Alarm> alarms){
		List<Object[]> l = new ArrayList<Object[]>(alarms.size());
		for (Alarm a : alarms) {
			Object[] as = toObjectProps(a);
			l.add(as);
		}
		return bs.serialize(l);
	}
	
	public String serialize(Alarm a){
		Object[] props = toObjectProps(a);
		return bs.serialize(props);
	}
	
	public Alarm deserialize(String ser){
		// The input must come from serialize, not serializeAll, because the cast expects a single
		// array rather than a list of arrays.
		Object[] r = (Object[]) bd.deserialize(ser);
		return toAlarm(r);
	}
	@SuppressWarnings("unchecked")
	public List<Alarm> deserializeAll(String ser){
		// A null string, or one shorter than two characters, returns an empty list without
		// reaching the decoder.
		if(ser == null || ser.length() < 2)
			return new ArrayList<Alarm>(0);
		final List<Object[]> objects = (List<Object[]>) bd.deserialize(ser);
		final List<Alarm> ret = new ArrayList<Alarm>(objects.size());
		for(Object[] o : objects){
			Alarm a = toAlarm(o);
			ret.add(a);
		}
		return ret;
	}
	
	private Object[] toObjectProps(Alarm a){
		return new Object[]{a.getId(), a.getName(), a.getDeviceId(),
				a.getStationId(), a.getChannel(), a.getType(), a.getPeriod(),
				a.getValueType(), a.getFunction(), a.getValue1(), a.getValue2(),
				a.getUnit(), a.isFired(), a.getMeasureValue(), a.getMeasuretime()};
	}
	/**
	 * An array shorter than fifteen slots, or a slot holding a different type, fails here with an
	 * index or cast exception.
	 */
	private Alarm toAlarm(Object[] props){
		final Alarm ret = new Alarm();
		ret.setId((Long) props[0]);
		ret.setName((String) props[1]);
		ret.setDeviceId((String) props[2]);
		ret.setStationId((Integer) props[3]);
		ret.setChannel((String) props[4]);
		ret.setType((Integer) props[5]);
		ret.setPeriod((Integer) props[6]);
		ret.setValueType((Integer) props[7]);
		ret.setFunction((Integer) props[8]);
		ret.setValue1((Float) props[9]);
		ret.setValue2((Float) props[10]);
		ret.setUnit((Integer) props[11]);
		ret.setFired((Boolean) props[12]);
		ret.setMeasureValue((Float) props[13]);
		ret.setMeasuretime((Date) props[14]);
		return ret;
	}
}
