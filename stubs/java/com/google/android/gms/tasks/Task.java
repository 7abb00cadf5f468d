/*
 * Host stand-in for Google Play services' Task (not the real library): a task that has already
 * succeeded with its result.
 */
package com.google.android.gms.tasks;

public class Task<T> {
	private final T result;

	public Task(T result) {
		this.result = result;
	}

	/**
	 * The listener runs at once, instead of being posted to the main thread.
	 */
	public Task<T> addOnSuccessListener(OnSuccessListener<? super T> listener) {
		listener.onSuccess(result);
		return this;
	}
}
