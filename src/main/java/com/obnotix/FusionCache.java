package com.obnotix;

import com.location.core.data.model.LocationResult;

/**
 * Steadies successive fixes: a young fix is kept in place of a newer, less accurate one that lies
 * within its radius.
 */
final class FusionCache {
    private static final FusionCache INSTANCE = new FusionCache();
    private boolean cacheEnabled = true;
    private LocationResult kept;

    static FusionCache instance() {
        return INSTANCE;
    }

    synchronized void setCacheEnabled(boolean enabled) {
        cacheEnabled = enabled;
    }

    synchronized LocationResult filter(LocationResult result) {
        if (!cacheEnabled || !CommonUtil.isValidResult(result)) {
            return result;
        }
        if (kept != null && kept != result && SwitchConfig.isCacheValid(kept.getTime())
                && result.getAccuracy() > kept.getAccuracy() && result.distanceTo(kept) < kept.getAccuracy()) {
            return kept;
        }
        kept = result;
        return result;
    }

    synchronized void clear() {
        kept = null;
    }
}
