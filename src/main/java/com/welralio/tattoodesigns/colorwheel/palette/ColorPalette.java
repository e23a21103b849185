/*
 * Single-value enum accepted by ColorPickerBuilder.wheelType, which does not read it.
 */
package com.welralio.tattoodesigns.colorwheel.palette;

/** How the picker lays out its colours. FLOWER: hues around the wheel, each in light and dark. */
public enum ColorPalette {
	FLOWER
}
