package com.telrania.waterCity.model;

import android.content.Context;

import com.telrania.waterCity.interfaces.JsonFetching;
import com.telrania.waterCity.interfaces.MoreAppsListener;
import com.telrania.waterCity.pojos.MoreAppPOJO;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fetches the "more apps" list for a ref code and hands it to the listener. Each entry's icon and
 * app id are joined to the "iconUrl" and "appUrl" prefixes, so appId is a complete Uri.
 */
public class LoadMoreApps {

    public LoadMoreApps(Context context, final int refCode, final MoreAppsListener listener) {
        new JsonFetching(refCode, json -> {
            ArrayList<MoreAppPOJO> moreApps = new ArrayList<>();
            try {
                // A missing iconUrl, appUrl or moreApps key, or an entry without name, icon or
                // appId, throws here. The listener then never hears back: the list comes whole or
                // not at all.
                String iconUrl = json.getString("iconUrl");
                String appUrl = json.getString("appUrl");
                JSONArray jsonArray = json.getJSONArray("moreApps");
                // An empty moreApps array still reaches the listener, with an empty list.
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                    MoreAppPOJO moreAppPOJO = new MoreAppPOJO();
                    moreAppPOJO.setAppName(jsonObject.getString("name"));
                    // Plain concatenation with no separator added, so the icon prefix must end
                    // where the file name begins.
                    moreAppPOJO.setAppiconImage(iconUrl + jsonObject.getString("icon"));
                    moreAppPOJO.setAppId(appUrl + jsonObject.getString("appId"));
                    moreApps.add(moreAppPOJO);
                }
                listener.onLoadingMoreAppsFinish(moreApps, refCode);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        });
    }
}
