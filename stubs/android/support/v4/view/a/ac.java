package android.support.v4.view.a;

/** Stand-in: a(ad) makes the platform AccessibilityNodeProvider (ac$1) that calls back through the bridge. */
final class ac {
    private ac() {
    }

    static Object a(ad bridge) {
        return new ac$1(bridge);
    }
}
