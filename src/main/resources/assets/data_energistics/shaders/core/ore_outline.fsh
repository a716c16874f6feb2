#version 150

uniform vec4 ColorModulator;
uniform int ScanRadiusSquared;

in vec4 vertexColor;
in float scanDistanceSquared;

out vec4 fragColor;

void main() {
    // Outlines beyond the scan radius are not drawn; the last quarter of the radius fades out.
    float radiusSquared = float(ScanRadiusSquared);
    if (scanDistanceSquared > radiusSquared) {
        discard;
    }
    float fade = 1.0 - smoothstep(radiusSquared * 0.5625, radiusSquared, scanDistanceSquared);
    fragColor = vec4(vertexColor.rgb, vertexColor.a * fade) * ColorModulator;
}
