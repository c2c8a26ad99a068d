/*
 * Holds the skin settings for hourly content, fixed at construction. Size, background and stroke
 * are kept by SimpleWeatherPanel. This class adds one TextFont each for condition, precipitation,
 * wind and temperature text, plus a SimpleTextView for the hour.
 */
package com.belronor.android.framework.settings.skins;

public class HourlyContentPanel extends SimpleWeatherPanel {
	
	private final TextFont conditionTextFont;
	private final TextFont precipitationTextFont;
	private final TextFont windTextFont;
	private final TextFont tempTextFont; 
	/**
	 * Unlike the four plain fonts, the hour text also carries its own shadow flag and stroke,
	 * grouped in a SimpleTextView.
	 */
	private final SimpleTextView hourText;
	
	public HourlyContentPanel(ElementSize size,
			RGBColor backgroundColor,
			StrokeColor strokeColor,
			TextFont conditionTextFont,
			TextFont precipitationTextFont,
			TextFont windTextFont,
			TextFont tempTextFont,
			SimpleTextView hourText
	) {
		// Only the shared size, background and stroke go up to the base class. The four fonts and
		// the hour view stay here.
		super(size, backgroundColor, strokeColor);
		this.conditionTextFont = conditionTextFont;
		this.precipitationTextFont = precipitationTextFont;
		this.windTextFont = windTextFont;
		this.tempTextFont = tempTextFont;
		this.hourText = hourText;
	}

	public TextFont getConditionTextFont() {
		return conditionTextFont;
	}

	public TextFont getPrecipitationTextFont() {
		return precipitationTextFont;
	}

	public TextFont getWindTextFont() {
		return windTextFont;
	}

	public TextFont getTempTextFont() {
		return tempTextFont;
	}
	
	public SimpleTextView getHourText() {
		return hourText;
	}

}
