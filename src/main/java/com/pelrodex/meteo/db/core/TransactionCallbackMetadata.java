/*
 * Adds no members; its implicit public constructor lets code outside this package extend
 * TransactionCallback through it.
 */
package com.pelrodex.meteo.db.core;

public abstract class TransactionCallbackMetadata<T> extends TransactionCallback<T> {
}
