package android.support.v4.app;

import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;

/**
 * Stand-in for the support library's DialogFragment: a fragment whose view goes into the Dialog
 * that e() makes. c() is that dialog, f() (start) shows it, b() dismisses it and removes the
 * fragment, show(transaction, tag) adds the fragment and commits.
 */
public class DialogFragment extends k {
    private Dialog dialog;

    public Dialog e() {
        return new Dialog(k());
    }

    /** The library's setup call that ShareDialog makes when it is created; this stand-in needs none. */
    public final void a() {
    }

    public final Dialog c() {
        return dialog;
    }

    @Override
    public void f() {
        super.f();
        dialog.show();
    }

    public final void b() {
        dialog.dismiss();
        manager.remove(this);
    }

    public final void show(FragmentTransaction transaction, String tag) {
        transaction.add(this).b();
    }

    @Override
    void createView(ViewGroup container) {
        dialog = e();
        view = a(activity.getLayoutInflater(), null);
        if (view != null) {
            dialog.setContentView(view);
        }
    }
}
