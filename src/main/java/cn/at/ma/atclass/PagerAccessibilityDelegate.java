/*
 * Reports a VerticalViewPager to accessibility services under the ViewPager class name. It offers
 * forward and backward scroll actions only where canPageScroll allows a move, and performs them by
 * stepping currentItem by one. Node info, events and actions each call the superclass first.
 */
package cn.at.ma.atclass;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v4.view.a.ae;
import android.support.v4.view.a.g;
import android.support.v4.view.b_2;
import android.view.View;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityNodeInfo;

final class PagerAccessibilityDelegate extends b_2 {
    final VerticalViewPager viewPager;

    PagerAccessibilityDelegate(VerticalViewPager pager) {
        this.viewPager = pager;
    }

    /**
     * True only when an adapter is set and its b() value exceeds 1; a null adapter gives false
     * rather than failing.
     */
    private boolean hasMultiplePages() {
        return viewPager.adapter != null && viewPager.adapter.b() > 1;
    }

    @Override
    public final void a(View view, g info) {
        super.a(view, info);
        info.b(ViewPager.class.getName());
        info.i(hasMultiplePages());
        // Each scroll action is offered only when a page exists in that direction.
        if (viewPager.canPageScroll(1)) {
            info.a(AccessibilityNodeInfo.ACTION_SCROLL_FORWARD);
        }

        if (viewPager.canPageScroll(-1)) {
            info.a(AccessibilityNodeInfo.ACTION_SCROLL_BACKWARD);
        }

    }

    @Override
    public final boolean a(View view, int action, Bundle arguments) {
        // The superclass gets the action first; only actions it leaves unhandled reach the switch.
        if (super.a(view, action, arguments)) {
            return true;
        } else {
            switch(action) {
                case AccessibilityNodeInfo.ACTION_SCROLL_FORWARD:
                    // Checked again here because an action can arrive after the node info was
                    // built, so a blocked move returns false instead of changing the item.
                    if (viewPager.canPageScroll(1)) {
                        viewPager.setCurrentItem(viewPager.currentItem + 1);
                        return true;
                    }

                    return false;
                case AccessibilityNodeInfo.ACTION_SCROLL_BACKWARD:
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
        // The current item is passed to both b() and c().
        if (event.getEventType() == AccessibilityEvent.TYPE_VIEW_SCROLLED && viewPager.adapter != null) {
            compat.a(viewPager.adapter.b());
            compat.b(viewPager.currentItem);
            compat.c(viewPager.currentItem);
        }

    }
}
