/*
 * Receives the dialog, the chosen colour and every swatch colour when the positive button is
 * pressed.
 */
package com.welralio.tattoodesigns.colorpicker;

import android.content.DialogInterface;

public interface ColorPickerListener {
	void onClick(DialogInterface dialog, int selectedColor, Integer[] allColors);
}
