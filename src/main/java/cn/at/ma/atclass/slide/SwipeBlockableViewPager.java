package cn.at.ma.atclass.slide;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

/**
 * The pager FadeableViewPager builds on. Its callers use only the constructors.
 */
public class SwipeBlockableViewPager extends ViewPager
{

    public SwipeBlockableViewPager(Context context)
    {
        super(context);
    }

    public SwipeBlockableViewPager(Context context, AttributeSet attributeset)
    {
        super(context, attributeset);
    }
}
