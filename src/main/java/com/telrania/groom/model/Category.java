/*
 * Plain holder for a category's name and id strings; each stays null when the source JSON lacks
 * that key.
 */
package com.telrania.groom.model;

/**
 * Categories.
 */

public class Category {
    String name;
    String id;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }
}
