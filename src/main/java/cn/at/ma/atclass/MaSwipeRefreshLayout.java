/*
 * A SwipeRefreshLayout subclass with only the attribute constructor, meant for XML inflation.
 */
package cn.at.ma.atclass;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;

public class MaSwipeRefreshLayout extends SwipeRefreshLayout {
    public MaSwipeRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
