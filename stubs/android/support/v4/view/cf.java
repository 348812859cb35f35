package android.support.v4.view;

/**
 * Stand-in for ViewPager.OnPageChangeListener (obfuscated name cf): a(int) a page is selected,
 * a(int, float, int) the pager scrolled, b(int) its scroll state changed (0 idle, 1 dragging,
 * 2 settling).
 */
public interface cf {
    void a(int position);

    void a(int position, float positionOffset, int positionOffsetPixels);

    void b(int state);
}
