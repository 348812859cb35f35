/*
 * A Location that carries a reverse-geocoded address in seven fields. Only city, street and
 * district can be read back; country, province, place and address are set but have no getter here.
 */
package com.amap.api.location;

import android.location.Location;

/** A fix of the location client with its address. */
public class a extends Location {
    private String country;
    private String province;
    private String city;
    private String district;
    private String street;
    private String place;
    private String address;

    public a(String provider) {
        super(provider);
    }

    /** The city. */
    public String c() {
        return city;
    }

    /** The street. */
    public String d() {
        return street;
    }

    /** The district. */
    public String e() {
        return district;
    }

    /**
     * Overloads differ by argument: c(String) sets the country while c() returns the city, and
     * e(String) sets the address while e() returns the district.
     */
    public void c(String country) {
        this.country = country;
    }

    public void e(String address) {
        this.address = address;
    }

    public void f(String province) {
        this.province = province;
    }

    public void g(String city) {
        this.city = city;
    }

    public void h(String district) {
        this.district = district;
    }

    public void k(String place) {
        this.place = place;
    }

    public void l(String street) {
        this.street = street;
    }
}
