/*
 * Holds the header styling for the video list: a background colour, a title font, and separate
 * Padding values for the logo and the title.
 */
package com.belronor.android.framework.settings.skins;

public class VideoListView {

	/**
	 * These fields are not final, but they are assigned only in the constructor, and no method
	 * here changes them afterwards.
	 */
	private RGBColor headerBackgroundColor;
	private TextFont headerTextFont;
	private Padding headerLogoPadding;
	private Padding headerTitlePadding;

	public VideoListView(RGBColor headerBackgroundColor,
			TextFont headerTextFont,
			Padding headerLogoPadding, Padding headerTitlePadding) {
		this.headerBackgroundColor = headerBackgroundColor;
		this.headerTextFont = headerTextFont;
		this.headerLogoPadding = headerLogoPadding;
		this.headerTitlePadding = headerTitlePadding;
	}

	public RGBColor getHeaderBackgroundColor() {
		return headerBackgroundColor;
	}

	public TextFont getHeaderTextFont() {
		return headerTextFont;
	}
	
	public Padding getHeaderLogoPadding() {
	    return headerLogoPadding;
	}

	public Padding getHeaderTitlePadding() {
		return headerTitlePadding;
	}
}
