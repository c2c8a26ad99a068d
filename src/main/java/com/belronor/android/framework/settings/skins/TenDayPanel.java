/*
 * Holds the skin settings for a ten-day panel. Size, background and stroke go to
 * SimpleWeatherPanel. This class adds an alternative background, top and bottom separator colours,
 * and fonts for day text and pop text.
 */
package com.belronor.android.framework.settings.skins;

public class TenDayPanel extends SimpleWeatherPanel {
	
	private final RGBColor alternativeBackgroundColor;
	private final RGBColor topSeparator;
	private final RGBColor bottomSeparator;
	private final TextFont dayTextFont;
	private final TextFont popTextFont;

    /**
     * The three extra colours come between backgroundColor and strokeColor in the parameter list.
     * This is not the order the superclass uses, so arguments must follow this list.
     */
    public TenDayPanel(ElementSize size,
			RGBColor backgroundColor,
			RGBColor alternativeBackgroundColor,
			RGBColor topSeparator,
			RGBColor bottomSeparator,
			StrokeColor strokeColor,
			TextFont dayTextFont,
			TextFont popTextFont
	) {
		super(size, backgroundColor, strokeColor);
		this.alternativeBackgroundColor = alternativeBackgroundColor;
		this.topSeparator = topSeparator;
		this.bottomSeparator = bottomSeparator;
		this.dayTextFont = dayTextFont;
		this.popTextFont = popTextFont;
	}

	public RGBColor getAlternativeBackgroundColor() {
		return alternativeBackgroundColor;
	}

	public RGBColor getTopSeparator() {
		return topSeparator;
	}

	public RGBColor getBottomSeparator() {
		return bottomSeparator;
	}

	public TextFont getDayTextFont() {
		return dayTextFont;
	}

	public TextFont getPopTextFont() {
		return popTextFont;
	}

	
	

}
