package android.support.v4.view.a;

/** Stand-in: the implementation below API 16, which has no platform node provider. */
final class z implements w {
    @Override
    public Object a(v provider) {
        return null;
    }
}
