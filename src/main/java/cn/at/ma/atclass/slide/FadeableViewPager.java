/*
 * Wraps each adapter, listener and page transformer in a wrapper class, giving it this pager,
 * before passing it to the superclass. It unwraps the adapter on the way out, so callers get back
 * the adapter they set.
 */
package cn.at.ma.atclass.slide;

import android.content.Context;
import android.support.v4.view.am;
import android.support.v4.view.cf;
import android.support.v4.view.cg;
import android.util.AttributeSet;

public class FadeableViewPager extends SwipeBlockableViewPager
{

    public FadeableViewPager(Context context)
    {
        super(context);
    }

    public FadeableViewPager(Context context, AttributeSet attributeset)
    {
        super(context, attributeset);
    }

    @Override
    public final am a()
    {
        // The cast holds for adapters set through a(am) here, since that method always wraps them;
        // with no adapter set the result is null.
        AdapterWrapper adapterwrapper = (AdapterWrapper)super.a();
        if(adapterwrapper == null)
            return null;
        else
            return adapterwrapper.getWrappedAdapter();
    }

    @Override
    public final void a(am adapter)
    {
        super.a(new AdapterWrapper(this, adapter));
    }

    @Override
    public final void a(cf listener)
    {
        super.a(new ListenerWrapper(this, listener));
    }

    @Override
    public final void a(boolean reverseDrawingOrder, cg transformer)
    {
        // a() here resolves to the override above, so the transformer wrapper receives the
        // unwrapped adapter current at this call, or null if none is set yet.
        super.a(reverseDrawingOrder, new TransformerWrapper(this, transformer, a()));
    }

}
