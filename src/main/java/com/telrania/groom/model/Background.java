/*
 * Holds one background's image URL and type, filled in by a JSON parser; only the URL can be read
 * back.
 */
package com.telrania.groom.model;

/**
 * Models a single background.
 */

public class Background {
    String url;
    String type;

    public String getUrl() {
        return url;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
