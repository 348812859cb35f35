package geocode;

import backend.Json;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import loopback.StubServer;

/**
 * Stand-in for Google's reverse geocoding (maps.googleapis.com /maps/api/geocode/json), registered
 * on the StubServer: "latlng=lat,lng" is answered with the nearest place of {@link Places} within
 * 50 km as one result whose address_components run street number, route, sublocality, locality,
 * administrative area, country; no place near gives ZERO_RESULTS, an unreadable latlng
 * INVALID_REQUEST.
 */
public final class GoogleGeocoder {
    private GoogleGeocoder() {
    }

    public static void register(StubServer server) {
        server.handle("/maps/api/geocode/json", ex -> {
            Map<String, String> p = StubServer.params(ex);
            Object answer;
            try {
                String[] latlng = p.getOrDefault("latlng", "").split(",");
                answer = answer(Places.nearest(Double.parseDouble(latlng[0]), Double.parseDouble(latlng[1]), 50));
            } catch (RuntimeException e) {
                answer = Json.obj("status", "INVALID_REQUEST", "results", List.of());
            }
            StubServer.sendJson(ex, Json.write(answer));
        });
    }

    private static Object answer(Places.Place place) {
        if (place == null) {
            return Json.obj("status", "ZERO_RESULTS", "results", List.of());
        }
        String[][] parts = {{place.number, "street_number"}, {place.street, "route"}, {place.district, "sublocality"},
                {place.city, "locality"}, {place.province, "administrative_area_level_1"}, {place.country, "country"}};
        List<Object> components = new ArrayList<>();
        for (String[] part : parts) {
            components.add(Json.obj("long_name", part[0], "short_name", part[0], "types", List.of(part[1])));
        }
        String formatted = place.number + " " + place.street + ", " + place.district + ", " + place.city + ", "
                + place.province + ", " + place.country;
        return Json.obj("status", "OK", "results", List.of(Json.obj("formatted_address", formatted,
                "address_components", components, "types", List.of("street_address"))));
    }
}
