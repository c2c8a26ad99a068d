/*
 * Base of the panel classes, holding an ElementSize, a background RGBColor and a StrokeColor, all
 * fixed at construction. WeatherTextPanel, HourlyContentPanel and TenDayPanel extend it with extra
 * fonts and colours.
 */
package com.belronor.android.framework.settings.skins;

public class SimpleWeatherPanel {

	private final ElementSize size;
	private final RGBColor backgroundColor;
	private final StrokeColor strokeColor;
	
	public SimpleWeatherPanel(ElementSize size, 
							  RGBColor backgroundColor, 
							  StrokeColor strokeColor
	) {
		this.size = size;
		this.backgroundColor = backgroundColor;
		this.strokeColor = strokeColor;
	}

	public ElementSize getSize() {
		return size;
	}

	public RGBColor getBackgroundColor() {
		return backgroundColor;
	}

	public StrokeColor getStrokeColor() {
		return strokeColor;
	}
	
}
