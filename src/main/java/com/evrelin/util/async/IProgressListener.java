/*
 * Receives integer progress updates that a ProgressCallable reports while it works.
 */
package com.evrelin.util.async;

public interface IProgressListener {

	public void onProgressChanged(final int pProgress);
}
