package android.support.v4.app;

import android.view.View;

import java.util.ArrayList;

/**
 * Stand-in for the support library's FragmentTransaction, which the app also names by its
 * obfuscated name ag: the manager hands out ag, the one subclass, so both names are one thing.
 * a(int, k) adds, b(k) hides, c(k) shows, a() returns the transaction, b() commits; the operations
 * run in order when the manager runs the commit.
 */
public class FragmentTransaction {
    private final t manager;
    private final ArrayList<Object[]> ops = new ArrayList<>();

    FragmentTransaction(t manager) {
        this.manager = manager;
    }

    public final FragmentTransaction a() {
        return this;
    }

    public final FragmentTransaction a(int containerId, k fragment) {
        ops.add(new Object[]{"add", fragment, containerId});
        return this;
    }

    /** Adds a fragment that has no container, as DialogFragment.show does. */
    final FragmentTransaction add(k fragment) {
        return a(0, fragment);
    }

    public final FragmentTransaction b(k fragment) {
        ops.add(new Object[]{"hide", fragment, 0});
        return this;
    }

    public final FragmentTransaction c(k fragment) {
        ops.add(new Object[]{"show", fragment, 0});
        return this;
    }

    public final void b() {
        manager.enqueue(this);
    }

    void run() {
        for (Object[] op : ops) {
            k fragment = (k) op[1];
            if (op[0].equals("add")) {
                manager.add(fragment, (Integer) op[2]);
            } else if (fragment.view != null) {
                fragment.view.setVisibility(op[0].equals("hide") ? View.GONE : View.VISIBLE);
            }
        }
    }
}
