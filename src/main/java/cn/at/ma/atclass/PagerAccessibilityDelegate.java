package cn.at.ma.atclass;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v4.view.a.ae;
import android.support.v4.view.a.g;
import android.support.v4.view.b_2;
import android.view.View;
import android.view.accessibility.AccessibilityEvent;

/**
 * Presents VerticalViewPager to accessibility services under the ViewPager class name, with scroll
 * actions mapped to page changes.
 */
final class PagerAccessibilityDelegate extends b_2 {
    final VerticalViewPager viewPager;

    PagerAccessibilityDelegate(VerticalViewPager pager) {
        this.viewPager = pager;
    }

    private boolean hasMultiplePages() {
        // Counts as scrollable only when an adapter is set and its b() exceeds 1.
        return viewPager.adapter != null && viewPager.adapter.b() > 1;
    }

    @Override
    public final void a(View view, g info) {
        super.a(view, info);
        info.b(ViewPager.class.getName());
        info.i(hasMultiplePages());
        // 4096 and 8192 are the forward and backward scroll actions. Each is offered only when a
        // page exists in that direction.
        if (viewPager.canPageScroll(1)) {
            info.a(4096);
        }

        if (viewPager.canPageScroll(-1)) {
            info.a(8192);
        }

    }

    @Override
    public final boolean a(View view, int action, Bundle arguments) {
        // Super gets the first chance. The pager moves only if scrolling that way is still
        // possible.
        if (super.a(view, action, arguments)) {
            return true;
        } else {
            switch(action) {
                case 4096:
                    if (viewPager.canPageScroll(1)) {
                        viewPager.setCurrentItem(viewPager.currentItem + 1);
                        return true;
                    }

                    return false;
                case 8192:
                    if (viewPager.canPageScroll(-1)) {
                        viewPager.setCurrentItem(viewPager.currentItem - 1);
                        return true;
                    }

                    return false;
                default:
                    return false;
            }
        }
    }

    @Override
    public final void d(View view, AccessibilityEvent event) {
        super.d(view, event);
        event.setClassName(ViewPager.class.getName());
        ae compat = ae.a();
        compat.a(hasMultiplePages());
        // 4096 here is TYPE_VIEW_SCROLLED. The current item is passed to both b() and c().
        if (event.getEventType() == 4096 && viewPager.adapter != null) {
            compat.a(viewPager.adapter.b());
            compat.b(viewPager.currentItem);
            compat.c(viewPager.currentItem);
        }

    }
}
