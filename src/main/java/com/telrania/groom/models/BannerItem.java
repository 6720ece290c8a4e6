/*
 * Plain data holder for one promo banner: ten string fields, each set through its own setter. Only
 * the image URL, icon URL, package id and package name have getters.
 */
package com.telrania.groom.models;

/**
 * A promo package shown as a banner. Every field stays null when its json key is absent.
 */

public class BannerItem {
    /**
     * The fields are package-private, so the other classes of the models package can read them
     * directly. Outside the package, promoApp, refCode, cta, version, packageDesc and framesType
     * can only be written, since they have setters but no getters.
     */
    String imageUrl;
    String promoApp;
    String refCode;
    String iconUrl;
    String cta;
    String version;
    String packageDesc;
    String packageId;
    String packageName;
    String framesType;

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public void setPromoApp(String promoApp) {
        this.promoApp = promoApp;
    }

    public void setRefCode(String refCode) {
        this.refCode = refCode;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public void setIconUrl(String iconUrl) {
        this.iconUrl = iconUrl;
    }

    public void setCta(String cta) {
        this.cta = cta;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public void setPackageDesc(String packageDesc) {
        this.packageDesc = packageDesc;
    }

    public String getPackageId() {
        return packageId;
    }

    public void setPackageId(String packageId) {
        this.packageId = packageId;
    }

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public void setFramesType(String framesType) {
        this.framesType = framesType;
    }
}
