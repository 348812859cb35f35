/*
 * Holds process-wide settings and session state as public static fields that any class can read
 * and overwrite. Fields without initializers start as null, zero or false until some other code
 * sets them. Two fixed tables of latitude/longitude rectangles and the map directory path are the
 * only values set here.
 */
package cn.at.ma;

public final class AppConfig {
    public static String userId;
    public static String token;
    public static String country;
    public static boolean debug;
    public static boolean loggedIn;
    public static boolean firstLaunch;
    public static boolean networkAvailable;
    public static float density;
    public static int screenWidth;
    public static int screenHeight;
    public static int statusBarHeight;
    public static int versionCode;
    public static int unreadMessages;
    public static int unreadReplies;
    public static int pageIndex;
    public static int pageSize;
    public static int gridColumns;
    // The device's language ("lang") and the region code of the last fix.
    public static String language;
    public static String regionCode;
    // Seconds since the epoch of the last location request.
    public static int lastLocateSeconds;
    // Rectangles as {north lat, west lng, south lat, east lng}.
    public static final double[][] regionBounds = {new double[]{49.2204d, 79.4462d, 42.8899d, 96.33d}, new double[]{54.1415d, 109.6872d, 39.3742d, 135.0002d}, new double[]{42.8899d, 73.1246d, 29.5297d, 124.143255d}, new double[]{29.5297d, 82.9684d, 26.7186d, 97.0352d}, new double[]{29.5297d, 97.0253d, 20.414096d, 124.367395d}, new double[]{20.414096d, 107.975793d, 17.871542d, 111.744104d}};
    /**
     * Six rectangles in the same value order as regionBounds, each with north above south and west
     * below east.
     */
    public static final double[][] excludedBounds = {new double[]{25.398623d, 119.921265d, 21.785006d, 122.497559d}, new double[]{22.284d, 101.8652d, 20.0988d, 106.665d}, new double[]{21.5422d, 106.4525d, 20.4878d, 108.051d}, new double[]{55.8175d, 109.0323d, 50.3257d, 119.127d}, new double[]{55.8175d, 127.4568d, 49.5574d, 137.0227d}, new double[]{44.8922d, 131.2662d, 42.5692d, 137.0227d}};
    /**
     * Evaluated when AppConfig first loads, so MaApplication.getInstance() must already return a
     * live instance by then. The trailing slash lets callers append file names directly.
     */
    public static String mapDir = MaApplication.getInstance().getFilesDir() + "/map/";
}
