package me.imid.swipebacklayout.lib;

import android.app.Activity;

/** Stand-in for SwipeBackLayout's Utils (obfuscated name c): a(Activity) makes the window opaque again. */
public final class c {
    private c() {
    }

    public static void a(Activity activity) {
        activity.setTranslucent(false);
    }
}
