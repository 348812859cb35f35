package com.amap.api.b.e;

import com.amap.api.b.c.c;

import geocode.Places;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the geocode search SDK's result: a() the address found.
 */
public class g {
    /** a() province, b() city, c() district, d() the items near the point. */
    public static final class Address {
        private final Places.Place place;

        Address(Places.Place place) {
            this.place = place;
        }

        public String a() {
            return place.province;
        }

        public String b() {
            return place.city;
        }

        public String c() {
            return place.district;
        }

        public List<c> d() {
            List<c> items = new ArrayList<>();
            items.add(new c(place.name));
            return items;
        }
    }

    private final Address address;

    g(Places.Place place) {
        this.address = new Address(place);
    }

    public Address a() {
        return address;
    }
}
