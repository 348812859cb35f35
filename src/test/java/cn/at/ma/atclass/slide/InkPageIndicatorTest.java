/*
 * Checks that InkPageIndicator sizes itself from the pager's page count and follows the pager's
 * page and scroll offset through selection, scrolling and dragging.
 */
package cn.at.ma.atclass.slide;

import static org.junit.Assert.assertEquals;

import android.support.v4.view.ViewPager;
import android.view.View;

import cn.at.ma.atclass.Pages;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class InkPageIndicatorTest {

    @Test
    public void dotPerPageAndFollowsThePager() {
        ViewPager pager = new ViewPager(RuntimeEnvironment.getApplication());
        pager.setAdapter(new Pages(4));
        Pages.layout(pager, 400, 800);
        InkPageIndicator indicator = new InkPageIndicator(pager.getContext());
        indicator.setViewPager(pager);
        indicator.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        float density = pager.getResources().getDisplayMetrics().density;
        // Four pages give four widths of 8 and three spaces of 12 between them, in dp, scaled by
        // density and rounded up.
        assertEquals((int) Math.ceil((4 * 8 + 3 * 12) * density), indicator.getMeasuredWidth());

        pager.b(2);
        assertEquals(2, indicator.currentPage);
        Pages.settle(pager);
        pager.scrollBy(-200, 0);
        assertEquals(1, indicator.currentPage);
        // Settled where the indicator shows page 2, scrollX is 800; moving back 200 gives 600,
        // which is 1.5 pages of 400 px, so page 1 with offset 0.5.
        assertEquals(0.5f, indicator.scrollOffset, 0.001f);
        Pages.drag(pager, 100, 100, 350, 100);
        assertEquals(1, pager.b());
        assertEquals(1, indicator.currentPage);
        assertEquals(0f, indicator.scrollOffset, 0);
    }
}
