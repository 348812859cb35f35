package android.support.v4.view.a;

/** Stand-in: the implementation v picks by API level; a(v) makes the platform node provider for v, or null. */
interface w {
    Object a(v provider);
}
