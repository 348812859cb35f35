package android.support.v4.view.a;

import java.util.List;

/**
 * Stand-in: the bridge the platform provider of ac.a calls: a() performs an action, b() finds nodes by
 * text, c() creates a node, d() finds the focus.
 */
interface ad {
    boolean a();

    List<Object> b();

    Object c();

    Object d();
}
