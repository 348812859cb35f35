/*
 * Scales pager pages down toward 0.9 as they move off centre.
 */
package cn.at.ma.app.chat;

import android.support.v4.view.ViewPager;
import android.view.View;

/**
 * Shrinks pages as they move away from the centre.
 */
public final class PageScaleTransformer implements ViewPager.PageTransformer {

	final ChatMain main;
	public PageScaleTransformer(ChatMain chatMain) {
        this.main = chatMain;
    }

	@Override
	public final void transformPage(View view, float position) {
        if (position >= -1.0f && position <= 1) {
			// scale starts as 1 minus the distance from centre, then maps into 0.9 to 1: position
			// 0.5 gives 0.5, then 0.95. Pages beyond one width keep their last scale.
			float scale = position < 0 ? 1 + position : 1 - position;
			scale = 0.9f + (scale * (1.0f - 0.9f));
			view.setScaleX(scale);
			view.setScaleY(scale);
		}
	}
}
