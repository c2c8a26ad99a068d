/*
 * Adds one main TextFont to the size, background and stroke of SimpleWeatherPanel.
 * CurrentCondition and HourlyHeaderPanel build on it to add their extra fonts.
 */
package com.belronor.android.framework.settings.skins;

public class WeatherTextPanel extends SimpleWeatherPanel {
	
	private final TextFont currentTextFont;
	
	public WeatherTextPanel(ElementSize size, 
			RGBColor backgroundColor, 
			StrokeColor strokeColor,
			TextFont currentTextFont
	) {
		super(size, backgroundColor, strokeColor);
		this.currentTextFont = currentTextFont;
	}
	
	public TextFont getCurrentTextFont() {
		return currentTextFont;
	}

}
