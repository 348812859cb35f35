/*
 * Positions below adapter.b() go straight to the wrapped adapter. Position adapter.b() gets a
 * plain View made from the pager's context, added to the container, and removed again in
 * destroyItem. With nothing wrapped the count is 0, so no page is made.
 */
package cn.at.ma.atclass.slide;

import android.support.v4.view.am;
import android.view.View;
import android.view.ViewGroup;

/**
 * The adapter FadeableViewPager really pages: the wrapped adapter's pages and one blank page after
 * them, onto which the pager fades out.
 */
final class AdapterWrapper extends am
{
    private final FadeableViewPager pager;
    private final am adapter;

    AdapterWrapper(FadeableViewPager pager, am adapter)
    {
        this.pager = pager;
        this.adapter = adapter;
    }

    public final am getWrappedAdapter()
    {
        return adapter;
    }

    private boolean isBlank(int position)
    {
        // True for every position when nothing is wrapped.
        return adapter == null || position >= adapter.b();
    }

    @Override
    public final int getCount()
    {
        // One more than the wrapped count: 3 wrapped pages give 4, the last being the blank one.
        return adapter == null ? 0 : adapter.b() + 1;
    }

    @Override
    public final Object instantiateItem(ViewGroup container, int position)
    {
        if(!isBlank(position))
            return adapter.instantiateItem(container, position);
        View blank = new View(pager.getContext());
        container.addView(blank);
        return blank;
    }

    @Override
    public final void destroyItem(ViewGroup container, int position, Object object)
    {
        if(isBlank(position))
            container.removeView((View)object);
        else
            adapter.destroyItem(container, position, object);
    }

    @Override
    public final boolean isViewFromObject(View view, Object object)
    {
        // The blank page is its own object, so the identity check matches it before the wrapped
        // adapter is asked.
        return view == object || adapter != null && adapter.isViewFromObject(view, object);
    }

    @Override
    public final int getItemPosition(Object object)
    {
        // The blank View is also passed to the wrapped adapter here.
        return adapter == null ? POSITION_NONE : adapter.getItemPosition(object);
    }
}
