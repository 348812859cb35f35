package android.support.v4.view.a;

import android.view.accessibility.AccessibilityNodeInfo;

/**
 * Stand-in for AccessibilityNodeInfoCompat (obfuscated g) over a platform node: b(String) class
 * name, i(boolean) scrollable, a(int) adds an action; a() is the platform node.
 */
public final class g {
    private final AccessibilityNodeInfo info;

    public g(AccessibilityNodeInfo info) {
        this.info = info;
    }

    public AccessibilityNodeInfo a() {
        return info;
    }

    public void b(String className) {
        info.setClassName(className);
    }

    public void i(boolean scrollable) {
        info.setScrollable(scrollable);
    }

    public void a(int action) {
        info.addAction(action);
    }
}
