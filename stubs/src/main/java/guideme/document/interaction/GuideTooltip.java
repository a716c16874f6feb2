// Stand-in for GuideME's GuideTooltip: what a hovered guide element shows.
package guideme.document.interaction;

public interface GuideTooltip {
}
