/*
 * Keeps a static handle to the Application, connects the Parse SDK to its server on start, and
 * owns one app-wide Volley request queue. The queue is created on first use from the application
 * context. Every request added through it is tagged, so requests with the same tag can be
 * cancelled together.
 */
package com.telrania.waterCity.utils;

import android.app.Application;
import android.content.Context;
import android.text.TextUtils;

import androidx.multidex.MultiDex;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.parse.Parse;

public class MyApplication extends Application {

        public static final String TAG = MyApplication.class
                .getSimpleName();

        private RequestQueue mRequestQueue;

        private static MyApplication mInstance;

        @Override
        public void onCreate() {
            super.onCreate();
            // getInstance returns null until this line runs.
            mInstance = this;

            Parse.initialize(new Parse.Configuration.Builder(this)
                    .applicationId("YOUR_PARSE_APP_ID")
                    .server("http://app-backend.example:1337/parse")
                    .build()
            );

        }

        public static synchronized MyApplication getInstance() {
            return mInstance;
        }

        /**
         * Built lazily from the application context, so the queue is not tied to any activity.
         */
        public RequestQueue getRequestQueue() {
            if (mRequestQueue == null) {
                mRequestQueue = Volley.newRequestQueue(getApplicationContext());
            }

            return mRequestQueue;
        }

        public <T> void addToRequestQueue(Request<T> req, String tag) {
            // set the default tag if tag is empty
            req.setTag(TextUtils.isEmpty(tag) ? TAG : tag);
            getRequestQueue().add(req);
        }

        public <T> void addToRequestQueue(Request<T> req) {
            req.setTag(TAG);
            getRequestQueue().add(req);
        }

        /**
         * Does nothing if no request has ever been queued, since the queue is still null then.
         */
        public void cancelPendingRequests(Object tag) {
            if (mRequestQueue != null) {
                mRequestQueue.cancelAll(tag);
            }
        }


    /**
     * attachBaseContext runs before onCreate, so MultiDex is in place before Parse is initialized.
     */
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        MultiDex.install(this);
    }
}
