package cn.at.ma.atclass.slide;

import android.support.v4.view.am;
import android.support.v4.view.cg;
import android.view.View;

/**
 * Hands a transformer the wrapped adapter's pages only, never the blank page after them. The
 * adapter is the one set when the transformer was installed; with none, every page is handed on.
 */
final class TransformerWrapper implements cg
{
    private final FadeableViewPager pager;
    private final cg transformer;
    private final am adapter;

    TransformerWrapper(FadeableViewPager pager, cg transformer, am adapter)
    {
        this.pager = pager;
        this.transformer = transformer;
        this.adapter = adapter;
    }

    @Override
    public final void a(View page, float position)
    {
        int width = pager.getWidth() - pager.getPaddingLeft() - pager.getPaddingRight();
        int index = width <= 0 ? 0 : Math.round(pager.getScrollX() / (float)width + position);
        if(adapter == null || index < adapter.b())
            transformer.a(page, position);
    }
}
