package com.weather.pangea.graphics;

/**
 * The shader that draws the colours of raster tiles.
 */
public class RasterShader extends Shader {
}
