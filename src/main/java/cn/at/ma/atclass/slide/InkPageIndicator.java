/*
 * setViewPager hands this view to the pager's a method and reads the starting page count and page.
 * The two a callbacks here move the filled dot, and b refreshes the count and re-measures when
 * pager.a().b() no longer matches. onMeasure sizes the row from pageCount. onDraw centres the row
 * in the padded area, draws every dot dimmed, then draws one opaque dot at currentPage plus
 * scrollOffset, so during a scroll it sits between two dots.
 */
package cn.at.ma.atclass.slide;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v4.view.ViewPager;
import android.support.v4.view.cf;
import android.util.AttributeSet;
import android.view.View;

/**
 * A row of dots, one per page of the pager it is given. The current page's dot is filled, and the
 * filled dot follows the pager as it scrolls and selects pages.
 */
public class InkPageIndicator extends View implements cf
{
    private final Paint dotPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint currentPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float dotDiameter;
    private final float gap;
    ViewPager pager;
    int pageCount;
    int currentPage;
    float scrollOffset;

    public InkPageIndicator(Context context)
    {
        this(context, null);
    }

    public InkPageIndicator(Context context, AttributeSet attributeset)
    {
        super(context, attributeset);
        float density = context.getResources().getDisplayMetrics().density;
        dotDiameter = 8.0F * density;
        gap = 12.0F * density;
        // The other dots are white with alpha 0x8A, about 54% opacity; the current dot is opaque
        // white.
        dotPaint.setColor(0x8AFFFFFF);
        currentPaint.setColor(Color.WHITE);
    }

    public final void setViewPager(ViewPager viewpager)
    {
        pager = viewpager;
        viewpager.a(this);
        // No adapter gives zero dots, and onDraw then draws nothing.
        pageCount = viewpager.a() == null ? 0 : viewpager.a().b();
        currentPage = viewpager.b();
        scrollOffset = 0.0F;
        requestLayout();
        invalidate();
    }

    @Override
    public final void a(int position)
    {
        currentPage = position;
        // A selected page puts the dot exactly on it and drops any leftover fraction.
        scrollOffset = 0.0F;
        invalidate();
    }

    @Override
    public final void a(int position, float positionOffset, int positionOffsetPixels)
    {
        currentPage = position;
        scrollOffset = positionOffset;
        invalidate();
    }

    @Override
    public final void b(int state)
    {
        // The pager's adapter may have changed its count between settles.
        if(pager != null && pager.a() != null && pager.a().b() != pageCount)
        {
            pageCount = pager.a().b();
            requestLayout();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        // Row width: 3 pages at density 2 give 3 times 16 plus 2 times 24, which is 96 pixels plus
        // the horizontal padding; zero pages give the padding alone.
        int width = (int)Math.ceil(pageCount * dotDiameter + Math.max(0, pageCount - 1) * gap) + getPaddingLeft() + getPaddingRight();
        int height = (int)Math.ceil(dotDiameter) + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    private float dotX(float index)
    {
        float row = pageCount * dotDiameter + Math.max(0, pageCount - 1) * gap;
        // Centres the row in the padded width; a view narrower than the row makes left smaller
        // than the left padding.
        float left = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight() - row) / 2.0F;
        // Dot centres step by diameter plus gap, so a fractional index such as 1.5 falls midway
        // between the second and third dots.
        return left + dotDiameter / 2.0F + index * (dotDiameter + gap);
    }

    @Override
    protected void onDraw(Canvas canvas)
    {
        float radius = dotDiameter / 2.0F;
        float y = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2.0F;
        for(int i = 0; i < pageCount; i++)
            canvas.drawCircle(dotX(i), y, radius, dotPaint);
        if(pageCount > 0)
            canvas.drawCircle(dotX(Math.min(currentPage + scrollOffset, pageCount - 1)), y, radius, currentPaint);
    }
}
