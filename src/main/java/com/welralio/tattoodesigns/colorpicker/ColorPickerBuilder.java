/*
 * Fluent builder: the setters record the title, starting colour, hue count and listeners, and
 * build turns them into an AlertDialog. build lays out a preview strip and two rows of density
 * swatches from getColors. Each tap updates selectedColor, the preview and the change listener.
 * The positive button reports the final selectedColor together with the whole palette.
 */
package com.welralio.tattoodesigns.colorpicker;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.view.View;
import android.widget.LinearLayout;

import com.welralio.tattoodesigns.colorwheel.ColorChangeListener;
import com.welralio.tattoodesigns.colorwheel.palette.ColorPalette;

/**
 * A colour-picker dialog: a preview of the chosen colour over rows of swatches. density is the
 * number of hues around the wheel; a tap on a swatch chooses it, and the positive button hands
 * the choice on.
 */
public class ColorPickerBuilder {

	private Context context;
	private AlertDialog.Builder builder;
	private int selectedColor;
	/**
	 * Ten hues by default, giving 20 swatches in two rows.
	 */
	private int density = 10;
	private ColorChangeListener changeListener;
	private ColorPickerListener positiveListener;
	/**
	 * String resource id for the positive button; it stays 0 until setPositiveButton is called.
	 */
	private int positiveText;

	private ColorPickerBuilder(Context context) {
		this.context = context;
		builder = new AlertDialog.Builder(context);
	}

	public static ColorPickerBuilder with(Context context) {
		return new ColorPickerBuilder(context);
	}

	public ColorPickerBuilder setTitle(int title) {
		builder.setTitle(title);
		return this;
	}

	public ColorPickerBuilder initialColor(int color) {
		selectedColor = color;
		return this;
	}

	/** FLOWER, the only layout there is, is the one getColors makes. */
	public ColorPickerBuilder wheelType(ColorPalette palette) {
		return this;
	}

	public ColorPickerBuilder density(int density) {
		this.density = density;
		return this;
	}

	public ColorPickerBuilder setOnColorSelectedListener(ColorChangeListener listener) {
		changeListener = listener;
		return this;
	}

	public ColorPickerBuilder setPositiveButton(int text, ColorPickerListener listener) {
		positiveText = text;
		positiveListener = listener;
		return this;
	}

	public ColorPickerBuilder setNegativeButton(int text, DialogInterface.OnClickListener listener) {
		builder.setNegativeButton(text, listener);
		return this;
	}

	/** FLOWER's colours: each hue of the wheel at full brightness, then the same hues darker. */
	Integer[] getColors() {
		Integer[] colors = new Integer[density * 2];
		for (int i = 0; i < colors.length; i++) {
			// i % density repeats the hues in the second row: with density 10, i = 13 gets hue
			// 108, as i = 3 does.
			float hue = 360f * (i % density) / density;
			// Saturation is always full; value 1 for the first density entries and 0.6 for the
			// rest makes the darker row.
			colors[i] = Color.HSVToColor(new float[] { hue, 1f, i < density ? 1f : 0.6f });
		}
		return colors;
	}

	public AlertDialog build() {
		final Integer[] colors = getColors();
		// 48 dp in pixels, the height of the preview and of every swatch.
		int size = (int) (48 * context.getResources().getDisplayMetrics().density);
		LinearLayout content = new LinearLayout(context);
		content.setOrientation(LinearLayout.VERTICAL);
		final View preview = new View(context);
		preview.setBackgroundColor(selectedColor);
		content.addView(preview, LinearLayout.LayoutParams.MATCH_PARENT, size);
		for (int row = 0; row < 2; row++) {
			LinearLayout swatches = new LinearLayout(context);
			for (int i = 0; i < density; i++) {
				final int color = colors[row * density + i];
				View swatch = new View(context);
				swatch.setBackgroundColor(color);
				swatch.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						selectedColor = color;
						preview.setBackgroundColor(color);
						if (changeListener != null) {
							changeListener.onColorSelected(color);
						}
					}
				});
				// Width 0 with weight 1 shares each row's width equally among its swatches.
				swatches.addView(swatch, new LinearLayout.LayoutParams(0, size, 1));
			}
			content.addView(swatches);
		}
		builder.setView(content);
		builder.setPositiveButton(positiveText, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				if (positiveListener != null) {
					// The field is read at click time, so the last tapped swatch wins; with no tap
					// it is the initial colour.
					positiveListener.onClick(dialog, selectedColor, colors);
				}
			}
		});
		return builder.create();
	}
}
