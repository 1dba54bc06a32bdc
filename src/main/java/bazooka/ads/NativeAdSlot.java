/*
 * Empty type that showAd passes through to fillAdViews without ever reading it.
 */
package bazooka.ads;

public class NativeAdSlot {
}
