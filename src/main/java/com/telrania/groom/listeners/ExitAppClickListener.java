/*
 * Callback interface whose one method receives a URL string.
 */
package com.telrania.groom.listeners;

public interface ExitAppClickListener {
    void openUrl(String url);
}
