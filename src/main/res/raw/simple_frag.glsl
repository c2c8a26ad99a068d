precision mediump float;
uniform sampler2D u_data;
uniform float u_opacity;
varying vec2 v_texCoord;

void main() {
    gl_FragColor = texture2D(u_data, v_texCoord) * u_opacity;
}
