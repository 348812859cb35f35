/*
 * A Location from provider "lbs" that also carries engine status (code, type, cost, desc), address
 * fields and two flags. The JSON constructor reads the keys getLocation writes, so a result
 * written and read back keeps position, accuracy, time, retype, rdesc and address; code, type,
 * cost, desc, source and the flags are not in the JSON and return to their defaults.
 */
package com.location.core.data.model;

import android.location.Location;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One answer of the location engine: a position with its address, or an error code (0 = none) with
 * a description. The type tells where it came from (0 = just parsed, 2 = the last fix again,
 * 4 = the cache, 5 = Wi-Fi, 6 = cells, 8 = the offline locator).
 */
public final class LocationResult extends Location {
    private int code;
    private int type;
    /**
     * Written by setCost only; no getter reads it back here.
     */
    private int cost;
    private String desc = "";
    private String retype;
    private String rdesc;
    private String source;
    /**
     * Both flags start true and are changed only by their setters; neither goes into the JSON.
     */
    private boolean offset = true;
    private boolean reverseGeo = true;
    private String country;
    private String province;
    private String city;
    private String district;
    private String road;
    private String poiName;
    private String address;

    public LocationResult() {
        super("lbs");
        // Stamped with the creation time; the JSON constructor may overwrite it with the stored
        // one.
        setTime(System.currentTimeMillis());
    }

    /** Reads the fields getLocation writes; the server's answer and the offline locator's use them too. */
    public LocationResult(JSONObject json) {
        this();
        // Missing coordinates and radius become 0, not NaN, since each optDouble gets an explicit
        // fallback.
        setLatitude(json.optDouble("lat", 0));
        setLongitude(json.optDouble("lon", 0));
        setAccuracy((float) json.optDouble("radius", 0));
        // Falls back to the creation time set by this(), so JSON without "time" reads as made now.
        setTime(json.optLong("time", getTime()));
        // With a null fallback, absent keys leave these fields null rather than "".
        retype = json.optString("retype", null);
        rdesc = json.optString("rdesc", null);
        country = json.optString("country", null);
        province = json.optString("province", null);
        city = json.optString("city", null);
        district = json.optString("district", null);
        road = json.optString("road", null);
        poiName = json.optString("poiname", null);
        address = json.optString("address", null);
    }

    /** The fix as JSON; format 1 is the only one, with the address fields. */
    public JSONObject getLocation(int format) {
        JSONObject json = new JSONObject();
        // JSONException comes only from a non-finite number, such as a NaN latitude; the JSON then
        // holds just the keys put before it.
        try {
            // org.json's put with a null value removes the key, so null address fields are simply
            // absent and the JSON constructor reads them back as null.
            json.put("lat", getLatitude()).put("lon", getLongitude()).put("radius", getAccuracy());
            json.put("time", getTime()).put("retype", retype).put("rdesc", rdesc);
            json.put("country", country).put("province", province).put("city", city);
            json.put("district", district).put("road", road).put("poiname", poiName).put("address", address);
        } catch (JSONException ignored) {
        }
        return json;
    }

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setCost(int cost) {
        this.cost = cost;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    /**
     * Same value as getDesc; both read desc, which starts as "" rather than null.
     */
    public String getErrorDesc() {
        return desc;
    }

    public String getRetype() {
        return retype;
    }

    public String getRdesc() {
        return rdesc;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public void setOffset(boolean offset) {
        this.offset = offset;
    }

    public void setReverseGeo(boolean reverseGeo) {
        this.reverseGeo = reverseGeo;
    }

    public String getCountry() {
        return country;
    }

    public String getProvince() {
        return province;
    }

    public String getCity() {
        return city;
    }

    public String getDistrict() {
        return district;
    }

    public String getRoad() {
        return road;
    }

    public String getPoiName() {
        return poiName;
    }

    public String getAddress() {
        return address;
    }
}
