package cn.at.ma.geo;

public interface LocationCallback
{
  /**
   * Each registration is called at most once, because LocationHelper clears its listener list
   * after notifying.
   */
  public abstract void onLocated();
}
