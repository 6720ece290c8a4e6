/*
 * Callback interface whose one method receives a list of ExitApp objects.
 */
package com.telrania.groom.listeners;

import com.telrania.groom.models.ExitApp;

import java.util.ArrayList;

public interface ExitAppsListener {
    void onExitAppsLoaded(ArrayList<ExitApp> apps);
}
