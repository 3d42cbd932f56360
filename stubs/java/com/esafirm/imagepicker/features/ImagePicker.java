// Stand-in for the esafirm image picker (com.esafirm.imagepicker.features.ImagePicker), which is
// not served: it hands the choice to the system's own picker (ACTION_GET_CONTENT for images,
// several when multi()) and turns the returned Uris into file paths, at most `limit` of them.
// The picker's own screen options (theme, camera tile, folder mode) have nothing to act on here.
package com.esafirm.imagepicker.features;

import android.app.Activity;
import android.content.ClipData;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.OpenableColumns;

import com.esafirm.imagepicker.model.Image;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

public class ImagePicker {

    /** The picker's request code, as the library's own (IpCons.RC_IMAGE_PICKER). */
    public static final int RC_IMAGE_PICKER = 553;

    // The result comes back to the activity, and getImages gets only the Intent: the context to
    // resolve content Uris and the limit of the last started pick are kept here.
    private static Context sContext;
    private static int sLimit = 1;

    private final Activity mActivity;
    private boolean mMulti;
    private int mLimit = Integer.MAX_VALUE;

    private ImagePicker(Activity activity) {
        mActivity = activity;
    }

    public static ImagePicker create(Activity activity) {
        return new ImagePicker(activity);
    }

    public ImagePicker theme(int theme) {
        return this;
    }

    public ImagePicker showCamera(boolean showCamera) {
        return this;
    }

    public ImagePicker folderMode(boolean folderMode) {
        return this;
    }

    public ImagePicker multi() {
        mMulti = true;
        return this;
    }

    public ImagePicker single() {
        mMulti = false;
        return this;
    }

    public ImagePicker limit(int limit) {
        mLimit = limit;
        return this;
    }

    public void start() {
        sContext = mActivity.getApplicationContext();
        sLimit = mMulti ? mLimit : 1;
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT).setType("image/*")
                .addCategory(Intent.CATEGORY_OPENABLE)
                .putExtra(Intent.EXTRA_ALLOW_MULTIPLE, mMulti);
        mActivity.startActivityForResult(intent, RC_IMAGE_PICKER);
    }

    public static boolean shouldHandle(int requestCode, int resultCode, Intent data) {
        return requestCode == RC_IMAGE_PICKER && resultCode == Activity.RESULT_OK && data != null;
    }

    /** The picked images as file paths, at most the limit; null when the Intent holds none. */
    public static List<Image> getImages(Intent data) {
        List<Uri> uris = new ArrayList<>();
        ClipData clipData = data.getClipData();
        if (clipData != null) {
            for (int i = 0; i < clipData.getItemCount(); i++) {
                uris.add(clipData.getItemAt(i).getUri());
            }
        } else if (data.getData() != null) {
            uris.add(data.getData());
        }
        if (uris.isEmpty()) {
            return null;
        }
        List<Image> images = new ArrayList<>();
        // The library's own screen stops the choice at the limit; the system picker cannot, so
        // extras are dropped here.
        for (Uri uri : uris.subList(0, Math.min(uris.size(), sLimit))) {
            String path = toPath(uri);
            if (path != null) {
                images.add(new Image(path));
            }
        }
        return images;
    }

    /** file: Uris give their path; content: Uris their _data column, else a copy in the cache. */
    private static String toPath(Uri uri) {
        if (ContentResolver.SCHEME_FILE.equals(uri.getScheme())) {
            return uri.getPath();
        }
        // Unlike the library's getImages, which reads only the Intent, this needs a start() first:
        // sContext is null before it, so a content Uri throws here.
        ContentResolver resolver = sContext.getContentResolver();
        String name = uri.getLastPathSegment();
        try (Cursor cursor = resolver.query(uri, null, null, null, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                int data = cursor.getColumnIndex("_data");
                if (data >= 0 && cursor.getString(data) != null) {
                    return cursor.getString(data);
                }
                int displayName = cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME);
                if (displayName >= 0 && cursor.getString(displayName) != null) {
                    name = cursor.getString(displayName);
                }
            }
        } catch (Exception e) {
            // No columns to read: the stream copy below still gives a file.
        }
        try (InputStream in = resolver.openInputStream(uri)) {
            File file = File.createTempFile("pick", "_" + name, sContext.getCacheDir());
            try (OutputStream out = new FileOutputStream(file)) {
                byte[] buffer = new byte[8192];
                for (int n; (n = in.read(buffer)) > 0; ) {
                    out.write(buffer, 0, n);
                }
            }
            return file.getAbsolutePath();
        } catch (Exception e) {
            return null;
        }
    }
}
