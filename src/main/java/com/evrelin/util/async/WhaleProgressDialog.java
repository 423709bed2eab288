/*
 * Creates a ProgressDialog, applies the given settings, shows it at once and returns it so the
 * caller can dismiss it later.
 */
package com.evrelin.util.async;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;

/**
 * Builds and shows the app's progress dialogs; the title may be null.
 */
public class WhaleProgressDialog {
	
	public static ProgressDialog show(Context context, CharSequence title, CharSequence message,
			boolean indeterminate, boolean cancelable)
	{
		// Passing null means no cancel callback.
		return show(context, title, message, indeterminate, cancelable, null);
	}
	
	/**
	 * The cancel listener is called when the dialog is cancelled (back key), only if cancelable.
	 */
	public static ProgressDialog show(Context context, CharSequence title, CharSequence message,
			boolean indeterminate, boolean cancelable, DialogInterface.OnCancelListener cancelListener)
	{
		ProgressDialog dialog = new ProgressDialog(context);
		dialog.setTitle(title);
		dialog.setMessage(message);
		dialog.setIndeterminate(indeterminate);
		// With cancelable false the back key does not close the dialog, so the caller must dismiss
		// it.
		dialog.setCancelable(cancelable);
		dialog.setOnCancelListener(cancelListener);
		dialog.show();
		return dialog;
	}
}
