// Stand-in for MagicIndicator (net.lucode.hackware.magicindicator), which no registry here serves:
// only the members this app calls, written from its calls (not the library's code).
package net.lucode.hackware.magicindicator.abs;

/**
 * The view a MagicIndicator holds.
 */
public interface IPagerNavigator {
    void onPageSelected(int position);

    void notifyDataSetChanged();
}
