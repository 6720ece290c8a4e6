/*
 * Callback interface whose one method receives a package name string.
 */
package com.telrania.groom.listeners;

public interface BannerClickListener {
    void openPlayStore(String packageName);
}
