/*
 * Aggregation kinds: minimum, maximum, average and sum.
 */
package com.pelrodex.meteo.db.model;

public enum MinMaxAvgSumType {

	MIN, MAX, AVG, SUM 
	
}
