/*
 * Holds four strings about one app (name, icon, appId and packageAp) behind plain getters and
 * setters that check nothing.
 */
package com.telrania.waterCity.pojos;

public class PlayStorePOJO {
    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public String getAppId() {
        return appId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public String getPackageAp() {
        return packageAp;
    }

    public void setPackageAp(String packageAp) {
        this.packageAp = packageAp;
    }

    /**
     * The fields are package-private, so other classes in this package can read and write them
     * without the accessors.
     */
    String name;

    String icon;

    String appId;

    String packageAp;
}
