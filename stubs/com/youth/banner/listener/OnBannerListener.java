// Stand-in for Banner 1.x (com.youth.banner), which no registry here serves: only the members this
// app calls, written from its calls (not the library's code).
package com.youth.banner.listener;

public interface OnBannerListener {
    // position: index of the clicked image in the list given to setImages
    void OnBannerClick(int position);
}
