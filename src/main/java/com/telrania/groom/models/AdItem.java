/*
 * Plain holder for one ad's name, icon URL, app URL and app id, each filled through a setter. The
 * name has no getter, so code outside this package can only write it.
 */
package com.telrania.groom.models;

/**
 * A promo ad of the main screen's slideshow.
 */

public class AdItem {
    String name;
    String iconUrl;
    String appUrl;
    String appId;

    public void setName(String name) {
        this.name = name;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public void setIconUrl(String iconUrl) {
        this.iconUrl = iconUrl;
    }

    public String getAppUrl() {
        return appUrl;
    }

    public void setAppUrl(String appUrl) {
        this.appUrl = appUrl;
    }

    public String getAppId() {
        return appId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }
}
