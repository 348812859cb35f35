package android.support.v4.view;

/** Stand-in: PagerAdapter is am under the name the app's adapters extend; it adds nothing. */
public abstract class PagerAdapter extends am {
}
