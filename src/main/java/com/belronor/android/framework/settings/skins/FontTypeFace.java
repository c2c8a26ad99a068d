package com.belronor.android.framework.settings.skins;

import android.graphics.Typeface;

import java.util.Locale;

/**
 * Font styles of the skin's text fonts.
 */
public enum FontTypeFace {

	NORMAL(Typeface.NORMAL),

	BOLD(Typeface.BOLD),

	ITALIC(Typeface.ITALIC),

	BOLD_ITALIC(Typeface.BOLD_ITALIC);

	private final int type;

	private FontTypeFace(int type) {
		this.type = type;
	}

	/**
	 * @return the {@link Typeface} style
	 */
	public int getType() {
		return type;
	}

	/**
	 * Get the font style from its label ("bold", "italic", "bold_italic"), NORMAL for an unknown label
	 */
	public static FontTypeFace getTypeFromString(String typeFaceLabel) {
		if (typeFaceLabel != null) {
			try {
				return valueOf(typeFaceLabel.trim().toUpperCase(Locale.US).replace(' ', '_'));
			} catch (IllegalArgumentException e) {
				// Falling back to the normal style
			}
		}
		return NORMAL;
	}

}
