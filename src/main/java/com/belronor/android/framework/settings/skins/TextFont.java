/*
 * Describes a font as given by a skin: a name, an int size, a typeface string and an RGBColor.
 * Each is stored exactly as passed, with no checks or parsing.
 */
package com.belronor.android.framework.settings.skins;

public class TextFont {

	private final String name;
	private final int size;
	private final String typeface;
	private final RGBColor color;
	
	public TextFont(String name, int size, String typeface, RGBColor color) {
		this.name = name;
		this.size = size;
		this.typeface = typeface;
		this.color = color;
	}

	public String getName() {
		return name;
	}

	public int getSize() {
		return size;
	}

	public String getTypeface() {
		return typeface;
	}

	public RGBColor getColor() {
		return color;
	}

}
