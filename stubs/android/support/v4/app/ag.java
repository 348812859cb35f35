package android.support.v4.app;

/** Stand-in: the obfuscated name of FragmentTransaction; the manager's a() hands out this one subclass. */
public final class ag extends FragmentTransaction {
    ag(t manager) {
        super(manager);
    }
}
