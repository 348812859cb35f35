package com.obnotix;

import android.content.Context;

import com.location.core.data.model.LocationResult;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

/**
 * Fixes kept under their request key (cell key, offset and address flags) and the Wi-Fi key they
 * were made with. A fix is served again while it is young (SwitchConfig.isCacheValid) and its Wi-Fi
 * key matches the current one.
 */
final class CacheStore {
    private static final int MAX_KEYS = 20;
    private static final CacheStore INSTANCE = new CacheStore();
    private final Map<String, ArrayList<Object[]>> entries = new LinkedHashMap<String, ArrayList<Object[]>>();

    static CacheStore getInstance() {
        return INSTANCE;
    }

    /** Drops the fixes that are too old to be served. */
    synchronized void init(Context context) {
        for (Iterator<ArrayList<Object[]>> lists = entries.values().iterator(); lists.hasNext(); ) {
            ArrayList<Object[]> list = lists.next();
            for (Iterator<Object[]> it = list.iterator(); it.hasNext(); ) {
                if (!SwitchConfig.isCacheValid(((LocationResult) it.next()[1]).getTime())) {
                    it.remove();
                }
            }
            if (list.isEmpty()) {
                lists.remove();
            }
        }
    }

    /**
     * Wi-Fi keys ("mac,role#...", cells as "mnc|lac|cid") match when the connected networks agree
     * and at least half of all networks named in either key are in both. Without Wi-Fi on both
     * sides the keys must be equal.
     */
    static boolean matches(String cached, CharSequence current) {
        if (cached == null || current == null) {
            return false;
        }
        Set<String> cachedMacs = new HashSet<String>();
        Set<String> currentMacs = new HashSet<String>();
        String cachedAccess = wifis(cached, cachedMacs);
        String currentAccess = wifis(current.toString(), currentMacs);
        if (cachedMacs.isEmpty() || currentMacs.isEmpty()) {
            return cachedMacs.isEmpty() && currentMacs.isEmpty() && cached.contentEquals(current);
        }
        if (cachedAccess != null && currentAccess != null && !cachedAccess.equals(currentAccess)) {
            return false;
        }
        int union = cachedMacs.size();
        for (String mac : currentMacs) {
            if (!cachedMacs.contains(mac)) {
                union++;
            }
        }
        return 2 * (cachedMacs.size() + currentMacs.size() - union) >= union;
    }

    private static String wifis(String key, Set<String> macs) {
        String access = null;
        for (String part : key.split("#")) {
            int comma = part.indexOf(',');
            if (comma > 0) {
                String mac = part.substring(0, comma);
                macs.add(mac);
                if (part.endsWith(",access")) {
                    access = mac;
                }
            }
        }
        return access;
    }

    /** A young fix for the request key whose Wi-Fi key matches, or null. */
    synchronized LocationResult lookup(String params, CharSequence wifiKey, boolean enabled) {
        ArrayList<Object[]> list = params == null || !enabled ? null : entries.get(params);
        if (list != null) {
            for (Object[] entry : list) {
                LocationResult result = (LocationResult) entry[1];
                if (SwitchConfig.isCacheValid(result.getTime()) && matches((String) entry[0], wifiKey)) {
                    return result;
                }
            }
        }
        return null;
    }

    /** Keeps a valid fix; one with a matching Wi-Fi key is replaced when replace is set. */
    synchronized void save(String params, CharSequence wifiKey, LocationResult result, Context context,
            boolean replace) {
        if (params == null || wifiKey == null || !CommonUtil.isValidResult(result)) {
            return;
        }
        ArrayList<Object[]> list = entries.get(params);
        if (list == null) {
            if (entries.size() >= MAX_KEYS) {
                entries.remove(entries.keySet().iterator().next());
            }
            list = new ArrayList<Object[]>();
            entries.put(params, list);
        }
        for (Iterator<Object[]> it = list.iterator(); replace && it.hasNext(); ) {
            if (matches((String) it.next()[0], wifiKey)) {
                it.remove();
            }
        }
        list.add(0, new Object[] { wifiKey.toString(), result });
        if (list.size() > MAX_KEYS) {
            list.remove(MAX_KEYS);
        }
    }
}
