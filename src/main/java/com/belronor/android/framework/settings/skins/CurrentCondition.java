/*
 * Holds the skin settings for a current-conditions panel, fixed at construction. Size, background,
 * stroke and the main text font go to WeatherTextPanel. This class adds an alternative background
 * colour and separate fonts for values and for labels.
 */
package com.belronor.android.framework.settings.skins;

public class CurrentCondition extends WeatherTextPanel {

	private final RGBColor alternativeBackgroundColor;
	private final TextFont valuesTextFont;
	private final TextFont labelsTextFont;

	public CurrentCondition(ElementSize size, RGBColor backgroundColor,
			RGBColor alternativeBackgroundColor,
			StrokeColor strokeColor,
			TextFont currentTextFont,
			TextFont valuesTextFont,
			TextFont labelsTextFont
	) {
		// The currentTextFont argument becomes the inherited main font, read back through
		// getCurrentTextFont.
		super(size, backgroundColor, strokeColor, currentTextFont);
		this.alternativeBackgroundColor = alternativeBackgroundColor;
		this.valuesTextFont = valuesTextFont;
		this.labelsTextFont = labelsTextFont;
	}

	public RGBColor getAlternativeBackgroundColor() {
		return alternativeBackgroundColor;
	}

	public TextFont getValuesTextFont() {
		return valuesTextFont;
	}

	public TextFont getLabelsTextFont() {
		return labelsTextFont;
	}

}
