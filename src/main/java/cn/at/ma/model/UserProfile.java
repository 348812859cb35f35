package cn.at.ma.model;

import org.json.JSONObject;

public final class UserProfile {
    public String mobile;
    public String wechat;
    public String address;
    public int sex;
    public int dist;
    public boolean mobileChecked;
    public boolean wechatChecked;
    public boolean full;
    public boolean pushEnabled;
    public boolean multi;
    public boolean silent;
    public String auth;
    public double lat;
    public double lng;
    public int asking;
    public int asked;
    public int ating;
    public int ated;
    public int hao;
    public int zan;
    public double fee;
    public int dep;
    public int ti;
    public int ze;
    public int posted;
    public int repoed;
    public int marked;
    public int pushed;
    public int shared;
    public int msg;
    public String pin;
    public String nick;
    public String phone;
    public String idc;
    public String name;
    public String extra;
    // Bit mask parsed from the hex "auth" value; -1 when it could not be parsed.
    public int authFlags = -1;

    /**
     * Copies a user's profile JSON into public fields and offers checks on single bits of the auth
     * value. fromJson parses "auth" as hexadecimal into authFlags and copies every other key with
     * opt* defaults. The isAuthBit methods then test bits 0, 1 and 6 of authFlags.
     */
    public static UserProfile fromJson(JSONObject json) {
        UserProfile userProfile = new UserProfile();
        userProfile.auth = json.optString("auth");
        try {
            // For example, "41" parses to 65, binary 1000001, which sets bits 0 and 6. An empty or
            // non-hex value, or one above 7fffffff, fails to parse and leaves authFlags at -1.
            userProfile.authFlags = Integer.parseInt(userProfile.auth, 16);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // A missing lat, lng or fee reads as NaN through optDouble.
        userProfile.lat = json.optDouble("lat");
        userProfile.lng = json.optDouble("lng");
        userProfile.asking = json.optInt("asking");
        userProfile.asked = json.optInt("asked");
        userProfile.ating = json.optInt("ating");
        userProfile.ated = json.optInt("ated");
        userProfile.hao = json.optInt("hao");
        userProfile.zan = json.optInt("zan");
        userProfile.fee = json.optDouble("fee");
        userProfile.dep = json.optInt("dep");
        userProfile.ti = json.optInt("ti");
        userProfile.ze = json.optInt("ze");
        userProfile.posted = json.optInt("posted");
        userProfile.repoed = json.optInt("repoed");
        userProfile.marked = json.optInt("marked");
        userProfile.pushed = json.optInt("pushed");
        userProfile.shared = json.optInt("shared");
        userProfile.msg = json.optInt("msg");
        userProfile.pin = json.optString("pin");
        userProfile.nick = json.optString("nick");
        userProfile.phone = json.optString("phone");
        userProfile.idc = json.optString("idc");
        userProfile.name = json.optString("name");
        userProfile.mobile = json.optString("mobile");
        userProfile.wechat = json.optString("wechat");
        userProfile.address = json.optString("address");
        userProfile.sex = json.optInt("sex");
        userProfile.dist = json.optInt("dist");
        // Each of these flags is true only for exactly 1; a missing key gives 0 and so false.
        userProfile.mobileChecked = json.optInt("mcheck") == 1;
        userProfile.wechatChecked = json.optInt("wcheck") == 1;
        userProfile.full = json.optInt("full") == 1;
        userProfile.pushEnabled = json.optInt("push") == 1;
        userProfile.multi = json.optInt("multi") == 1;
        userProfile.silent = json.optInt("silent") == 1;
        return userProfile;
    }

    /**
     * str is a binary mask. Any negative authFlags, including the -1 left by a failed parse or a
     * parsed "-5", makes every bit check return false.
     */
    private boolean hasAuthBit(String str) {
        return this.authFlags >= 0 && (this.authFlags & Integer.parseInt(str, 2)) != 0;
    }

    public final boolean isAuthBit0Set() {
        return hasAuthBit("00000001");
    }

    public final boolean isAuthBit1Set() {
        return hasAuthBit("00000010");
    }

    public final boolean isAuthBit6Set() {
        // Mask 64: true for authFlags 65, false for 2.
        return hasAuthBit("01000000");
    }
}
