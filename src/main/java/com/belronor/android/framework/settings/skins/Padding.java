package com.belronor.android.framework.settings.skins;

public class Padding {

	private final int left;
	private final int top;
	private final int bottom;

	public Padding(int left, int top, int bottom) {
		this.left = left;
		this.top = top;
		this.bottom = bottom;
	}

	public int getLeft() {
		return left;
	}

	public int getTop() {
		return top;
	}

	/**
	 * The skin sets no right padding.
	 */
	public int getRight() {
		return 0;
	}

	public int getBottom() {
		return bottom;
	}

}
