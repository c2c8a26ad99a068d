/*
 * Wraps a single zip code string, set once at construction and read back unchanged.
 */
package com.belronor.android.framework.settings.skins;

public class Location {
	
	private final String zipCode;
	
	public Location(String zipCode) {
		this.zipCode = zipCode;
	}
	
	public String getZipCode() {
		return zipCode;
	}

}
