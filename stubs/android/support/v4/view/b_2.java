package android.support.v4.view;

import android.os.Bundle;
import android.support.v4.view.a.g;
import android.view.View;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityNodeInfo;

/**
 * Stand-in for the support library's AccessibilityDelegateCompat (obfuscated b_2). It is itself the
 * platform delegate to set on a view: a(View, g) fills node info, a(View, int, Bundle) performs an
 * action, d(View, AccessibilityEvent) fills an event; each default does what the view does alone.
 */
public class b_2 extends View.AccessibilityDelegate {
    public void a(View host, g info) {
        super.onInitializeAccessibilityNodeInfo(host, info.a());
    }

    public boolean a(View host, int action, Bundle arguments) {
        return super.performAccessibilityAction(host, action, arguments);
    }

    public void d(View host, AccessibilityEvent event) {
        super.onInitializeAccessibilityEvent(host, event);
    }

    @Override
    public final void onInitializeAccessibilityNodeInfo(View host, AccessibilityNodeInfo info) {
        a(host, new g(info));
    }

    @Override
    public final boolean performAccessibilityAction(View host, int action, Bundle arguments) {
        return a(host, action, arguments);
    }

    @Override
    public final void onInitializeAccessibilityEvent(View host, AccessibilityEvent event) {
        d(host, event);
    }
}
