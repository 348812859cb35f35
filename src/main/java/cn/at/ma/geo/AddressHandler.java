package cn.at.ma.geo;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * A message with what 1 carries the address bundle posted by AddressLookup.geocodeAsync. Any other
 * value skips the copy.
 */
public final class AddressHandler extends Handler
{
  public final void handleMessage(Message message)
  {
    switch (message.what)
    {
    default: 
      break;
    case 1: 
      // Copies the resolved address fields onto the current AMap location.
      Bundle data = message.getData();
      // This requires currentLocation to be set before a what-1 message arrives.
      com.amap.api.location.a amapLocation = LocationHelper.currentLocation.location;
      amapLocation.c(data.getString("country"));
      amapLocation.f(data.getString("province"));
      amapLocation.g(data.getString("city"));
      amapLocation.h(data.getString("district"));
      amapLocation.l(data.getString("street"));
      amapLocation.k(data.getString("place"));
      amapLocation.e(data.getString("address"));
    }
    // Listeners are notified for every message, including what 0 from a failed lookup, and
    // removed.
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
}
