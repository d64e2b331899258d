// Stand-in for MagicIndicator (net.lucode.hackware.magicindicator), which no registry here serves:
// only the members this app calls, written from its calls (not the library's code).
package net.lucode.hackware.magicindicator;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import net.lucode.hackware.magicindicator.abs.IPagerNavigator;

/**
 * Holds one navigator view and passes the selected page to it.
 */
public class MagicIndicator extends FrameLayout {
    private IPagerNavigator mNavigator;

    public MagicIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void onPageSelected(int position) {
        if (mNavigator != null) mNavigator.onPageSelected(position);
    }

    /**
     * MagicIndicator also signals detach to the old navigator and attach to the new; no such call
     * exists here.
     */
    public void setNavigator(IPagerNavigator navigator) {
        if (mNavigator == navigator) return;
        mNavigator = navigator;
        removeAllViews();
        if (navigator instanceof View) {
            addView((View) navigator, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        }
    }
}
