package com.weather.pangea.graphics;

/**
 * The shader that draws radar tiles through a palette, or, as a motion shader, advects them.
 */
public class RadarShader extends Shader {
}
