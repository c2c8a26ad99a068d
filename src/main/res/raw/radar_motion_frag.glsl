precision mediump float;
uniform sampler2D u_data;
uniform sampler2D u_motion;
uniform sampler2D u_palette;
uniform float u_minutes;
uniform float u_opacity;
varying vec2 v_texCoord;

void main() {
    vec2 motion = texture2D(u_motion, v_texCoord).xy;
    float value = texture2D(u_data, v_texCoord - motion * u_minutes).r;
    gl_FragColor = texture2D(u_palette, vec2(value, 0.5)) * u_opacity;
}
