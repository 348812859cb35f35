package android.support.v4.view.a;

import android.os.Bundle;
import android.view.accessibility.AccessibilityNodeInfo;
import android.view.accessibility.AccessibilityNodeProvider;

import java.util.List;

final class ac {
    private ac() {
    }

    /**
     * Makes the platform node provider, which forwards its callbacks to the bridge. Node creation
     * and focus lookup always return null after the call, whatever it does.
     */
    static Object a(final ad impl) {
        return new AccessibilityNodeProvider() {
            @Override
            public final AccessibilityNodeInfo createAccessibilityNodeInfo(int i) {
                impl.c();
                return null;
            }

            @Override
            public final List<AccessibilityNodeInfo> findAccessibilityNodeInfosByText(String str, int i) {
                return (List<AccessibilityNodeInfo>) (List) impl.b();
            }

            @Override
            public final AccessibilityNodeInfo findFocus(int i) {
                impl.d();
                return null;
            }

            @Override
            public final boolean performAction(int i, int action, Bundle bundle) {
                return impl.a();
            }
        };
    }
}
