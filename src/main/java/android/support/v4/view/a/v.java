/*
 * Wraps a platform object whose builder is picked by SDK level. The static block stores one of
 * three w implementations in a, the no-argument constructor asks it to create the wrapped object,
 * and a() returns that object. The static getters return fixed null or false values.
 */
package android.support.v4.view.a;

import android.os.Build;

import java.util.List;

public final class v {
    private static w a;
    private final Object b;

    static {
        // API 19 and up gets y, 16 to 18 gets x, and anything older gets z; the choice is made
        // once, when the class loads.
        if (Build.VERSION.SDK_INT >= 19) {
            a = new y();
        } else if (Build.VERSION.SDK_INT >= 16) {
            a = new x();
        } else {
            a = new z();
        }
    }

    public v() {
        this.b = a.a(this);
    }

    public v(Object obj) {
        this.b = obj;
    }

    public static g b() {
        return null;
    }

    public static boolean c() {
        return false;
    }

    public static List<g> d() {
        return null;
    }

    public static g e() {
        return null;
    }

    public final Object a() {
        return this.b;
    }
}
