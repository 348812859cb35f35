package cn.at.ma.geo;

public interface LocationCallback
{
  /**
   * Each registration is called at most once, because LocationHelper clears its listener list
   * as it notifies.
   */
  public abstract void onLocated();
}
