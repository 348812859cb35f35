package android.support.v4.app;

import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

/**
 * Stand-in for the support library's FragmentManager (obfuscated name t). a() begins a
 * transaction; a committed transaction runs on the main thread's next turn, as in the library, so
 * a fragment may commit into containers of a view it is still making. Containers are looked up in
 * the activity, or for a child manager (k.m()) in the parent fragment's view.
 */
public class t {
    static final int START = 0;
    static final int PAUSE = 1;
    static final int DESTROY = 2;

    final FragmentActivity activity;
    private final k parent;
    final ArrayList<k> added = new ArrayList<>();
    private final ArrayList<FragmentTransaction> pending = new ArrayList<>();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private boolean started;
    private boolean destroyed;

    t(FragmentActivity activity, k parent) {
        this.activity = activity;
        this.parent = parent;
        started = parent == null ? false : parent.manager != null && parent.manager.started;
    }

    public final ag a() {
        return new ag(this);
    }

    void enqueue(FragmentTransaction transaction) {
        pending.add(transaction);
        if (pending.size() == 1) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    runPending();
                }
            });
        }
    }

    private void runPending() {
        while (!pending.isEmpty() && !destroyed) {
            pending.remove(0).run();
        }
        pending.clear();
    }

    void add(k fragment, int containerId) {
        fragment.activity = activity;
        fragment.manager = this;
        added.add(fragment);
        fragment.a((android.os.Bundle) null);
        ViewGroup container = null;
        if (containerId != 0) {
            View root = parent == null ? activity.getWindow().getDecorView() : parent.view;
            container = root == null ? null : (ViewGroup) root.findViewById(containerId);
            if (container == null) {
                throw new IllegalArgumentException("No view found for id 0x" + Integer.toHexString(containerId));
            }
        }
        fragment.createView(container);
        if (started) {
            fragment.dispatch(START);
        }
    }

    void remove(k fragment) {
        if (added.remove(fragment)) {
            if (fragment.view != null && fragment.view.getParent() instanceof ViewGroup) {
                ((ViewGroup) fragment.view.getParent()).removeView(fragment.view);
            }
            fragment.dispatch(DESTROY);
        }
    }

    void dispatch(int event) {
        started = event == START;
        destroyed = event == DESTROY;
        for (k fragment : new ArrayList<>(added)) {
            fragment.dispatch(event);
        }
    }
}
