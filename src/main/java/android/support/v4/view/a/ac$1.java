package android.support.v4.view.a;

import android.os.Bundle;
import android.view.accessibility.AccessibilityNodeInfo;
import android.view.accessibility.AccessibilityNodeProvider;

import java.util.List;

/**
 * Forwards platform node-provider callbacks to the wrapped object. Node creation and focus lookup
 * always return null after the call, whatever it does.
 */
final class ac$1 extends AccessibilityNodeProvider {
    final ad a;

    ac$1(ad impl) {
        this.a = impl;
    }

    @Override
    public final AccessibilityNodeInfo createAccessibilityNodeInfo(int i) {
        this.a.c();
        return null;
    }

    @Override
    public final List<AccessibilityNodeInfo> findAccessibilityNodeInfosByText(String str, int i) {
        return (List<AccessibilityNodeInfo>) (List) this.a.b();
    }

    @Override
    public final AccessibilityNodeInfo findFocus(int i) {
        this.a.d();
        return null;
    }

    @Override
    public final boolean performAction(int i, int action, Bundle bundle) {
        return this.a.a();
    }
}
