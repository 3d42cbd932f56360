package com.telrania.waterCity.interfaces;

import org.json.JSONObject;

/**
 * Receives the JSON object that a JsonFetching request got from the content server, on the main
 * thread.
 */
public interface JsonListener {
    void onJsonFetched(JSONObject json);
}
