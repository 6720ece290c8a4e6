package com.telrania.groom.models;

/**
 * One image of a sticker or overlay pack: its productId names its file once downloaded.
 */

public class StickerPack {
    String name;
    String changeTag;
    String imageUrl;
    String productId;

    public void setName(String name) {
        this.name = name;
    }

    public void setChangeTag(String changeTag) {
        this.changeTag = changeTag;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public String getProductId() {
        return productId;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }
}
