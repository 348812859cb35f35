/*
 * Wraps one AMap fix with its raw coordinates and a point, which is converted with gcj02ToWgs84
 * when isInChina accepts the raw point. Building one also sets AppConfig.regionCode.
 */
package cn.at.ma.geo;

import cn.at.ma.AppConfig;

public final class LocationInfo
{
  public com.amap.api.location.a location;
  /**
   * Raw values from the fix; unlike point, they are never converted.
   */
  public double latitude;
  public double longitude;
  public GeoPoint point;
  /**
   * Decided from the raw point, before any conversion.
   */
  boolean inChina;
  
  public LocationInfo(com.amap.api.location.a amapLocation)
  {
    this.location = amapLocation;
    this.latitude = this.location.getLatitude();
    this.longitude = this.location.getLongitude();
    this.point = new GeoPoint(this.latitude, this.longitude);
    this.inChina = CoordUtils.isInChina(this.point);
    if (this.inChina) {
      this.point = CoordUtils.gcj02ToWgs84(this.latitude, this.longitude);
    }
    // The global regionCode is set from the converted point, so it can disagree with inChina near a
    // boundary.
    AppConfig.regionCode = CoordUtils.regionCode(this.point);
    
    // Diagnostic strings are built and then discarded.
    new StringBuilder().append(this.location.getAccuracy()).append("!");
    new StringBuilder().append(CoordUtils.isInChina(this.point)).append("!");
    new StringBuilder().append(AppConfig.language.equalsIgnoreCase("zh")).append("!");
    new StringBuilder().append(AppConfig.country.equalsIgnoreCase("CN")).append("!");
    new StringBuilder().append(AppConfig.language.equalsIgnoreCase("en")).append("!");
    new StringBuilder().append(AppConfig.country.equalsIgnoreCase("US")).append("!");
  }
}
