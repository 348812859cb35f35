/*
 * Checks AppUtils' mapping of levels to styles, sex codes to colours and icons, and phone masking,
 * and ClipboardUtil's mobile number check.
 */
package cn.at.ma.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AppUtilsTest {

    @Test
    public void levelBracketsIncludeTheirUpperBound() {
        assertEquals(LevelRes.upTo10, AppUtils.getLevelStyle(0));
        assertEquals(LevelRes.upTo10, AppUtils.getLevelStyle(10));
        assertEquals(LevelRes.upTo30, AppUtils.getLevelStyle(11));
        assertEquals(LevelRes.upTo1000, AppUtils.getLevelStyle(1000));
        assertEquals(LevelRes.above1000, AppUtils.getLevelStyle(1001));
    }

    @Test
    public void sexPicksThePinnedColourAndIcon() {
        assertEquals(0xFF2196F3, AppUtils.getSexColor(1));
        assertEquals(0xFFE91E63, AppUtils.getSexColor(2));
        assertEquals(DrawableIds.femaleIcon, AppUtils.getSexDrawable(0));
    }

    @Test
    public void phoneMaskKeepsHeadAndLastFour() {
        // The four characters before the last four become stars: in 12345678901 those are 4567,
        // giving 123****8901.
        assertEquals("123****8901", AppUtils.dimPhone("12345678901"));
        // With the +86 prefix the same rule keeps the first six characters, since only the four
        // before the last four are masked.
        assertEquals("+86138****5678", AppUtils.dimPhone("+8613812345678"));
        assertEquals("1234567890", AppUtils.dimPhone("1234567890"));
        assertNull(AppUtils.dimPhone(null));
    }

    @Test
    public void mobileNumbersAreOneThenThreeToNineThenNineDigits() {
        assertTrue(ClipboardUtil.isValidMobile("13812345678"));
        assertFalse(ClipboardUtil.isValidMobile("1381234567"));
        assertFalse(ClipboardUtil.isValidMobile("23812345678"));
        // A second digit of 2 is refused; it must lie from 3 to 9.
        assertFalse(ClipboardUtil.isValidMobile("12812345678"));
        assertFalse(ClipboardUtil.isValidMobile("1381234567a"));
        assertFalse(ClipboardUtil.isValidMobile(null));
    }
}
