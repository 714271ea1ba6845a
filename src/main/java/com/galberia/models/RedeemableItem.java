/*
 * Describes one reward level of the card's redeemables list; Gson fills it from the server, and
 * the no-argument constructor with the setters lets code build or alter one on the device.
 */
package com.galberia.models;

import java.io.Serializable;

/**
 * A reward level of the card: the points it takes (an integer as text) and the $ it is worth.
 */
public class RedeemableItem implements Serializable {

    private String id;
    private String name;
    /**
     * Text, so it must be parsed before it is compared with a points balance, e.g. "150" to 150.
     */
    private String maxPoints;
    /**
     * Also text: the dollar value as the server formats it.
     */
    private String discountAmount;
    private Boolean applicableAsLoyaltyRedemption;

    public RedeemableItem() {
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getMaxPoints() {
        return maxPoints;
    }

    public void setMaxPoints(String maxPoints) {
        this.maxPoints = maxPoints;
    }

    public String getDiscountAmount() {
        return discountAmount;
    }

    public void setDiscountAmount(String discountAmount) {
        this.discountAmount = discountAmount;
    }

    /**
     * @return whether points can be spent on it; null when the server does not say
     */
    public Boolean getApplicableAsLoyaltyRedemption() {
        return applicableAsLoyaltyRedemption;
    }
}
