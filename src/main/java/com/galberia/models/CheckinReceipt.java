/*
 * Collects through its setters what a check-in gathers before it is submitted: the scanned or
 * typed code, the Card.ValidationType naming how that code was read, and the store.
 */
package com.galberia.models;

import java.io.Serializable;

/**
 * What a check-in submits: the receipt's code and how it was read.
 */
public class CheckinReceipt implements Serializable {

    private String barcode;
    private Card.ValidationType validationType;
    /**
     * Stays 0 until setLocationId is called.
     */
    private int locationId;

    public String getBarcode() {
        return barcode;
    }

    public void setBarcode(String barcode) {
        this.barcode = barcode;
    }

    public Card.ValidationType getValidationType() {
        return validationType;
    }

    public void setValidationType(Card.ValidationType validationType) {
        this.validationType = validationType;
    }

    public int getLocationId() {
        return locationId;
    }

    public void setLocationId(int locationId) {
        this.locationId = locationId;
    }
}
