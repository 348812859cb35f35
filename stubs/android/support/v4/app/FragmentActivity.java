package android.support.v4.app;

import android.app.Activity;

/**
 * Stand-in for the support library's FragmentActivity, the activity base whose b() is its fragment
 * manager; it passes its start, pause and destroy on to the fragments.
 */
public class FragmentActivity extends Activity {
    private final t fragments = new t(this, null);

    public final t b() {
        return fragments;
    }

    @Override
    protected void onStart() {
        super.onStart();
        fragments.dispatch(t.START);
    }

    @Override
    protected void onPause() {
        fragments.dispatch(t.PAUSE);
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        fragments.dispatch(t.DESTROY);
        super.onDestroy();
    }
}
