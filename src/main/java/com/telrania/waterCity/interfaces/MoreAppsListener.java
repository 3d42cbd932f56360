package com.telrania.waterCity.interfaces;

import com.telrania.waterCity.pojos.MoreAppPOJO;

import java.util.ArrayList;

/**
 * Receives the list of other apps that LoadMoreApps fetched, with the ref code it was asked for.
 */
public interface MoreAppsListener {
    /**
     * requestedFrom is the ref code the load was started with, so a receiver with several loads
     * open can tell their answers apart.
     */
    void onLoadingMoreAppsFinish(ArrayList<MoreAppPOJO> moreApps, int requestedFrom);
}
