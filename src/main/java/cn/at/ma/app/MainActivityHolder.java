package cn.at.ma.app;

import java.lang.ref.WeakReference;

/**
 * Weak holder of the MainActivity of the latest onCreate.
 */
public final class MainActivityHolder {
	static WeakReference<MainActivity> activityRef;
}
