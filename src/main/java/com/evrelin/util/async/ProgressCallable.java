/*
 * Computes a result, reports progress through the given listener, and may throw.
 */
package com.evrelin.util.async;

public interface ProgressCallable<T> {
	public T call(final IProgressListener pProgressListener) throws Exception;
}
