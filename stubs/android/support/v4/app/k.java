package android.support.v4.app;

import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * Stand-in for the support library's Fragment (obfuscated name k), with the members the app calls.
 * Its manager (t) creates it (a(Bundle)), makes its view (a(LayoutInflater, ViewGroup)) and adds
 * that to the container, then passes on the host's start (f()), pause (v()) and destroy (w()).
 */
public class k {
    FragmentActivity activity;
    t manager;
    private t children;
    View view;

    public void a(Bundle savedInstanceState) {
    }

    public View a(LayoutInflater inflater, ViewGroup container) {
        return null;
    }

    public void f() {
    }

    public void v() {
    }

    public void w() {
    }

    public final FragmentActivity k() {
        return activity;
    }

    public final Context j() {
        return activity;
    }

    public final Resources l() {
        return activity.getResources();
    }

    public final t m() {
        if (children == null) {
            children = new t(activity, this);
        }
        return children;
    }

    public final String a(int resId) {
        return l().getString(resId);
    }

    /** The view made by a(LayoutInflater, ViewGroup); what a fragment pager adapter matches pages by. */
    public final View getView() {
        return view;
    }

    /** Makes the view and puts it in its container (none for a fragment added by tag). */
    void createView(ViewGroup container) {
        view = a(activity.getLayoutInflater(), container);
        if (view != null && container != null) {
            container.addView(view);
        }
    }

    /** The host's lifecycle, passed on to the fragments of m() too. */
    final void dispatch(int event) {
        if (event == t.START) {
            f();
        } else if (event == t.PAUSE) {
            v();
        } else {
            w();
        }
        if (children != null) {
            children.dispatch(event);
        }
    }
}
