package com.telrania.waterCity;

import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ConfigurationInfo;
import android.os.Looper;

import com.squareup.picasso.PicassoProvider;

import java.util.function.BooleanSupplier;

import contentserver.ContentServer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** Does the host's part that Robolectric leaves out, for every test. */
public final class TestHost {

    private TestHost() {
    }

    /** Starts the content-server stand-in, creates Picasso's provider and reports OpenGL ES 2. */
    public static void setUp() {
        ContentServer.start();
        // Picasso.get() takes its context from this provider; the authority is the package name
        // plus Picasso's own suffix.
        Robolectric.setupContentProvider(PicassoProvider.class, "com.telrania.waterCity.com.squareup.picasso");
        ConfigurationInfo info = new ConfigurationInfo();
        // The major version sits in the high 16 bits: 0x20000 is 2 << 16, so ES 2.0.
        info.reqGlEsVersion = 0x20000;
        ActivityManager activityManager = (ActivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.ACTIVITY_SERVICE);
        shadowOf(activityManager).setDeviceConfigurationInfo(info);
    }

    /** Idles the main looper, where Volley and Picasso deliver, until done or about 10 s. */
    public static boolean idleUntil(BooleanSupplier done) {
        // Wall-clock time: idling the looper does not wait for network threads, so the sleep gives
        // them real time.
        long end = System.currentTimeMillis() + 10_000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (done.getAsBoolean()) {
                return true;
            }
            if (System.currentTimeMillis() > end) {
                return false;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                return false;
            }
        }
    }
}
