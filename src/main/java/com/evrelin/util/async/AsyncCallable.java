/*
 * Starts work that later reports through either a result callback or an exception callback.
 */
package com.evrelin.util.async;

public interface AsyncCallable<T> {

	void call(final Callback<T> pCallback, final Callback<Exception> pExceptionCallback);

}
