/*
 * Receives each swatch colour as it is tapped, before any confirmation.
 */
package com.welralio.tattoodesigns.colorwheel;

public interface ColorChangeListener {
	void onColorSelected(int color);
}
