package android.support.v4.view.a;

/** Stand-in: the implementation from API 19; the bridge of x serves it too, focus lookup included. */
final class y extends x {
}
