/*
 * Holds the single static weak reference to the current UserCenterFragment, so lookups don't keep
 * it from garbage collection.
 */
package cn.at.ma.app;

import java.lang.ref.WeakReference;

public final class UserCenterHolder {
	static WeakReference<UserCenterFragment> instance;
}
