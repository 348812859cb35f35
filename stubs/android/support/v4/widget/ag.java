package android.support.v4.widget;

/** Stand-in for SwipeRefreshLayout.OnRefreshListener (obfuscated ag): a() is called when a pull asks for a refresh. */
public interface ag {
    void a();
}
