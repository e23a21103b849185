/*
 * Two one-call helpers for user messages: a short toast, and an alert whose only button is OK,
 * which just closes it.
 */
package com.welralio.tattoodesigns.dialogs;

import android.app.AlertDialog;
import android.content.Context;
import android.widget.Toast;

public class AlertHelper {

	/** A short notice over the screen. */
	public void showMessage(Context context, String message) {
		Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
	}

	/** An alert with an OK button; cancelable lets back or a tap outside close it too. */
	public void showAlert(Context context, String title, String message, boolean cancelable) {
		new AlertDialog.Builder(context).setTitle(title).setMessage(message)
				.setCancelable(cancelable).setPositiveButton(android.R.string.ok, null).show();
	}
}
