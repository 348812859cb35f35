package geocode;

import java.util.List;

/**
 * Stand-in helper: the table of places that the geocoding stand-ins (Google's reverse geocoding,
 * the search SDK com.amap.api.b) answer from; a point is answered with its nearest place.
 */
public final class Places {
    /** One place, country down to house number, and the name of the spot. */
    public static final class Place {
        public final double lat, lng;
        public final String country, province, city, district, street, number, name;

        Place(double lat, double lng, String country, String province, String city, String district,
                String street, String number, String name) {
            this.lat = lat;
            this.lng = lng;
            this.country = country;
            this.province = province;
            this.city = city;
            this.district = district;
            this.street = street;
            this.number = number;
            this.name = name;
        }
    }

    private static final List<Place> TABLE = List.of(
            new Place(31.2304, 121.4737, "China", "Shanghai", "Shanghai", "Huangpu", "Nanjing East Road", "100", "People's Square"),
            new Place(39.9087, 116.3975, "China", "Beijing", "Beijing", "Dongcheng", "Chang'an Avenue", "1", "Tiananmen"),
            new Place(30.2590, 120.1300, "China", "Zhejiang", "Hangzhou", "Xihu", "Beishan Street", "8", "West Lake"),
            new Place(48.8584, 2.2945, "France", "Ile-de-France", "Paris", "7th Arrondissement", "Avenue Anatole France", "5", "Champ de Mars"),
            new Place(40.7580, -73.9855, "United States", "New York", "New York", "Manhattan", "7th Avenue", "1560", "Times Square"),
            new Place(35.6595, 139.7005, "Japan", "Tokyo", "Tokyo", "Shibuya", "Dogenzaka", "2", "Shibuya Crossing"));

    private Places() {
    }

    /** The nearest place within maxKm of the point, or null. */
    public static Place nearest(double lat, double lng, double maxKm) {
        Place best = null;
        double bestKm = maxKm;
        for (Place p : TABLE) {
            double dy = Math.toRadians(p.lat - lat);
            double dx = Math.toRadians(p.lng - lng) * Math.cos(Math.toRadians((p.lat + lat) / 2));
            double km = 6371 * Math.sqrt(dx * dx + dy * dy);
            if (km <= bestKm) {
                best = p;
                bestKm = km;
            }
        }
        return best;
    }
}
