/*
 * Runs work off the UI thread with an optional progress dialog and returns the outcome through a
 * result callback or an exception callback. The doAsync overloads that take a Callable fill in
 * defaults (no exception callback, not cancelable), turn string resource IDs into text, and all
 * end in the CharSequence version, which wraps the Callable in an AsyncTask. doAsyncExt returns a
 * cancellable AsyncTaskExt and also tells an AsyncTaskExtListener when it finishes.
 * doProgressAsync drives a horizontal progress bar. The last doAsync leaves threading to an
 * AsyncCallable and only manages the dialog.
 */
package com.evrelin.util.async;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.util.Log;

import java.util.concurrent.Callable;

public class ActivityUtils {
	/**
	 * 在后台线程执行一个过程，并在UI线程返回结果。
	 * 
	 * @param <T>
	 *            表示要返回结构的类型
	 * @param pContext
	 *            一般为Activity，用于弹出ProgressDialog
	 * @param pTitleResID
	 *            字符串资源ID，用于ProgressDialog的标题
	 * @param pMessageResID
	 *            字符串资源ID，用于ProgressDialog的内容
	 * @param bShowPD
	 *            表示是否显示ProgressDialog
	 * @param pCallable
	 *            执行过程，能够抛出例外
	 * @param pCallback
	 *            接收返回的结构，如果不需要回参，可以添加一个空的Callback
	 */
	public static <T> void doAsync(final Context pContext, final int pTitleResID, final int pMessageResID,
			final boolean bShowPD, final Callable<T> pCallable, final Callback<T> pCallback) {
		doAsync(pContext, pTitleResID, pMessageResID, bShowPD, pCallable, pCallback, null, false);
	}

	public static <T> void doAsync(final Context pContext, final CharSequence pTitle, final CharSequence pMessage,
			final boolean bShowPD, final Callable<T> pCallable, final Callback<T> pCallback) {
		doAsync(pContext, pTitle, pMessage, bShowPD, pCallable, pCallback, null, false);
	}

	public static <T> void doAsync(final Context pContext, final int pTitleResID, final int pMessageResID,
			final boolean bShowPD, final Callable<T> pCallable, final Callback<T> pCallback, final boolean pCancelable) {
		doAsync(pContext, pTitleResID, pMessageResID, bShowPD, pCallable, pCallback, null, pCancelable);
	}

	public static <T> void doAsync(final Context pContext, final CharSequence pTitle, final CharSequence pMessage,
			final boolean bShowPD, final Callable<T> pCallable, final Callback<T> pCallback, final boolean pCancelable) {
		doAsync(pContext, pTitle, pMessage, bShowPD, pCallable, pCallback, null, pCancelable);
	}

	public static <T> boolean doAsync(final Context pContext, final int pTitleResID, final int pMessageResID,
			final boolean bShowPD, final Callable<T> pCallable, final Callback<T> pCallback,
			final Callback<Exception> pExceptionCallback) {
		return doAsync(pContext, pTitleResID, pMessageResID, bShowPD, pCallable, pCallback, pExceptionCallback, false);
	}

	public static <T> void doAsync(final Context pContext, final CharSequence pTitle, final CharSequence pMessage,
			final boolean bShowPD, final Callable<T> pCallable, final Callback<T> pCallback,
			final Callback<Exception> pExceptionCallback) {
		doAsync(pContext, pTitle, pMessage, bShowPD, pCallable, pCallback, pExceptionCallback, false);
	}

	public static <T> boolean doAsync(final Context pContext, final int pTitleResID, final int pMessageResID,
			final boolean bShowPD, final Callable<T> pCallable, final Callback<T> pCallback,
			final Callback<Exception> pExceptionCallback, final boolean pCancelable) {
		// getString resolves both IDs on the calling thread before any task exists. An unknown ID
		// therefore throws to the caller instead of making the final overload return false.
		return doAsync(pContext, pContext.getString(pTitleResID), pContext.getString(pMessageResID), bShowPD,
				pCallable, pCallback, pExceptionCallback, pCancelable);
	}

