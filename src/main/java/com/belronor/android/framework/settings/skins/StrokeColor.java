/*
 * Pairs an outline's int size with its RGBColor, both fixed at construction. The panels and
 * SimpleTextView take one as their strokeColor.
 */
package com.belronor.android.framework.settings.skins;

public class StrokeColor {

	private final int size;
	private final RGBColor rgbColor;
	
	public StrokeColor(int size, RGBColor rgbColor) {
		this.size = size;
		this.rgbColor = rgbColor;
	}

	public int getSize() {
		return size;
	}

	public RGBColor getRgbColor() {
		return rgbColor;
	}

}
