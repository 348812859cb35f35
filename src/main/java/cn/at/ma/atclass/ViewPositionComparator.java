/*
 * Orders pager child views so that non-decor views come before decor views, and views of the same
 * kind sort by ascending layout position. For example, positions 2 and 5 give 2 - 5 = -3, so
 * position 2 comes first.
 */
package cn.at.ma.atclass;

import android.view.View;

import java.util.Comparator;

final class ViewPositionComparator implements Comparator {
    @Override
    public final int compare(Object object, Object other) {
        // Both views must carry VerticalViewPager.LayoutParams, or the casts throw
        // ClassCastException.
        View view = (View)object;
        View otherView = (View)other;
        VerticalViewPager.LayoutParams layoutParams = (VerticalViewPager.LayoutParams)view.getLayoutParams();
        VerticalViewPager.LayoutParams otherParams = (VerticalViewPager.LayoutParams)otherView.getLayoutParams();
        if(layoutParams.isDecor != otherParams.isDecor)
            if(layoutParams.isDecor)
                return 1;
            else
                return -1;
        else
            return layoutParams.position - otherParams.position;
    }
}
