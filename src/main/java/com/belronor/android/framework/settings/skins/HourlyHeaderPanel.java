/*
 * Holds the skin settings for the hourly header. WeatherTextPanel keeps the size, background,
 * stroke and main font, and this class adds a separate font for the date.
 */
package com.belronor.android.framework.settings.skins;

public class HourlyHeaderPanel extends WeatherTextPanel {
	
	private final TextFont dateTextFont;
	
	public HourlyHeaderPanel(ElementSize size,
			RGBColor backgroundColor,
			StrokeColor strokeColor,
			TextFont currentTextFont,
			TextFont dateTextFont
	) {
		super(size, backgroundColor, strokeColor, currentTextFont);
		this.dateTextFont = dateTextFont;
	}

	public TextFont getDateTextFont() {
		return dateTextFont;
	}

}
