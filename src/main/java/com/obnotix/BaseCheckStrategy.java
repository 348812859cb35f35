package com.obnotix;

import android.content.Context;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One reason for the log store to upload (its type); it decides whether an upload may go now and
 * heads the report: type, key and the SDKs it covers.
 */
public abstract class BaseCheckStrategy {
    private final int type;

    protected BaseCheckStrategy(int type) {
        this.type = type;
    }

    protected abstract boolean isAllowed(Context context);

    protected String generateKey(String sdkName) {
        return StringHasher.hash(sdkName);
    }

    /** The SDKs to name in the report, or null for all of them. */
    protected abstract String filterSdks(List<SdkInfo> sdkInfoList);

    /** The report's head when an upload is allowed now, else null. */
    final JSONObject report(Context context, List<SdkInfo> sdks) throws JSONException {
        if (!isAllowed(context)) {
            return null;
        }
        StringBuilder names = new StringBuilder();
        for (SdkInfo sdk : sdks) {
            names.append(names.length() == 0 ? "" : ";").append(sdk.getName()).append(' ').append(sdk.getVersion());
        }
        String filtered = filterSdks(sdks);
        return new JSONObject().put("type", type).put("key", generateKey(names.toString()))
                .put("sdks", filtered != null ? filtered : names.toString());
    }
}
