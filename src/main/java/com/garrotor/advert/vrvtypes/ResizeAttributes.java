/*
 * Holds one animateTransition flag for a resize request and converts it to and from JSON text.
 * parseFromJson overwrites the flag from a JSON object string, and getJson writes it back as a
 * one-key object.
 */
package com.garrotor.advert.vrvtypes;

import com.garrotor.advert.internal.JsonFieldException;
import com.garrotor.advert.internal.JsonUtils;
import com.garrotor.advert.internal.errors.JsonValueException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * {
 *  "animateTransition": true
 * }
 */
public class ResizeAttributes {
	/**
	 * animateTransition boolean Determines whether the transition from one size
	 * to another will be animated
	 */
	private boolean animateTransition;

	public ResizeAttributes() {
	}

	public ResizeAttributes(boolean animateTransition) {
		this.animateTransition = animateTransition;
	}

	public void parseFromJson(String resizeAttributes) throws JSONException,
			JsonFieldException, JsonValueException {

		// A string that is not valid JSON throws JSONException here, before the assignment below,
		// so the flag keeps its previous value.
		JSONObject json = new JSONObject(resizeAttributes);
		animateTransition = JsonUtils.getBoolean(json, "animateTransition");
	}

	public String getJson() throws JSONException {
		JSONObject json = new JSONObject();

		json.put("animateTransition", animateTransition);

		return json.toString();
	}

	public boolean isResizeAnimation() {
		return animateTransition;
	}
}
