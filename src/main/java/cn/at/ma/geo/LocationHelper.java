/*
 * Keeps one AMap location client and the latest fix, and passes each fix to registered
 * LocationCallback listeners. On each fix, initLocation's callback replaces currentLocation. It
 * then notifies listeners at once, or does so after an asynchronous address lookup through
 * requestAddress and AddressHandler. listeners is guarded by lock and emptied on every
 * notification. showAddress builds a two-part label for a TextView from whichever source is
 * available.
 */
package cn.at.ma.geo;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.widget.TextView;

import cn.at.ma.MaApplication;
import cn.at.ma.util.ClipboardUtil;
import cn.at.ma.util.LevelRes;

import com.obnotix.ChinaBounds;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

public final class LocationHelper
{
  /**
   * Null until initLocation runs; startLocation checks it to choose between starting the existing
   * client and creating one.
   */
  private static com.amap.api.location.b locationClient = null;
  private static com.amap.api.location.c locationOption = null;
  /**
   * Replaced on every fix and read without taking lock.
   */
  public static LocationInfo currentLocation = null;
  static Object lock = new Object();
  static ArrayList<LocationCallback> listeners = new ArrayList();
  
  public static void startLocation()
  {
    // Calling this before any init creates the client from the application context.
    if (locationClient != null) {
      locationClient.a();
    } else {
      initLocation(MaApplication.getInstance());
    }
  }
  
  public static void initLocation(final Context context)
  {
    locationClient = new com.amap.api.location.b(context);
    locationOption = new com.amap.api.location.c();
    
    locationOption.a(com.amap.api.location.d.Battery_Saving);
    
    locationClient.a(new com.amap.api.location.e()
    {
      public final void a(com.amap.api.location.a amapLocation)
      {
        double latitude = amapLocation.getLatitude();
        double longitude = amapLocation.getLongitude();
        // Building the LocationInfo also converts the point and sets AppConfig.regionCode.
        LocationHelper.currentLocation = new LocationInfo(amapLocation);
        new com.amap.api.location.g(context);
        // Listeners are notified right away when ChinaBounds.contains accepts the coordinates; otherwise the address is looked up first.
        if (ChinaBounds.contains(latitude, longitude))
        {
          if (LocationHelper.currentLocation != null) {
            synchronized (LocationHelper.lock)
            {
              // Cleared before the calls, so a listener may register again for the next fix.
              Iterator iterator = new ArrayList(LocationHelper.listeners).iterator();
              LocationHelper.listeners.clear();
              while (iterator.hasNext())
              {
                LocationCallback callback = (LocationCallback)iterator.next();
                callback.onLocated();
              }
            }
          }
        }
        else {
          LocationHelper.requestAddress(context, latitude, longitude);
        }
      }
    });
    locationOption.e();
    
    locationOption.g();
    
    locationClient.a(locationOption);
    
    // locationClient is set by now, so this starts the client instead of calling initLocation
    // again.
    startLocation();
  }
  
  public static void requestAddress(Context context, double latitude, double longitude)
  {
    // A new AddressHandler for each request; the no-argument Handler constructor binds it to the
    // calling thread's Looper.
    AddressLookup.geocodeAsync(context, latitude, longitude, new AddressHandler());
  }
  
  /**
   * When a fix exists, the latitude and longitude arguments are ignored and the cached AMap fields
   * are used. Otherwise the point chooses between the AMap search service and the device Geocoder.
   * Every branch writes LevelRes.addressPlaceholder when either part is blank.
   */
  public static void showAddress(Context context, final TextView view, double latitude, double longitude)
  {
    if (currentLocation != null)
    {
      String region = currentLocation.location.c();
      String area = currentLocation.location.e();
      if (ClipboardUtil.isBlank(region)) {
        region = currentLocation.location.getProvider();
      }
      if (ClipboardUtil.isBlank(area)) {
        area = currentLocation.location.d();
      }
      if ((ClipboardUtil.isBlank(region)) || (ClipboardUtil.isBlank(area))) {
        view.setText(LevelRes.addressPlaceholder);
      } else {
        // Example: region "A" and area "B" show as "A・B".
        view.setText(region + "・" + area);
      }
    }
    else if (CoordUtils.isInChina(new GeoPoint(latitude, longitude)))
    {
      // The result arrives later in the listener below, which sets the text at that point.
      com.amap.api.b.e.c search = new com.amap.api.b.e.c(context);
      search.a(new com.amap.api.b.e.d()
      {
        final boolean preferNearbyItem = true;
        
        public final void a(com.amap.api.b.e.g result)
        {
          String region = result.a().b();
          String area = result.a().c();
          if (ClipboardUtil.isBlank(region)) {
            region = result.a().a();
          }
          // preferNearbyItem is always true, so area comes from the first entry of d(), when there is one,
          // replacing c().
          if (preferNearbyItem && !result.a().d().isEmpty()) {
            area = ((com.amap.api.b.c.c)result.a().d().get(0)).a();
          }
          if ((ClipboardUtil.isBlank(region)) || (ClipboardUtil.isBlank(area))) {
            view.setText(LevelRes.addressPlaceholder);
          } else {
            view.setText(region + "・" + area);
          }
        }
      });
      search.a(new com.amap.api.b.e.f(new com.amap.api.b.c.b(latitude, longitude), "autonavi"));
    }
    else
    {
      Geocoder geocoder = new Geocoder(context, Locale.getDefault());
      try
      {
        // A blocking lookup on the calling thread.
        List<Address> addresses = geocoder.getFromLocation(latitude, longitude, 1);
        if ((addresses == null) || (addresses.isEmpty()))
        {
          view.setText(LevelRes.addressPlaceholder);
          return;
        }
        Address address = addresses.get(0);
        
        String locality = address.getLocality();
        if (ClipboardUtil.isBlank(locality)) {
          locality = address.getSubAdminArea();
        }
        String subLocality = address.getSubLocality();
        if (ClipboardUtil.isBlank(subLocality)) {
          subLocality = address.getThoroughfare();
        }
        if ((ClipboardUtil.isBlank(locality)) || (ClipboardUtil.isBlank(subLocality))) {
          view.setText(LevelRes.addressPlaceholder);
        } else {
          view.setText(locality + "・" + subLocality);
        }
      }
      catch (IOException ioException)
      {
        ioException.printStackTrace();
        view.setText(LevelRes.addressPlaceholder);
      }
    }
  }
  
  /**
   * Shares the lock with the notification loops, so a callback added during a notification lands
   * in the emptied list and waits for the next fix.
   */
  public static void addListener(LocationCallback callback)
  {
    synchronized (lock)
    {
      listeners.add(callback);
    }
  }
  
  public static LocationInfo getCurrentLocation()
  {
    // May still return null on the first call; a caller that needs the fix should register with
    // addListener.
    if (currentLocation == null) {
      startLocation();
    }
    return currentLocation;
  }
}
