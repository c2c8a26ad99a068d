/*
 * Pairs an icon's URL string with its ElementSize. Both are set once in the constructor and never
 * changed.
 */
package com.belronor.android.framework.settings.skins;

public class Icon {

	private final String url;
	private final ElementSize size;
	
	public Icon(String url, ElementSize size) {
		this.url = url;
		this.size = size;
	}

	public String getUrl() {
		return url;
	}
	
	public ElementSize getSize() {
		return size;
	}

}
