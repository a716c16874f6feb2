// Stand-in for GuideME's LytSize: a width and height in guide pixels.
package guideme.document;

public record LytSize(int width, int height) {
}
