/*
 * Hides views whose position is outside [-1, 1]. Within that range it keeps them opaque, cancels
 * horizontal travel and shifts them vertically by position times height. For example, position 0.5
 * on a 400 by 800 view gives translationX -200 and translationY 400.
 */
package cn.at.ma.atclass;

import android.support.v4.view.cg;
import android.view.View;

final class PageTransformerFade implements cg {
    final LockableViewPager pager;

    PageTransformerFade(LockableViewPager pager) {
        this.pager = pager;
    }

    @Override
    public final void a(View view, float position) {
        if (position < -1.0F) {
            view.setAlpha(0.0F);
        } else if (position <= 1.0F) {
            view.setAlpha(1.0F);
            view.setTranslationX(view.getWidth() * -position);
            view.setTranslationY(view.getHeight() * position);
        } else {
            view.setAlpha(0.0F);
        }
    }

}
