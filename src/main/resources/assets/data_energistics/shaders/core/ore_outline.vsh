#version 150

in vec3 Position;
in vec4 Color;

uniform mat4 ModelViewMat;
uniform mat4 ProjMat;
uniform vec2 ScanCenter;
uniform ivec2 SectionOrigin;

out vec4 vertexColor;
out float scanDistanceSquared;

void main() {
    gl_Position = ProjMat * ModelViewMat * vec4(Position, 1.0);
    vertexColor = Color;
    // Positions are relative to the section; its origin makes them world x and z.
    vec2 offset = Position.xz + vec2(SectionOrigin) - ScanCenter;
    scanDistanceSquared = dot(offset, offset);
}
