/*
 * Stand-in for the image picker library's Image (not served by any registry): a picked file.
 */
package com.esafirm.imagepicker.model;

public class Image {

    private final String path;

    public Image(String path) {
        this.path = path;
    }

    /** The picked file's path. */
    public String getPath() {
        return path;
    }
}
