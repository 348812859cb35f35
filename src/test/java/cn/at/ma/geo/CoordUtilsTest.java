/*
 * Checks CoordUtils under Robolectric: a GCJ-02 point is converted back to WGS-84, a point outside
 * the offset box comes back unchanged, and the region test gives true or false and "cn" or
 * "other".
 */
package cn.at.ma.geo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CoordUtilsTest {

    @Test
    public void gcj02PointInBeijingComesBackToWgs84() {
        // WGS-84 (39.9, 116.4) is (39.90140, 116.40625) in GCJ-02.
        GeoPoint p = CoordUtils.gcj02ToWgs84(39.90140, 116.40625);
        // The tolerance of 5e-5 degrees matches the five decimals the GCJ-02 input is given to.
        assertEquals(39.9, p.getLat(), 5e-5);
        assertEquals(116.4, p.getLng(), 5e-5);
    }

    @Test
    public void pointOutsideTheOffsetBoxIsUnchanged() {
        GeoPoint p = CoordUtils.gcj02ToWgs84(48.8566, 2.3522);
        // A delta of 0 demands the exact input back, so nothing may shift this point.
        assertEquals(48.8566, p.getLat(), 0);
        assertEquals(2.3522, p.getLng(), 0);
    }

    @Test
    public void regionTestHonoursExcludedAreas() {
        assertTrue(CoordUtils.isInChina(new GeoPoint(39.9, 116.4)));
        assertEquals("cn", CoordUtils.regionCode(new GeoPoint(31.23, 121.47)));
        // Taipei lies inside a region rectangle and inside an excluded one.
        assertFalse(CoordUtils.isInChina(new GeoPoint(25.03, 121.56)));
        assertEquals("other", CoordUtils.regionCode(new GeoPoint(48.8566, 2.3522)));
    }
}
