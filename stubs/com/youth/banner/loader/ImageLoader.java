// Stand-in for Banner 1.x (com.youth.banner), which no registry here serves: only the members this
// app calls, written from its calls (not the library's code).
package com.youth.banner.loader;

import android.content.Context;
import android.widget.ImageView;

/**
 * Loads one banner image into the view that Banner gives it.
 */
public abstract class ImageLoader {

    public abstract void displayImage(Context context, Object path, ImageView imageView);
}
