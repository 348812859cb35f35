package cn.at.ma.app;

import android.graphics.Rect;
import android.support.v7.widget.af;
import android.view.View;

/**
 * Every item gets the same offsets. A spacing of 8 gives 8 px left and right, 24 px above and none
 * below.
 */
final class SpacingDecoration extends af {
	int spacing;
	SpacingDecoration(final int spacing) {
		this.spacing = spacing;
	}
	// Item offsets: spacing on both sides, three times the spacing on top
	@Override
	public final void a(final Rect outRect, final View view) {
		outRect.left = spacing;
		outRect.right = spacing;
		outRect.bottom = 0;
		outRect.top = spacing * 3;
	}
}
