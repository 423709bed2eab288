/*
 * Receives a single value, such as a result or an exception, from asynchronous work.
 */
package com.evrelin.util.async;

public interface Callback<T> {
	void onCallback(final T pCallbackValue);
}
