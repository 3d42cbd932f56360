/*
 * Holds one entry of the more-apps list as three strings. LoadMoreApps fills the icon and the app
 * id with the server's URL prefixes already joined on.
 */
package com.telrania.waterCity.pojos;

public class MoreAppPOJO {
    public String getAppName() {
        return appName;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public String getAppiconImage() {
        return appiconImage;
    }

    public void setAppiconImage(String appiconImage) {
        this.appiconImage = appiconImage;
    }

    public String getAppId() {
        return appId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    String appName;

    String appiconImage;

    /**
     * LoadMoreApps sets this to the feed's appUrl followed by the entry's appId.
     */
    String appId;
}