	public static <T> boolean doAsync(final Context pContext, final CharSequence pTitle, final CharSequence pMessage,
			final boolean bShowPD, final Callable<T> pCallable, final Callback<T> pCallback,
			final Callback<Exception> pExceptionCallback, final boolean pCancelable) {
		// Becomes false only when creating or starting the task throws. Exceptions from pCallable
		// never reach this point; they go to the callbacks.
		boolean succeed = true;
		try {
			@SuppressWarnings("unchecked")
			final AsyncTask<Void, Void, Object> at = new AsyncTask<Void, Void, Object>() {

				private ProgressDialog mPD;
				// Written in doInBackground and read in onPostExecute. AsyncTask runs these
				// callbacks in that order.
				private Exception mException = null;

				@Override
				public void onPreExecute() {
					if (bShowPD) {
						mPD = WhaleProgressDialog.show(pContext, pTitle, pMessage, true, pCancelable);
						if (pCancelable) {
							// Cancel stops the task, so pCallback is not called, and reports a
							// CancelledException to the exception callback when one is given.
							mPD.setOnCancelListener(new DialogInterface.OnCancelListener() {
								public void onCancel(DialogInterface pDialogInterface) {
									cancel(true);
									if (pExceptionCallback != null) {
										pExceptionCallback.onCallback(new CancelledException());
									}
									pDialogInterface.dismiss();
								}
							});
						}
					}
					super.onPreExecute();
				}

				public Object doInBackground(final Void... params) {
					Object o = null;
					try {
						// Any Exception from the callable is stored instead of thrown, and the
						// result stays null. An Error is not caught.
						o = pCallable.call();
					} catch (final Exception e) {
						mException = e;
					}
					return o;
				}

				@Override
				public void onPostExecute(final Object result) {
					if (bShowPD) {
						try {
							mPD.dismiss();
						} catch (final Exception e) {
							Log.e("Error", e.toString());
						}
					}
					// If this runs for a cancelled task, CancelledException replaces both the
					// result and any stored exception.
					if (isCancelled()) {
						mException = new CancelledException();
					}
					if (mException == null) {
						// pCallback must not be null on this path. The unchecked cast holds
						// because result is the value pCallable returned.
						pCallback.onCallback((T) result);
					} else {
						// Without an exception callback, failures are only logged under the tag
						// "Error".
						if (pExceptionCallback == null) {
							if (mException != null) {
								Log.e("Error", mException.toString());
							}
						} else {
							pExceptionCallback.onCallback(mException);
						}
					}
					super.onPostExecute(result);
				}
			}.execute(new Void[] {});

		} catch (final Exception e) {
			succeed = false;
		}
		return succeed;
	}

	/**
	 * Completion hook for doAsyncExt. usrdata is the caller's usrobj, passed back unchanged.
	 */
	public interface AsyncTaskExtListener {
		public void OnTaskFinishSucceed(final Object result, final Object usrdata);

		public void OnTaskFinishFailed(final Object usrdata);
	}

	public static <T> AsyncTaskExt<T> doAsyncExt(final Context pContext, final CharSequence pTitle,
			final CharSequence pMessage, final boolean bShowPD, final Callable<T> pCallable,
			final Callback<T> pCallback, final Callback<Exception> pExceptionCallback, final AsyncTaskExtListener listener,
			final Object usrobj) {
		final AsyncTaskExt<T> newtask = new AsyncTaskExt<T>() {

			@Override
			public void onPreExecute() {
				if (bShowPD) {
					// The task passes itself in as an OnCancelListener; its onCancel below cancels
					// the task with interruption.
					mPD = WhaleProgressDialog.show(pContext, pTitle, pMessage, true, true, this);
				}
				super.onPreExecute();
			}

			public T doInBackground(final Void... params) {
				T o = null;
				try {
					o = pCallable.call();
				} catch (final Exception e) {
					mException = e;
				}
				return o;
			}

			@Override
			public void onPostExecute(final T result) {
				if (bShowPD) {
					try {
						// mPD may already be null after cancelTask, so it is checked first.
						if (mPD != null) {
							mPD.dismiss();
						}
					} catch (final Exception e) {
						Log.e("Error", e.toString());
					}
					mPD = null;
				}
				if (isCancelled()) {
					mException = new CancelledException();
				}
				if (mException == null) {
					// Unlike the plain doAsync, this path accepts a null pCallback.
					if (pCallback != null) {
						pCallback.onCallback(result);
					}
				} else {
					if (pExceptionCallback == null) {
						if (mException != null) {
							Log.e("Error", mException.toString());
						}
					} else {
						pExceptionCallback.onCallback(mException);
					}
				}
				// 通知已经结束
				if (listener != null) {
					// The listener hears about the outcome only after the callbacks have run.
					// Success means no exception was stored, even when the result is null.
					if (mException == null) {
						listener.OnTaskFinishSucceed(result, usrobj);
					} else {
						listener.OnTaskFinishFailed(usrobj);
					}
				}
				super.onPostExecute(result);
			}

			@Override
			public void onCancelled() {
				// AsyncTask calls this in place of onPostExecute after a cancel, so neither
				// callback runs here; only the listener is told, through OnTaskFinishFailed.
				if (bShowPD) {
					try {
						if (mPD != null) {
							mPD.dismiss();
						}
					} catch (final Exception e) {
						Log.e("Error", e.toString());
					}
				}
				mPD = null;
				// 通知已经结束
				if (listener != null) {
					listener.OnTaskFinishFailed(usrobj);
				}
			}

			@Override
			public void onCancel(final DialogInterface arg0) {
				// Cancels the task and interrupts a running callable. Dialog cleanup and the
				// listener call follow in onCancelled.
				super.cancel(true);
			}
		};

		newtask.execute(new Void[] {});
		// Returned so the caller can use cancelTask, which also removes the dialog.
		return newtask;
	}

