/*
 * One hideable item, with the id that a ScratchMatchGame board refers to and the image drawn for
 * it.
 */
package com.galberia.models;

import java.io.Serializable;

/**
 * An item that a scratch-match card can hide.
 */
public class ScratchItem implements Serializable {

    private int scratchId;
    private String imageUrl;

    public int getScratchId() {
        return scratchId;
    }

    public String getImageUrl() {
        return imageUrl;
    }
}
