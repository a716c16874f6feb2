// Stand-in for GuideME's LayoutContext: what a guide block is laid out in.
package guideme.layout;

public class LayoutContext {
}
