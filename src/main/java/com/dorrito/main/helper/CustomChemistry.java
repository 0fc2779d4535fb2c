/*
 * Immutable holder for one request read back from the local table; id is the row id that
 * deleteValues takes once the request is no longer needed.
 */
package com.dorrito.main.helper;

import java.util.ArrayList;

/**
 * One custom chemistry request kept in the local table until it is uploaded: its row id, the
 * subject (name), the description and the images as JPEG bytes.
 */
public class CustomChemistry {

    private final int id;
    private final String name;
    private final String description;
    private final ArrayList<byte[]> image;

    public CustomChemistry(int id, String name, String description, ArrayList<byte[]> image) {
        this.id = id;
        this.name = name;
        this.description = description;
        this.image = image;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getDescription() {
        return description;
    }

    /**
     * Returns the stored list itself, the same one the constructor got, so changing it changes
     * this object's images.
     */
    public ArrayList<byte[]> getImage() {
        return image;
    }
}
