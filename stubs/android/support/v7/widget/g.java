package android.support.v7.widget;

import android.view.View;

/** Stand-in for the default item animator (obfuscated g): items newly bound into the recycler fade in. */
public class g {
    void animateAdd(View item) {
        item.setAlpha(0f);
        item.animate().alpha(1f).setDuration(120);
    }
}
