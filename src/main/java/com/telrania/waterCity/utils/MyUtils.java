/*
 * Groups image and device helpers that are bound to one Context. They save a bitmap to the media
 * store and resolve file paths, size a bitmap to the screen, and decode bitmaps from a URI or a
 * view. They also store and load PNGs by name in an app-private directory named after the app_name
 * string. The save and load methods share that directory and the name-plus-".png" naming, so a
 * bitmap saved under a name is read back with the same name.
 */
package com.telrania.waterCity.utils;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;

import com.telrania.waterCity.R;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class MyUtils {

    private Context mContext;

    public MyUtils(Context context)
    {
        mContext = context;
    }

    /**
     * Adds the bitmap to the shared media store with the title "Title" and returns its URI, or
     * null when the insert fails.
     */
    public Uri getImageUri(Bitmap bitmap)
    {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, bytes);
        String path = MediaStore.Images.Media.insertImage(mContext.getContentResolver(), bitmap,
                "Title", null);
        return path == null ? null : Uri.parse(path);
    }

    /**
     * Reads the "_data" column of the first row of the query, which holds the file path for media
     * store URIs.
     */
    public String getPathFromUri(Uri uri)
    {
        String[] projection = {"_data"};
        Cursor cursor = mContext.getContentResolver().query(uri, projection, null, null, null);
        cursor.moveToFirst();
        String path = cursor.getString(cursor.getColumnIndex(projection[0]));
        cursor.close();
        return path;
    }

    private float convertDpToPx(int dp)
    {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                dp, mContext.getResources().getDisplayMetrics());

    }

    /**
     * Returns {width, height} in pixels, fitted to the screen. Landscape fills the screen width,
     * portrait fills the screen height minus spaceTaken dp, and square uses the screen width on
     * both sides. Example on a 1080x1920 screen at density 3 with spaceTaken 100: 2000x1000 gives
     * 1080x540, and 1000x2000 gives ratio 1620/2000, so 810x1620.
     */
    public int[] bitmapCalculations(Bitmap bitmap, int spaceTaken)
    {
        DisplayMetrics metrics = mContext.getResources().getDisplayMetrics();
        int width = metrics.widthPixels;
        int height = metrics.heightPixels;

        float editedWidth, editedHeight;

        float originalWidth = bitmap.getWidth();
        float originalheight = bitmap.getHeight();

        if (originalWidth > originalheight)
        {

            float ratio = width / originalWidth;


            editedWidth = originalWidth * ratio;
            editedHeight = originalheight * ratio;
        }
        else if (originalheight > originalWidth)
        {

            float ratio = (height - convertDpToPx(spaceTaken)) / originalheight;


            editedWidth = originalWidth * ratio;
            editedHeight = originalheight * ratio;
        }
        else if (originalheight == originalWidth)
        {
            editedWidth = width;
            editedHeight = width;
        }
        else
        {
            editedWidth = originalWidth;
            editedHeight = originalheight;
        }

        return new int[]{(int)editedWidth, (int)editedHeight};
    }


    /**
     * Returns null if the URI cannot be opened or decoded; errors are only printed.
     */
    public Bitmap decodeUriToBitmap(Uri imageuri)
    {
        Bitmap bitmap = null;
        try
        {
            InputStream inputStream = mContext.getContentResolver().openInputStream(imageuri);
            bitmap = BitmapFactory.decodeStream(inputStream);
            inputStream.close();
        }
        catch (FileNotFoundException e)
        {
            e.printStackTrace();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        return bitmap;
    }


    /**
     * Draws the view at its current size, so it must already be laid out; a zero width or height
     * makes createBitmap throw.
     */
    public Bitmap loadBitmapFromView(View view) {
        Bitmap returnedBitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(returnedBitmap);
        view.draw(canvas);
        return returnedBitmap;
    }






    /**
     * Looks for the file named name plus ".png" in the app-private directory. Any exception yields
     * null, and the stream is closed in finally.
     */
    public Bitmap loadBitmapFromInternalStorage (String name) {
        FileInputStream fis = null;
        try {
            File[] list = listDirectoryFiles(mContext.getString(R.string.app_name));
            for (File file : list) {


                if (file.getName().equals(name+ ".png")) {
                    fis = new FileInputStream(file);
                    break;
                }

            }
            Bitmap b = BitmapFactory.decodeStream(fis);
            return b;


        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        finally {
            if (fis != null) {
                try {
                    fis.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Deletes any earlier file of the same name, then writes a PNG; the quality value 100 has no
     * effect on the lossless PNG format.
     */
    public void saveImageToInternalStorage(Bitmap bitmapImage, String name) {
        FileOutputStream fos = null;
        try {
            File directory = mContext.getDir(mContext.getString(R.string.app_name), Context.MODE_PRIVATE);
            if (new File(directory, name + ".png").exists()) {
                new File(directory, name + ".png").delete();

            }
            fos = new FileOutputStream(new File(directory, name + ".png"));
            bitmapImage.compress(Bitmap.CompressFormat.PNG, 100, fos);


        } catch (Exception e) {
            e.printStackTrace();

        } finally {
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * getDir already creates the directory, so mkdirs is only a fallback whose failure is logged.
     */
    private File[] listDirectoryFiles (String directory) {
        File directoryPath = mContext.getDir(directory, Context.MODE_PRIVATE);
        if (!directoryPath.exists()) {
            if (!directoryPath.mkdirs()) {
                Log.e("ImageSaver", "Error creating directory " + directoryPath);
            }
        }
        return directoryPath.listFiles();
    }

    /**
     * True only when an active network exists and reports itself connected; false if the
     * connectivity service is unavailable.
     */
    public boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);

        if (connectivityManager != null) {

            NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();

            return (activeNetworkInfo != null && activeNetworkInfo.isConnected());

        } else {
            return false;
        }
    }

    /**
     * Both sizes are raw display pixels taken from the current resources' metrics.
     */
    public int getScreenWidth() {
        return mContext.getResources().getDisplayMetrics().widthPixels;
    }
    public int getScreenHeight() {
        return mContext.getResources().getDisplayMetrics().heightPixels;
    }
}
