/*
 * Holds a latitude and longitude that never change after construction; both getter pairs read the
 * same two fields, and toString gives "lat,lng".
 */
package cn.at.ma.geo;

public final class GeoPoint
{
  private double lat;
  private double lng;
  
  public GeoPoint(double lat, double lng)
  {
    this.lat = lat;
    this.lng = lng;
  }
  
  public final double getLat()
  {
    return this.lat;
  }
  
  public final double getLng()
  {
    return this.lng;
  }
  
  public final double getLatitude()
  {
    return this.lat;
  }
  
  public final double getLongitude()
  {
    return this.lng;
  }
  
  public final String toString()
  {
    return this.lat + "," + this.lng;
  }
}
