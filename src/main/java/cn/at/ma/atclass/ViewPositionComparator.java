package cn.at.ma.atclass;

import android.view.View;

import java.util.Comparator;

final class ViewPositionComparator implements Comparator {
    @Override
    public final int compare(Object object, Object object1) {
        View view = (View)object;
        View view1 = (View)object1;
        VerticalViewPager.LayoutParams layoutParams = (VerticalViewPager.LayoutParams)view.getLayoutParams();
        VerticalViewPager.LayoutParams layoutParams1 = (VerticalViewPager.LayoutParams)view1.getLayoutParams();
        // Decor views sort after all others. Otherwise, including between two decors, order is by
        // ascending position, and the subtraction assumes positions stay well inside int range.
        if(layoutParams.isDecor != layoutParams1.isDecor)
            if(layoutParams.isDecor)
                return 1;
            else
                return -1;
        else
            return layoutParams.position - layoutParams1.position;
    }
}
