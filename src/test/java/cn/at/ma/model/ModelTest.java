/*
 * Checks the JSON parsing of UserProfile and Post: plain fields, flags given as numbers, defaults
 * for absent or malformed values, image URLs built from a comma list, and comment type codes.
 */
package cn.at.ma.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import cn.at.ma.util.AppPrefs;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ModelTest {

    @Test
    public void profileParsesFieldsAndAuthBits() throws Exception {
        UserProfile p = UserProfile.fromJson(new JSONObject(
                "{\"auth\":\"41\",\"nick\":\"Ann\",\"zan\":7,\"mcheck\":1,\"wcheck\":2,\"lat\":31.2}"));
        assertEquals("Ann", p.nick);
        assertEquals(7, p.zan);
        assertEquals(31.2, p.lat, 0);
        // lng is absent from the JSON and comes back as NaN rather than 0.
        assertTrue(Double.isNaN(p.lng));
        assertTrue(p.mobileChecked);
        assertFalse(p.wechatChecked);
        // The bit assertions hold with "41" read in base 16: 0x41 is 65, that is 64 + 1, so bits 0
        // and 6 are set and bit 1 is clear.
        assertTrue(p.isAuthBit0Set());
        assertFalse(p.isAuthBit1Set());
        assertTrue(p.isAuthBit6Set());

        UserProfile bad = UserProfile.fromJson(new JSONObject("{\"auth\":\"zz\"}"));
        assertEquals(-1, bad.authFlags);
        // -1 has every bit set in two's complement, yet bit 0 reads false, so a malformed auth
        // value counts as no flags.
        assertFalse(bad.isAuthBit0Set());
    }

    @Test
    public void postBuildsImageUrlsAndComments() throws Exception {
        Post post = Post.fromJson(new JSONObject("{\"rid\":\"r1\",\"imgu\":\"a,b\",\"imgc\":\"x\",\"istui\":1,"
                + "\"cms\":[{\"cid\":5,\"type\":\"audio\",\"body\":\"hi\"},{\"type\":\"place\"},{\"type\":\"video\"}]}"));
        String prefix = AppPrefs.getImageUrlPrefix();
        assertEquals(2, post.imageUrls.size());
        // Each name in imgu becomes the AppPrefs image prefix, then the name, then ".jpg".
        assertEquals(prefix + "b.jpg", post.imageUrls.get(1));
        assertEquals(1, post.imageCaptions.size());
        assertTrue(post.recommended);
        assertEquals(3, post.comments.size());
        ChatMessage first = post.comments.getFirst();
        assertEquals("r1", first.rid);
        assertEquals(5L, first.cid);
        // Comment types map audio to 2, place to 3 and video to 1, and each comment takes the
        // post's rid.
        assertEquals(Integer.valueOf(2), first.getType());
        assertEquals(Integer.valueOf(3), post.comments.get(1).getType());
        assertEquals(Integer.valueOf(1), post.comments.get(2).getType());
        assertTrue(first.isSent());

        assertEquals(0, Post.fromJson(new JSONObject("{}")).comments.size());
        // An empty imgu gives no URLs rather than one built from an empty name.
        assertEquals(0, Post.fromJson(new JSONObject("{\"imgu\":\"\"}")).imageUrls.size());
    }
}
