package android.support.v4.view;

import android.view.View;
import android.view.ViewGroup;

/**
 * Stand-in for the support library's PagerAdapter under its obfuscated name am; PagerAdapter is
 * the same class under its own name. b() is the page count.
 */
public abstract class am {
    public static final int POSITION_UNCHANGED = -1;
    public static final int POSITION_NONE = -2;

    public abstract int getCount();

    public abstract Object instantiateItem(ViewGroup container, int position);

    public abstract void destroyItem(ViewGroup container, int position, Object object);

    public abstract boolean isViewFromObject(View view, Object object);

    public int getItemPosition(Object object) {
        return POSITION_UNCHANGED;
    }

    public final int b() {
        return getCount();
    }
}
