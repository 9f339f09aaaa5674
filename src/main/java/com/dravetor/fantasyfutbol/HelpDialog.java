package com.dravetor.fantasyfutbol;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;

/**
 * A dialog that shows a help or notice layout.
 */
public class HelpDialog extends Dialog {

	public HelpDialog(Context context, Activity activity, int layout) {
		super(context, R.style.AppTheme_Dialog);
		setOwnerActivity(activity);
		setContentView(layout);
	}
}
