/*
 * Resolves a latitude and longitude into a Bundle of address fields keyed country, province, city,
 * district, street, place and address. geocodeAsync runs the device Geocoder on a new thread.
 * buildAddressBundle tries the Google Geocoding web API first and falls back to the device
 * Address. The outcome reaches the given Handler as a Message. Every non-null bundle uses the same
 * seven keys, which AddressHandler reads back.
 */
package cn.at.ma.geo;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import cn.at.ma.util.AppPrefs;
import cn.at.ma.util.ClipboardUtil;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class AddressLookup
{
  private static AppPrefs keys = AppPrefs.getInstance();
  
  /**
   * Returns null on an IO or JSON failure, and when HTTP isn't 200 or the API status isn't OK.
   */
  public static Bundle reverseGeocodeGoogle(double latitude, double longitude)
  {
    // Filled only after a successful parse; if it is still empty at the end, the method returns
    // null instead.
    Bundle bundle = new Bundle();
    try
    {
      // The coordinates use Java's double-to-string form, so 39.9 and 116.4 give
      // latlng=39.9,116.4; only street_address results are requested.
      String url = "https://maps.googleapis.com/maps/api/geocode/json?latlng=" + latitude + "," + longitude + "&result_type=street_address&key=" + AppPrefs.getGoogleKey();
      HttpURLConnection connection = (HttpURLConnection)new URL(AppPrefs.resolveUrl(url)).openConnection();
      connection.setRequestMethod("GET");
      connection.connect();
      // Any other status code skips parsing, which leaves the bundle empty, so the method returns
      // null.
      if (connection.getResponseCode() == HttpURLConnection.HTTP_OK)
      {
        BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream()));
        StringBuilder builder = new StringBuilder();
        // Reads the whole body into one string, adding back the newline that readLine strips.
        for (;;)
        {
          String line = reader.readLine();
          if (line == null) {
            break;
          }
          builder.append(line + "\n");
        }
        reader.close();
        try
        {
          JSONObject response = new JSONObject(builder.toString());
          // A status such as ZERO_RESULTS puts nothing into the bundle, which again ends in null.
          if (response.optString("status").equalsIgnoreCase("OK"))
          {
            JSONArray results = response.optJSONArray("results");
            // Only the first result is used.
            JSONObject result = (JSONObject)results.opt(0);
            JSONArray components = result.optJSONArray("address_components");
            // Components are taken by position, from index 0 as street number up to index 5 as
            // country, regardless of their types; a missing one is empty.
            String country = longName(components, 5);
            String province = longName(components, 4);
            String city = longName(components, 3);
            String district = longName(components, 2);
            String street = longName(components, 1);
            String streetNumber = longName(components, 0);
            String formattedAddress = nullToEmpty(result.optString("formatted_address"));
            String place = "";
            // Example: street "Main St" and number "12" give place "Main St 12"; a blank street
            // gives just "12".
            if (!ClipboardUtil.isBlank(street)) {
              place = place + street + " ";
            }
            place = place + streetNumber;
            bundle.putString("country", country);
            bundle.putString("province", province);
            bundle.putString("city", city);
            bundle.putString("district", district);
            bundle.putString("street", street);
            bundle.putString("address", formattedAddress);
            bundle.putString("place", place);
          }
        }
        catch (JSONException jsonException)
        {
          jsonException.printStackTrace();
          return null;
        }
      }
      return bundle.isEmpty() ? null : bundle;
    }
    catch (IOException ioException) {}
    return null;
  }
  
  /**
   * The device Address is used only when the Google lookup returns null.
   */
  public static Bundle buildAddressBundle(Address address, double latitude, double longitude)
  {
    Bundle bundle = reverseGeocodeGoogle(latitude, longitude);
    if (bundle != null) {
      return bundle;
    }
    // Device fields may be null; turning them into empty strings keeps the later equalsIgnoreCase
    // calls from failing.
    String country = nullToEmpty(address.getCountryName());
    String province = nullToEmpty(address.getAdminArea());
    String city = nullToEmpty(address.getLocality());
    // A blank locality falls back to the sub-admin area. In the same way, a blank thoroughfare
    // falls back to the sub-thoroughfare.
    if (ClipboardUtil.isBlank(city)) {
      city = nullToEmpty(address.getSubAdminArea());
    }
    String district = nullToEmpty(address.getSubLocality());
    String street = nullToEmpty(address.getThoroughfare());
    if (ClipboardUtil.isBlank(street)) {
      street = nullToEmpty(address.getSubThoroughfare());
    }
    String place = nullToEmpty(address.getFeatureName());
    if (ClipboardUtil.isBlank(place)) {
      place = street;
    }
    // Example: Cafe, Main St, Downtown, Springfield, IL, USA. Street is skipped when it equals
    // place or is blank, and city when it equals district.
    String fullAddress = ClipboardUtil.isBlank(place) ? "" : new StringBuilder().append(place).append(", ").toString();
    fullAddress = fullAddress + (place.equalsIgnoreCase(street) || ClipboardUtil.isBlank(street) ? "" : new StringBuilder().append(street).append(", ").toString());
    fullAddress = fullAddress + (ClipboardUtil.isBlank(district) ? "" : new StringBuilder().append(district).append(", ").toString());
    fullAddress = fullAddress + (district.equalsIgnoreCase(city) ? "" : new StringBuilder().append(city).append(", ").toString());
    fullAddress = fullAddress + (ClipboardUtil.isBlank(province) ? "" : new StringBuilder().append(province).append(", ").toString());
    fullAddress = fullAddress + country;
    // The bundle is null at this point, so a blank country or province makes the method return
    // null, which geocodeAsync reports as what 0.
    if ((ClipboardUtil.isBlank(country)) || (ClipboardUtil.isBlank(province))) {
      return bundle;
    }
    bundle = new Bundle();
    bundle.putString("country", country);
    bundle.putString("province", province);
    bundle.putString("city", city);
    bundle.putString("district", district);
    bundle.putString("street", street);
    bundle.putString("address", fullAddress);
    bundle.putString("place", place);
    return bundle;
  }
  
  /**
   * optJSONObject gives null past the array end, so a short component list yields "" for the
   * missing positions.
   */
  private static String longName(JSONArray components, int index)
  {
    JSONObject component = components.optJSONObject(index);
    return component == null ? "" : nullToEmpty(component.optString("long_name"));
  }
  
  private static String nullToEmpty(String value)
  {
    if (value == null) {
      return "";
    }
    return value;
  }
  
  /**
   * Runs on a new thread, so the blocking Geocoder and HTTP calls stay off the caller's thread;
   * the Message is handled on the thread of the handler's Looper.
   */
  public static void geocodeAsync(final Context context, final double latitude, final double longitude, final Handler handler)
  {
    new Thread()
    {
      public final void run()
      {
        Geocoder geocoder = new Geocoder(context, Locale.getDefault());
        Bundle bundle = new Bundle();
        try
        {
          // Asks the device for at most one match.
          List<Address> addresses = geocoder.getFromLocation(latitude, longitude, 1);
          
          // If the device finds nothing, only the Google lookup decides the bundle.
          boolean empty = (addresses == null) || (addresses.size() == 0);
          if (!empty)
          {
            Address address = addresses.get(0);
            bundle = AddressLookup.buildAddressBundle(address, latitude, longitude);
          }
          else
          {
            bundle = AddressLookup.reverseGeocodeGoogle(latitude, longitude);
          }
        }
        catch (IOException ioException)
        {
          // Without the device's geocoder, only the Google lookup decides the bundle.
          bundle = AddressLookup.reverseGeocodeGoogle(latitude, longitude);
        }
        finally
        {
          // Because this is in finally, a message is sent on both the normal and the IOException
          // path, so the handler hears once per call.
          Message message = Message.obtain();
          message.setTarget(handler);
          if (bundle != null)
          {
            // what 1 carries the address bundle; what 0 signals that no lookup produced one.
            message.what = 1;
            message.setData(bundle);
          }
          else
          {
            message.what = 0;
          }
          message.sendToTarget();
        }
      }
    }.start();
  }
}
