package me.imid.swipebacklayout.lib.app;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import me.imid.swipebacklayout.lib.SwipeBackLayout;

/**
 * Stand-in for SwipeBackLayout's SwipeBackActivity: after creation its content is put in a
 * SwipeBackLayout (c()), so a drag from the enabled edge slides the window away and finishes the
 * activity; c(boolean) turns that on or off.
 */
public class SwipeBackActivity extends FragmentActivity {
    private SwipeBackLayout layout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        layout = new SwipeBackLayout(this);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        layout.attach(this);
    }

    public final SwipeBackLayout c() {
        return layout;
    }

    public final void c(boolean enable) {
        layout.setEnabled(enable);
    }
}
