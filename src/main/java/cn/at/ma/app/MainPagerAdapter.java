package cn.at.ma.app;

import android.support.v4.app.k;
import android.support.v4.app.t;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

/**
 * The pages of MainActivity's pager are its fragments, the chat page and the user centre. A
 * fragment is added to the pager the first time its page is made; later its view is put back.
 */
final class MainPagerAdapter extends PagerAdapter {
	private final MainActivity activity;
	private final t manager;

	MainPagerAdapter(final MainActivity activity, final t manager) {
		this.activity = activity;
		this.manager = manager;
	}

	@Override
	public final int getCount() {
		return activity.fragments.size();
	}

	@Override
	public final Object instantiateItem(final ViewGroup container, final int position) {
		final k fragment = activity.fragments.get(position);
		final View view = fragment.getView();
		if (view == null) {
			manager.a().a(container.getId(), fragment).b();
		} else if (view.getParent() == null) {
			container.addView(view);
		}
		return fragment;
	}

	@Override
	public final void destroyItem(final ViewGroup container, final int position, final Object object) {
		container.removeView(((k) object).getView());
	}

	@Override
	public final boolean isViewFromObject(final View view, final Object object) {
		return ((k) object).getView() == view;
	}
}
