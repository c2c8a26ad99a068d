precision mediump float;
uniform sampler2D u_data;
uniform sampler2D u_palette;
uniform float u_opacity;
varying vec2 v_texCoord;

void main() {
    float value = texture2D(u_data, v_texCoord).r;
    gl_FragColor = texture2D(u_palette, vec2(value, 0.5)) * u_opacity;
}