	/**
	 * Base for doAsyncExt tasks. It holds the dialog and the captured exception that its callbacks
	 * share, and acts as the dialog's cancel listener.
	 */
	public static abstract class AsyncTaskExt<T> extends AsyncTask<Void, Void, T> implements DialogInterface.OnCancelListener {

		protected ProgressDialog mPD = null;
		protected Exception mException = null;

		public boolean cancelTask(final boolean mayInterruptIfRunning) {
			try {
				if (mPD != null) {
					mPD.dismiss();
				}
			} catch (final Exception e) {
				Log.e("Error", e.toString());
			}
			// Clearing mPD makes the later dismiss steps in onCancelled and onPostExecute skip it.
			mPD = null;
			return super.cancel(mayInterruptIfRunning);
		}

	}

	/**
	 * Marker passed to exception callbacks when a task is cancelled; it carries no message.
	 */
	public static class CancelledException extends Exception {

		private static final long serialVersionUID = -78123211381435595L;

	}

	public static <T> void doProgressAsync(final Context pContext, final int pTitleResID,
			final ProgressCallable<T> pCallable, final Callback<T> pCallback) {
		doProgressAsync(pContext, pTitleResID, pCallable, pCallback, null);
	}

	public static <T> void doProgressAsync(final Context pContext, final int pTitleResID,
			final ProgressCallable<T> pCallable, final Callback<T> pCallback, final Callback<Exception> pExceptionCallback) {
		@SuppressWarnings("unchecked")
		final AsyncTask<Void, Integer, Object> at = new AsyncTask<Void, Integer, Object>() {

			private ProgressDialog mPD;
			private Exception mException = null;

			@Override
			public void onPreExecute() {
				mPD = new ProgressDialog(pContext);
				// setTitle(int) takes the resource ID directly, whereas the doAsync overloads
				// resolve it to a string first.
				mPD.setTitle(pTitleResID);
				mPD.setIcon(android.R.drawable.ic_menu_save);
				mPD.setIndeterminate(false);
				mPD.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
				mPD.show();
				super.onPreExecute();
			}

			public Object doInBackground(final Void... params) {
				Object o = null;
				try {
					// The listener passes each pProgress value to onProgressUpdate, which sets it
					// on the bar.
					o = pCallable.call(new IProgressListener() {
						public void onProgressChanged(final int pProgress) {
							onProgressUpdate(pProgress);
						}
					});
				} catch (final Exception e) {
					mException = e;
				}
				return o;
			}

			@Override
			public void onProgressUpdate(final Integer... values) {
				// Only the first value is used. The bar keeps ProgressDialog's default maximum of
				// 100, so callers report progress on that scale.
				mPD.setProgress(values[0]);
			}

			@Override
			public void onPostExecute(final Object result) {
				try {
					mPD.dismiss();
				} catch (final Exception e) {
					Log.e("Error", e.toString());
				}
				if (isCancelled()) {
					mException = new CancelledException();
				}
				if (mException == null) {
					// pCallback must not be null on this path.
					pCallback.onCallback((T) result);
				} else {
					if (pExceptionCallback == null) {
						Log.e("Error", mException.toString());
					} else {
						pExceptionCallback.onCallback(mException);
					}
				}
				super.onPostExecute(result);
			}
		}.execute(new Void[] {});
	}

	public static <T> void doAsync(final Context pContext, final int pTitleResID, final int pMessageResID,
			final AsyncCallable<T> pAsyncCallable, final Callback<T> pCallback, final Callback<Exception> pExceptionCallback) {
		// The dialog is shown before pAsyncCallable is called and stays up until one of the
		// wrapped callbacks dismisses it.
		final ProgressDialog pd = ProgressDialog.show(pContext, pContext.getString(pTitleResID),
				pContext.getString(pMessageResID));
		// Threading is left to pAsyncCallable. Each wrapper dismisses the dialog before
		// forwarding, so a callable that never calls either one leaves the dialog showing.
		pAsyncCallable.call(new Callback<T>() {
			public void onCallback(final T result) {
				try {
					pd.dismiss();
				} catch (final Exception e) {
					Log.e("Error", e.toString());
				}
				// pCallback must not be null; the exception path checks its own callback, but this
				// one does not.
				pCallback.onCallback(result);
			}
		}, new Callback<Exception>() {
			public void onCallback(final Exception pException) {
				// The dialog is closed on failure too.
				try {
					pd.dismiss();
				} catch (final Exception e) {
					Log.e("Error", e.toString());
				}
				if (pExceptionCallback != null) {
					pExceptionCallback.onCallback(pException);
				}
			}
		});
	}
}
