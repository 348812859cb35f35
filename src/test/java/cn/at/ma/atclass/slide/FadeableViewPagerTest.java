/*
 * Checks that FadeableViewPager acts as a ViewPager for its real pages, with a listener and a page
 * transformer. One blank page past the last is kept from both, and paging onto it brings the
 * pager's alpha to 0. On the 400 px wide layout, a page's transformer position is its left edge
 * minus scrollX, divided by 400.
 */
package cn.at.ma.atclass.slide;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;

import android.support.v4.view.ViewPager;
import android.support.v4.view.cf;
import android.widget.TextView;

import cn.at.ma.atclass.Pages;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class FadeableViewPagerTest {

    @Test
    public void pagesWithListenerAndTransformerAndFadesPastTheEnd() {
        FadeableViewPager pager = new FadeableViewPager(RuntimeEnvironment.getApplication());
        Pages adapter = new Pages(3);
        pager.setAdapter(adapter);
        assertSame(adapter, pager.a());
        final List<String> heard = new ArrayList<>();
        pager.a(new cf() {
            @Override
            public void a(int position) {
                heard.add("selected " + position);
            }

            @Override
            public void a(int position, float offset, int pixels) {
            }

            @Override
            public void b(int state) {
                heard.add("state " + state);
            }
        });
        final List<String> transformed = new ArrayList<>();
        pager.setPageTransformer(false, new ViewPager.PageTransformer() {
            @Override
            public void transformPage(android.view.View page, float position) {
                // Records each page's text with the position handed over, so both the set of pages
                // and each value can be checked.
                transformed.add(((TextView) page).getText() + "@" + position);
            }
        });
        Pages.layout(pager, 400, 800);
        assertEquals("page 0;page 1;", Pages.text(pager));

        // A 240 px leftward drag on the 400 px wide pager moves one page forward.
        Pages.drag(pager, 300, 100, 60, 100);
        assertEquals(1, pager.b());
        assertEquals("[state 1, selected 1, state 2, state 0]", heard.toString());
        assertEquals("page 0;page 1;page 2;", Pages.text(pager));
        transformed.clear();
        pager.scrollBy(100, 0);
        // From page 1 at scrollX 400, another 100 gives 500: page 0 at 0 is (0 − 500) / 400 =
        // −1.25, page 1 at 400 gives −0.25, and page 2 at 800 gives 0.75.
        assertEquals("[page 0@-1.25, page 1@-0.25, page 2@0.75]", transformed.toString());
        // Returns to scrollX 400 so the next steps start from a settled page 1.
        pager.scrollBy(-100, 0);

        // On the last page the blank one is instantiated but no transformer or listener sees it;
        // paging onto it fades the pager out.
        heard.clear();
        pager.b(2);
        Pages.settle(pager);
        Pages.drag(pager, 300, 100, 60, 100);
        assertEquals(3, pager.b());
        assertEquals("page 2;blank;", Pages.text(pager));
        assertFalse(heard.contains("selected 3"));
        assertFalse(transformed.toString().contains("blank"));
        assertEquals(0f, pager.getAlpha(), 0);
    }
}
