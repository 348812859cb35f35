package com.obnotix;

import com.location.core.data.model.LocationResult;

import java.nio.charset.StandardCharsets;

import org.json.JSONException;
import org.json.JSONObject;

/** Turns the location server's answers into results. */
final class ResponseParser {

    /** A decoded answer: a position with its address, or a retype and rdesc without one. */
    LocationResult parse(byte[] data) {
        try {
            return new LocationResult(new JSONObject(new String(data, StandardCharsets.UTF_8)));
        } catch (JSONException e) {
            return new LocationResult();
        }
    }

    /** A plain answer with status 0: the server refused the request. */
    LocationResult parseText(String text) {
        LocationResult result = new LocationResult();
        result.setCode(7);
        try {
            JSONObject json = new JSONObject(text);
            result.setDesc("server refused: " + json.optString("info") + " " + json.optString("infocode"));
        } catch (JSONException e) {
            result.setDesc("server refused: " + text);
        }
        return result;
    }
}
