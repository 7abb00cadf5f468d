/*
 * Collection helpers: one splits a collection into fixed-size chunks, and one indexes measures by
 * their time value.
 */
package com.pelrodex.meteo.util;

import android.util.LongSparseArray;

import com.pelrodex.meteo.db.model.Measure;

import java.util.ArrayList;
import java.util.Collection;

public class UtilMisc {

	public static <T> Collection<Collection<T>> split(Collection<T> src, int maxElementCount){
		Collection<Collection<T>> ret = new ArrayList<Collection<T>>();
		Collection<T> part = new ArrayList<T>();
		int cnt = 0;
		for(T e : src){
			// A new chunk starts every maxElementCount elements, so 7 elements with a maximum of 3
			// give chunks of 3, 3 and 1. An empty source gives no chunks, and a maximum of zero
			// throws ArithmeticException.
			if(cnt % maxElementCount == 0){
				part = new ArrayList<T>();
				ret.add(part);
			}
			part.add(e);
			cnt++;
		}
		return ret;
	}
	
	public static LongSparseArray<? extends Measure> toByTime(Collection<? extends Measure> src){
		LongSparseArray<Measure> ret = new LongSparseArray<Measure>();
		for(Measure m : src){
			// Measures sharing a time overwrite one another, so the last one iterated is kept.
			ret.put(m.getTime(), m);
		}
		return ret;
	}
}
