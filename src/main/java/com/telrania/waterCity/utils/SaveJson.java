/*
 * Caches JSON objects in app-private files and records a change tag for each file name in a shared
 * preferences file named after the package. saveJsonToInternalStorage writes the file and then
 * stores the tag. checkJsonChangeTag compares a given tag with the stored one, and
 * getJsonFromInternalStorage reads the file back. Together they let a caller tell whether its
 * cached copy matches a tag before reading it.
 */
package com.telrania.waterCity.utils;

import android.content.Context;
import android.content.SharedPreferences;

import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;

import org.json.JSONObject;

public class SaveJson {

    /**
     * Reads the whole file as UTF-8, one char at a time; a missing file or invalid JSON returns
     * null.
     */
    public JSONObject getJsonFromInternalStorage(String filename, Context context){
        try {
            InputStreamReader reader = new InputStreamReader(context.openFileInput(filename), StandardCharsets.UTF_8);
            StringBuilder builder = new StringBuilder();
            int ch;
            while((ch = reader.read()) != -1){
                builder.append((char)ch);
            }
            reader.close();
            return new JSONObject(builder.toString());

        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public void saveJsonToInternalStorage(String filename, String changetag, JSONObject jsonObject, Context context){
        SharedPreferences sharedPreferences = context.getSharedPreferences(context.getPackageName() +
                ".PREFERENCE_FILE_KEY", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        try (FileOutputStream outputStream = context.openFileOutput(filename, Context.MODE_PRIVATE)) {

            outputStream.write(jsonObject.toString().getBytes(StandardCharsets.UTF_8));
            // The change tag is kept only once the file is written.
            editor.putString(filename, changetag);
            editor.apply();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public boolean checkJsonChangeTag(String filename, String changetag, Context context){
        SharedPreferences sharedPreferences = context.getSharedPreferences(context.getPackageName() +
                ".PREFERENCE_FILE_KEY", Context.MODE_PRIVATE);
        // With no stored tag this is null, so the result is false.
        String jsonChangeTag = sharedPreferences.getString(filename, null);
        if (changetag.equals(jsonChangeTag)){
            return true;
        }else {
            return false;
        }
    }
}
