/*
 * Converts coordinates and classifies a point by region. gcj02ToWgs84 evaluates a
 * polynomial-plus-sine offset, only for points inside a fixed latitude/longitude box, and
 * subtracts it from the input. isInChina tests the point against rectangles held in AppConfig
 * through inRect. regionCode maps that answer to "cn" or "other", which LocationInfo stores
 * globally.
 */
package cn.at.ma.geo;

import cn.at.ma.AppConfig;

public final class CoordUtils
{
  public static double PI = Math.PI;
  /**
   * Used as the semi-major axis in metres and its squared eccentricity when gcj02ToWgs84 turns its
   * offsets into degrees.
   */
  public static double semiMajorAxis = 6378245.0D;
  public static double eccentricitySq = 0.006693421622965943D;
  
  // Applies the GCJ-02 offset to the given point and reflects it back to approximate WGS-84.
  public static GeoPoint gcj02ToWgs84(double latitude, double longitude)
  {
    int outOfRange = 1;
    GeoPoint offsetPoint;
    // Outside this box the offset point equals the input, so the reflection 2*v - v returns the
    // input unchanged; for example, longitude 2.35 comes back as 2.35.
    if ((longitude < 72.004D) || (longitude > 137.8347D)) {
      outOfRange = 1;
    } else if ((latitude < 0.8293D) || (latitude > 55.827099999999997D)) {
      outOfRange = 1;
    } else {
      outOfRange = 0;
    }
    if (outOfRange != 0)
    {
      offsetPoint = new GeoPoint(latitude, longitude);
    }
    else
    {
      // The offset terms are computed relative to longitude 105 and latitude 35.
      double x = longitude - 105.0D;double y = latitude - 35.0D;
      double dLat = -100.0D + 2.0D * x + 3.0D * y + 0.2D * y * y + 0.1D * x * y + 0.2D * Math.sqrt(Math.abs(x));
      
      dLat += (20.0D * Math.sin(6.0D * x * PI) + 20.0D * Math.sin(2.0D * x * PI)) * 2.0D / 3.0D;
      dLat += (20.0D * Math.sin(y * PI) + 40.0D * Math.sin(y / 3.0D * PI)) * 2.0D / 3.0D;
      dLat += (160.0D * Math.sin(y / 12.0D * PI) + 320.0D * Math.sin(y * PI / 30.0D)) * 2.0D / 3.0D;
      
      double dLng = 300.0D + x + 2.0D * y + 0.1D * x * x + 0.1D * x * y + 0.1D * Math.sqrt(Math.abs(x));
      
      dLng += (20.0D * Math.sin(6.0D * x * PI) + 20.0D * Math.sin(2.0D * x * PI)) * 2.0D / 3.0D;
      dLng += (20.0D * Math.sin(x * PI) + 40.0D * Math.sin(x / 3.0D * PI)) * 2.0D / 3.0D;
      dLng += (150.0D * Math.sin(x / 12.0D * PI) + 300.0D * Math.sin(x / 30.0D * PI)) * 2.0D / 3.0D;
      double radLat = latitude / 180.0D * PI;
      double sinLat = Math.sin(radLat);
      double magic = 1.0D - sinLat * (eccentricitySq * sinLat);
      double sqrtMagic = Math.sqrt(magic);
      // Divides by the meridian and parallel radii of curvature at this latitude, which turns the
      // offsets into degrees.
      dLat = dLat * 180.0D / (semiMajorAxis * (1.0D - eccentricitySq) / (magic * sqrtMagic) * PI);
      dLng = dLng * 180.0D / (semiMajorAxis / sqrtMagic * Math.cos(radLat) * PI);
      
      double offsetLat = latitude + dLat;
      double offsetLng = longitude + dLng;
      offsetPoint = new GeoPoint(offsetLat, offsetLng);
    }
    // Reflecting about the input gives input minus offset; for example, a latitude offset of
    // +0.002 returns latitude - 0.002.
    double resultLng = 2.0D * longitude - offsetPoint.getLng();
    double resultLat = 2.0D * latitude - offsetPoint.getLat();
    return new GeoPoint(resultLat, resultLng);
  }
  
  // Inside one of the region bounds and outside every one of the city bounds.
  public static boolean isInChina(GeoPoint point)
  {
    for (int i = 0; i < AppConfig.regionBounds.length; i++) {
      if (inRect(point, AppConfig.regionBounds[i]))
      {
        for (int j = 0; j < AppConfig.excludedBounds.length; j++) {
          if (inRect(point, AppConfig.excludedBounds[j])) {
            return false;
          }
        }
        return true;
      }
    }
    return false;
  }
  
  // Bounds are laid out as { maxLatitude, minLongitude, minLatitude, maxLongitude }.
  private static boolean inRect(GeoPoint point, double[] bounds)
  {
    double maxLat = bounds[0];
    double minLng = bounds[1];
    double minLat = bounds[2];
    double maxLng = bounds[3];
    double lat = point.getLatitude();
    double lng = point.getLongitude();
    // The comparisons are strict, so a point exactly on an edge counts as outside.
    return (lat < maxLat) && (lat > minLat) && (lng > minLng) && (lng < maxLng);
  }
  
  public static String regionCode(GeoPoint point)
  {
    return isInChina(point) ? "cn" : "other";
  }
}
