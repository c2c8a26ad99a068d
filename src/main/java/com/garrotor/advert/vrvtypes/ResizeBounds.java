package com.garrotor.advert.vrvtypes;

import com.garrotor.advert.internal.JsonFieldException;
import com.garrotor.advert.internal.JsonUtils;
import com.garrotor.advert.internal.errors.JsonValueException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 *{
 * "x": 0,
 * "y": 0,
 * "width": 100,
 * "height": 100
 *}
 */
public class ResizeBounds
{
    /**
     * x	integer
     * Represents the X-coordinate on the screen where you want to place the top-left corner of the expanding ad
     */
    private int x;

    /**
     * y	integer
     * Represents the Y-coordinate on the screen where you want to place the top-left corner of the expanding ad
     */
    private int y;

    /**
     * width	integer
     * Represents the width of the ad view in pixels
     */
    private int width;

    /**
     * height	integer
     * Represents the height of the ad view in pixels
     */
    private int height;

    /**
     * All four fields stay 0 until parseFromJson or the other constructor sets them.
     */
    public ResizeBounds()
    {
    }

    public ResizeBounds(int x, int y, int width, int height)
    {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
    }

    /**
     * Fields are assigned in order x, y, width, height. If a later key fails to read, the earlier
     * fields have already been overwritten.
     */
    public void parseFromJson(String resizeBounds) throws JSONException, JsonFieldException, JsonValueException
    {
        JSONObject json = new JSONObject(resizeBounds);

        x = JsonUtils.getInt(json, "x");
        y = JsonUtils.getInt(json, "y");
        width = JsonUtils.getInt(json, "width");
        height = JsonUtils.getInt(json, "height");
    }

    /**
     * Writes exactly the four keys parseFromJson expects, so the string parses back to the same
     * bounds.
     */
    public String getJson() throws JSONException
    {
        JSONObject json = new JSONObject();

        json.put("x", x);
        json.put("y", y);
        json.put("width", width);
        json.put("height", height);

        return json.toString();
    }

    public int getX()
    {
        return x;
    }

    public int getY()
    {
        return y;
    }

    public int getWidth()
    {
        return width;
    }

    public int getHeight()
    {
        return height;
    }
}
