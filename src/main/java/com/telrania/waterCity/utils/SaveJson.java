package com.telrania.waterCity.utils;

import android.content.Context;
import android.content.SharedPreferences;

import java.io.FileInputStream;
import java.io.FileOutputStream;

import org.json.JSONObject;

public class SaveJson {

    public JSONObject getJsonFromInternalStorage(String filename, Context context){
        try {
            FileInputStream fis = context.openFileInput(filename);
            StringBuilder builder = new StringBuilder();
            int ch;
            while((ch = fis.read()) != -1){
                builder.append((char)ch);
            }
            fis.close();
            JSONObject jsonObject = new JSONObject(builder.toString());
            return jsonObject;

        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public void saveJsonToInternalStorage(String filename, String changetag, JSONObject jsonObject, Context context){
        SharedPreferences sharedPreferences = context.getSharedPreferences(context.getPackageName() +
                ".PREFERENCE_FILE_KEY", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(filename, changetag);
        editor.apply();
        try {
            FileOutputStream outputStream = context.openFileOutput(filename, Context.MODE_PRIVATE);

            outputStream.write(jsonObject.toString().getBytes());
            outputStream.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public boolean checkJsonChangeTag(String filename, String changetag, Context context){
        SharedPreferences sharedPreferences = context.getSharedPreferences(context.getPackageName() +
                ".PREFERENCE_FILE_KEY", Context.MODE_PRIVATE);
        String jsonChangeTag = sharedPreferences.getString(filename, null);
        if (changetag.equals(jsonChangeTag)){
            return true;
        }else {
            return false;
        }
    }
}
