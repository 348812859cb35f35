/*
 * Holds the weak reference that ChatFragment.getInstance reads.
 */
package cn.at.ma.app;

import java.lang.ref.WeakReference;

public final class ChatFragmentRef {
	static WeakReference<ChatFragment> instance = null;
}
