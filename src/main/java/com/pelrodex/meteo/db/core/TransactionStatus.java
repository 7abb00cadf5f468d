/*
 * Rollback flag, false until setRollback runs; once set, it cannot be cleared.
 */
package com.pelrodex.meteo.db.core;

public class TransactionStatus {
	private boolean rollback;
	
	public void setRollback() {
		rollback = true;
	}
	
	public boolean isRollback() {
		return rollback;
	}
}
