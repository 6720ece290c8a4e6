/*
 * Plain data holder for one sticker category: name, version, package id, id and image URL, each
 * set through a setter. Version has no getter, so outside this package it can only be written. It
 * has the same shape as OverlayItem, field for field.
 */
package com.telrania.groom.models;

/**
 * A sticker category of the backgrounds screen (refCode 201's list): its id is its pack's refCode.
 */

public class StickerItem {
    String name;
    String version;
    String packageId;
    String id;
    String imageUrl;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public String getPackageId() {
        return packageId;
    }

    public void setPackageId(String packageId) {
        this.packageId = packageId;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }
}
