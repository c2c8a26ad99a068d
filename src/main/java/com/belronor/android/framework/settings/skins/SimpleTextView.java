/*
 * Holds the text styling for one label: a shadow flag, a StrokeColor for its outline and the
 * TextFont to draw it with, all fixed at construction. It has no size or background, and
 * HourlyContentPanel uses one for its hour text.
 */
package com.belronor.android.framework.settings.skins;

public class SimpleTextView {

	private final boolean withShadow;
	private final StrokeColor strokeColor;
	private final TextFont currentTextFont;
	
	public SimpleTextView(boolean withShadow, 
			  StrokeColor strokeColor, 
			  TextFont currentTextFont
	) {
		this.withShadow = withShadow;
		this.strokeColor = strokeColor;
		this.currentTextFont = currentTextFont;
	}

	public boolean isWithShadow() {
		return withShadow;
	}

	public StrokeColor getStrokeColor() {
		return strokeColor;
	}

	public TextFont getCurrentTextFont() {
		return currentTextFont;
	}
	
}
