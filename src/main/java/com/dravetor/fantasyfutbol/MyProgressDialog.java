/*
 * Builds the loading dialog through ctor, which makes it indeterminate and not cancelable and
 * gives it the msg_loading text; the caller must show and dismiss it.
 */
package com.dravetor.fantasyfutbol;

import android.app.ProgressDialog;
import android.content.Context;

/**
 * The indeterminate, non-cancelable "loading" dialog of the screens.
 */
public class MyProgressDialog extends ProgressDialog {

	public MyProgressDialog(Context context) {
		super(context);
	}

	public static MyProgressDialog ctor(Context context) {
		MyProgressDialog dialog = new MyProgressDialog(context);
		dialog.setIndeterminate(true);
		dialog.setCancelable(false);
		dialog.setMessage(context.getString(R.string.msg_loading));
		return dialog;
	}
}
