/*
 * Builds a non-cancelable dialog with no title whose only content is an indeterminate spinner. The
 * window is transparent, so only the spinner shows. setColorRes tints the spinner, and run shows
 * the dialog at most once.
 */
package com.android.progressview;

import android.app.Dialog;
import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.content.ContextCompat;
import android.view.Window;
import android.widget.ProgressBar;

/** A spinner over the screen while something loads: run() shows it, dismiss() hides it. */
public class ProgressView extends Dialog {

	private ProgressBar progressBar;

	public ProgressView(Context context) {
		super(context);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		progressBar = new ProgressBar(context);
		setContentView(progressBar);
		// Back cannot close it, so whoever calls run must also call dismiss.
		setCancelable(false);
		getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
	}

	public void setColorRes(int colorRes) {
		progressBar.setIndeterminateTintList(
				ColorStateList.valueOf(ContextCompat.getColor(getContext(), colorRes)));
	}

	public void run() {
		if (!isShowing()) {
			show();
		}
	}
}
