/*
 * Checks that VerticalViewPager pages along the y axis: it reports itself to accessibility as a
 * ViewPager and offers a scroll direction only while a page lies that way. It also follows
 * vertical drags, and it draws the page added last first and a decor view last. Pages supplies
 * three pages and an 800 px tall layout, so page n sits at scrollY n × 800.
 */
package cn.at.ma.atclass;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.accessibility.AccessibilityNodeInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class VerticalViewPagerTest {

    @Test
    public void accessibilityActionsAndDragsPageVertically() {
        VerticalViewPager pager = new VerticalViewPager(RuntimeEnvironment.getApplication());
        pager.setAdapter(new Pages(3));
        Pages.layout(pager, 400, 800);

        AccessibilityNodeInfo info = pager.createAccessibilityNodeInfo();
        assertEquals("android.support.v4.view.ViewPager", info.getClassName().toString());
        assertTrue(info.isScrollable());
        assertTrue(info.getActionList().contains(AccessibilityNodeInfo.AccessibilityAction.ACTION_SCROLL_FORWARD));
        assertFalse(info.getActionList().contains(AccessibilityNodeInfo.AccessibilityAction.ACTION_SCROLL_BACKWARD));

        assertTrue(pager.performAccessibilityAction(AccessibilityNodeInfo.ACTION_SCROLL_FORWARD, null));
        assertTrue(pager.performAccessibilityAction(AccessibilityNodeInfo.ACTION_SCROLL_FORWARD, null));
        // The third forward action fails because page 2 is the last of three.
        assertFalse(pager.performAccessibilityAction(AccessibilityNodeInfo.ACTION_SCROLL_FORWARD, null));
        Pages.settle(pager);
        assertEquals(2, pager.currentItem);
        // Page 2 of 800 px pages lies at 2 × 800 = 1600.
        assertEquals(1600, pager.getScrollY());
        assertEquals("page 1;page 2;", Pages.text(pager));

        // Dragging down pages back; the page added last is drawn first, a decor view last.
        Pages.drag(pager, 200, 100, 200, 700);
        assertEquals(1, pager.currentItem);
        pager.setCurrentItem(0);
        View decor = new View(pager.getContext());
        pager.addView(decor);
        Pages.settle(pager);
        assertEquals(0, pager.getScrollY());
        assertEquals("page 1;page 0;blank;", Pages.text(pager));
        // With three children (page 1, page 0, the decor), drawing slot 0 takes child 1, the page
        // added last, and slot 2 takes the decor at child 2.
        assertEquals(1, pager.getChildDrawingOrder(3, 0));
        assertEquals(2, pager.getChildDrawingOrder(3, 2));
        assertTrue(pager.performAccessibilityAction(AccessibilityNodeInfo.ACTION_SCROLL_FORWARD, null));
    }
}
