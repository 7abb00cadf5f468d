/*
 * One-method callback returning a T; unlike TransactionCallback, it receives no status.
 */
package com.pelrodex.meteo.db;

public interface SyncCallback<T> {
	public T doInTransaction();
}
