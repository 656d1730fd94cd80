// Stand-in for the FlipView library (se.emilsjolander.flipview), because no registry serves it.
package se.emilsjolander.flipview;

/** How a FlipView reacts when a swipe goes past its first or last page. */
public enum OverFlipMode {
    GLOW,
    RUBBER_BAND
}
