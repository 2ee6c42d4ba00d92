package com.zalrelor.uac.android.api;

/**
 * The pending result of an account operation.
 */
public interface ResultFuture<T> {
	/** Blocks until the operation ends; the result, or null when it failed or was canceled. */
	T getResult();

	boolean isDone();
}
