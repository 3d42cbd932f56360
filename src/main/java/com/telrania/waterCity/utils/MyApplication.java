package com.telrania.waterCity.utils;

import android.app.Application;
import android.content.Context;
import android.text.TextUtils;

import androidx.multidex.a_2;

import com.android.volley.n;
import com.android.volley.o;
import com.android.volley.toolbox.p;
import com.parse.Parse;

public class MyApplication extends Application {

        public static final String TAG = MyApplication.class
                .getSimpleName();

        private o mRequestQueue;

        private static MyApplication mInstance;

        @Override
        public void onCreate() {
            super.onCreate();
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

        public o getRequestQueue() {
            if (mRequestQueue == null) {
                mRequestQueue = p.a(getApplicationContext());
            }

            return mRequestQueue;
        }

        public <T> void addToRequestQueue(n<T> req, String tag) {
            // set the default tag if tag is empty
            req.a(TextUtils.isEmpty(tag) ? (Object) TAG : (Object) tag);
            getRequestQueue().a(req);
        }

        public <T> void addToRequestQueue(n<T> req) {
            req.a((Object) TAG);
            getRequestQueue().a(req);
        }

        public void cancelPendingRequests(Object tag) {
            if (mRequestQueue != null) {
                mRequestQueue.a(tag);
            }
        }


    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        a_2.a(this);
    }
}
