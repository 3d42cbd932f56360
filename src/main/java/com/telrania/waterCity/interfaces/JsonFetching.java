package com.telrania.waterCity.interfaces;

import com.android.volley.Request;
import com.android.volley.toolbox.JsonObjectRequest;
import com.telrania.waterCity.R;
import com.telrania.waterCity.utils.MyApplication;

/**
 * Fetches the content for one ref code from the content server (server_url followed by the code)
 * through the application's Volley queue. Volley delivers on the main thread; only a successful
 * answer reaches the listener, an error is logged and leaves the caller as it was.
 */
public class JsonFetching {

    public JsonFetching(int refCode, final JsonListener listener) {
        MyApplication application = MyApplication.getInstance();
        // The ref code is appended as decimal text with nothing between, so server_url must
        // already end with its separator: code 9999 gives server_url + "9999".
        String url = application.getString(R.string.server_url) + refCode;
        JsonObjectRequest request = new JsonObjectRequest(Request.Method.GET, url, null,
                listener::onJsonFetched,
                error -> error.printStackTrace());
        // The request only starts once queued. The constructor returns at once and the listener
        // runs later.
        application.addToRequestQueue(request);
    }
}
