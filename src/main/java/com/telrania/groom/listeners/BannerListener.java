/*
 * Callback interface whose one method receives a list of BannerItem objects.
 */
package com.telrania.groom.listeners;

import com.telrania.groom.models.BannerItem;

import java.util.ArrayList;

public interface BannerListener {
    void onPackagesLoaded(ArrayList<BannerItem> banners);
}
