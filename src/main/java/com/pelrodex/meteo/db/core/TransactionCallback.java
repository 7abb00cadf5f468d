/*
 * Unit of work for Db.runInTransaction; its package-private constructor limits subclasses to this
 * package.
 */
package com.pelrodex.meteo.db.core;

public abstract class TransactionCallback<T> {
	TransactionCallback() {}

	public abstract T doInTransaction(TransactionStatus status);
}
