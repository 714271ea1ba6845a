/*
 * Carries the outcome of one check-in as Gson reads it, and is stored on the User through
 * setLastCheckinDetails.
 */
package com.galberia.models;

import java.io.Serializable;

/**
 * The result of a check-in: the points it earned and the balance after it.
 */
public class CheckinDetails implements Serializable {

    private int checkinId;
    private String barcode;
    private double pointsEarned;
    private double totalCredits;
    private String createdAt;

    public String getBarcode() {
        return barcode;
    }

    public double getPointsEarned() {
        return pointsEarned;
    }

    public double getTotalCredits() {
        return totalCredits;
    }

    public String getCreatedAt() {
        return createdAt;
    }
}
