// Stand-in for MagicIndicator (net.lucode.hackware.magicindicator), which no registry here serves:
// only the members this app calls, written from its calls (not the library's code).
package net.lucode.hackware.magicindicator.buildins.commonnavigator.model;

/**
 * Where one title sits in the navigator (pixels): its left and right edges and the span of its text.
 */
public class PositionData {
    public int mLeft;
    public int mRight;
    public int mContentLeft;
    public int mContentRight;
}
