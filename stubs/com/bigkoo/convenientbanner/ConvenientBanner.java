// Stand-in for ConvenientBanner (com.bigkoo.convenientbanner), which no registry here serves: this app
// only uses it as a view type (HomeBannerAdapter), so it is a plain view written from that use.
package com.bigkoo.convenientbanner;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

public class ConvenientBanner extends RelativeLayout {

    public ConvenientBanner(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
