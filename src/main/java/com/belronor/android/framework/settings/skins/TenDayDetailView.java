/*
 * Holds the skin settings for the ten-day detail view in final fields set by its one constructor:
 * seven RGBColor values and five TextFont values. It extends no panel class, so it has no
 * ElementSize or StrokeColor. Its outline is a plain RGBColor rather than a sized stroke.
 */
package com.belronor.android.framework.settings.skins;

public class TenDayDetailView {
	
	private final RGBColor backgroundColor;
	/**
	 * A second background colour, kept beside backgroundColor in the same way the panels keep
	 * their alternativeBackgroundColor.
	 */
	private final RGBColor alternativeBackgroundColor;
	private final RGBColor outlineColor;
	/**
	 * The header and middle separators each come as a top and bottom colour pair, like
	 * TenDayPanel's topSeparator and bottomSeparator.
	 */
	private final RGBColor headerTopSeparator;
	private final RGBColor headerBottomSeparator;
	private final RGBColor middleTopSeparator; 
	private final RGBColor middleBottomSeparator;
	/**
	 * There are five fonts: one for the date, a labels and values pair, and a separate detail
	 * values and detail labels pair.
	 */
	private final TextFont tenDayDateTextFont;
	private final TextFont labelsTextFont;
	private final TextFont valuesTextFont;
	private final TextFont detailValuesTextFont;
	private final TextFont detailLabelsTextFont;

    /**
     * Callers must pass the seven colours before the five fonts, in the same order as the fields.
     * All colour parameters share one type, and so do all font parameters, so swapping two of them
     * still compiles and silently mixes up the settings.
     */
    public TenDayDetailView(RGBColor backgroundColor,
			RGBColor alternativeBackgroundColor,
			RGBColor outlineColor,
			RGBColor headerTopSeparator,
			RGBColor headerBottomSeparator,
			RGBColor middleTopSeparator,
			RGBColor middleBottomSeparator,
			TextFont tenDayDateTextFont,
			TextFont labelsTextFont,
			TextFont valuesTextFont,
			TextFont detailValuesTextFont,
			TextFont detailLabelsTextFont
	) {
		// This only calls Object's constructor, because the class inherits no skin state.
		super();
		this.backgroundColor = backgroundColor;
		this.alternativeBackgroundColor = alternativeBackgroundColor;
		this.outlineColor = outlineColor;
		this.headerTopSeparator = headerTopSeparator;
		this.headerBottomSeparator = headerBottomSeparator;
		this.middleTopSeparator = middleTopSeparator;
		this.middleBottomSeparator = middleBottomSeparator;
		this.tenDayDateTextFont = tenDayDateTextFont;
		this.labelsTextFont = labelsTextFont;
		this.valuesTextFont = valuesTextFont;
		this.detailValuesTextFont = detailValuesTextFont;
		this.detailLabelsTextFont = detailLabelsTextFont;
	}

	public RGBColor getBackgroundColor() {
		return backgroundColor;
	}

	public RGBColor getAlternativeBackgroundColor() {
		return alternativeBackgroundColor;
	}

	public RGBColor getOutlineColor() {
		return outlineColor;
	}

	public RGBColor getHeaderTopSeparator() {
		return headerTopSeparator;
	}

	public RGBColor getHeaderBottomSeparator() {
		return headerBottomSeparator;
	}

	public RGBColor getMiddleTopSeparator() {
		return middleTopSeparator;
	}

	public RGBColor getMiddleBottomSeparator() {
		return middleBottomSeparator;
	}

	public TextFont getTenDayDateTextFont() {
		return tenDayDateTextFont;
	}

	public TextFont getLabelsTextFont() {
		return labelsTextFont;
	}

	public TextFont getValuesTextFont() {
		return valuesTextFont;
	}

	public TextFont getDetailValuesTextFont() {
		return detailValuesTextFont;
	}
	
	public TextFont getDetailLabelsTextFont() {
		return detailLabelsTextFont;
	}
	

	

}
