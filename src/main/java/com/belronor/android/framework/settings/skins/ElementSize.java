package com.belronor.android.framework.settings.skins;

public class ElementSize {

	private final int width;
	private final int height;

	public ElementSize(int width, int height) {
		this.width = width;
		this.height = height;
	}

	public int getWidth() {
		return width;
	}

	public int getHeight() {
		return height;
	}

}
