package cn.at.ma.atclass.slide;

import android.support.v4.view.cf;

/**
 * Hands a listener the wrapped adapter's pages only. While the last page scrolls off towards the
 * blank page the pager fades out, and the listener sees the last page resting.
 */
final class ListenerWrapper implements cf
{
    private final FadeableViewPager pager;
    private final cf listener;

    ListenerWrapper(FadeableViewPager pager, cf listener)
    {
        this.pager = pager;
        this.listener = listener;
    }

    private int count()
    {
        return pager.a() == null ? 0 : pager.a().b();
    }

    @Override
    public final void a(int position)
    {
        if(position < count())
            listener.a(position);
    }

    @Override
    public final void a(int position, float positionOffset, int positionOffsetPixels)
    {
        int last = count() - 1;
        if(position < last)
        {
            pager.setAlpha(1.0F);
            listener.a(position, positionOffset, positionOffsetPixels);
        } else
        {
            pager.setAlpha(position > last ? 0.0F : 1.0F - positionOffset);
            listener.a(last, 0.0F, 0);
        }
    }

    @Override
    public final void b(int state)
    {
        listener.b(state);
    }
}
