/*
 * Item decoration that paints a divider drawable under each visible child of a RecyclerView,
 * spanning the list's width between its left and right padding.
 */
package com.midador.ui.utils;

import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.veldebex.immigration.uscis.casestatus.R;

public class DividerItemDecoration extends RecyclerView.ItemDecoration {
    private Drawable mDivider;

    public DividerItemDecoration(Resources resources) {
        mDivider= resources.getDrawable(R.drawable.horizontal_divider);
    }


    /**
     * onDrawOver runs after the children draw, so the dividers sit above any child content that
     * overlaps the gap.
     */
    @Override
    public void onDrawOver(Canvas c, RecyclerView parent, RecyclerView.State state) {
        int left = parent.getPaddingLeft();
        int right = parent.getWidth() - parent.getPaddingRight();

        int childCount = parent.getChildCount();
        for (int i = 0; i < childCount; i++) {
            View child = parent.getChildAt(i);
            RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
            // A divider starts just below the child's bottom margin and is as tall as the
            // drawable's intrinsic height: a child with bottom 120 and margin 4 and a 2-pixel
            // drawable gets a divider from 124 to 126.
            int top = child.getBottom() + params.bottomMargin;
            int bottom = top + mDivider.getIntrinsicHeight();
            mDivider.setBounds(left, top, right, bottom);
            mDivider.draw(c);
        }
    }
}
