/*
 * RecyclerView asks getItemOffsets for every child; the decoration splits the horizontal gap
 * across each row's columns by adapter position and adds a top gap to every row after the first,
 * converting the dp spacing to pixels once in the constructor.
 */
package com.galretra.sixcompetition.customview;

import android.content.Context;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.galretra.sixcompetition.utils.DensityUtil;

/**
 * Equal gaps between the columns and rows of a grid, no gap at the outer edges. spacing is in dp.
 */
public class GridSpacingItemDecoration extends RecyclerView.ItemDecoration {
    private int spanCount;
    private int spacing;

    public GridSpacingItemDecoration(Context context, int spanCount, int spacing) {
        this.spanCount = spanCount;
        this.spacing = DensityUtil.dp2px(context, spacing);
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        // With spanCount 3 and spacing 30 px, columns get left/right 0/20, 10/10 and 20/0, so
        // every item gives up 20 px and each gap between neighbours is 20 + 10 = 30.
        int column = position % spanCount;
        // 每列分到的左右间距之和相同，列宽保持一致
        outRect.left = column * spacing / spanCount;
        outRect.right = spacing - (column + 1) * spacing / spanCount;
        if (position >= spanCount) {
            outRect.top = spacing;
        }
    }
}
