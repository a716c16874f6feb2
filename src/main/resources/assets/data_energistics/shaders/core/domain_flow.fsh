#version 150

uniform vec4 ColorModulator;
uniform float FlowTime;

in vec2 texCoord0;
in vec4 vertexColor;

out vec4 fragColor;

void main() {
    // u is the distance along the path in blocks, v runs across the strip from 0 to 1.
    float pulse = fract(texCoord0.x / 12.0 - FlowTime * 0.5);
    float edge = 1.0 - abs(texCoord0.y * 2.0 - 1.0);
    float alpha = vertexColor.a * smoothstep(0.0, 0.35, edge) * (0.35 + 0.65 * pulse);
    if (alpha < 0.01) {
        discard;
    }
    fragColor = vec4(vertexColor.rgb, alpha) * ColorModulator;
}
