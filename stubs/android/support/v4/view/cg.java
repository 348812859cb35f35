package android.support.v4.view;

import android.view.View;

/**
 * Stand-in for ViewPager.PageTransformer under its obfuscated name cg: a(page, position) with the
 * page's position relative to the current one (0 centred, -1 one page before, 1 one after).
 */
public interface cg {
    void a(View page, float position);
}
