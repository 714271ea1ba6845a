/*
 * Holds an offer or reward from the server together with fields the device works out for display.
 * Gson fills the server fields, screens later store a thumbnail, a formatted expiry date and an
 * Expiry bucket through the setters, and setReadAt marks the reward read on this object.
 */
package com.galberia.models;

import java.io.Serializable;

/**
 * An offer or reward given to the user. thumbnail, expiryDate and offerExpiry are filled in on
 * the device from image and endDateTZ.
 */
public class UserReward implements Serializable {

    /**
     * Buckets for how soon an offer ends, stored through setOfferExpiry.
     */
    public enum Expiry {
        TODAY, TOMORROW, THIS_WEEK, OLDER_THAN_WEEK
    }

    private int id;
    private int redeemableId;
    private String name;
    private String description;
    private String image;
    private String discountAmount;
    private String endDateTZ;
    /**
     * Null while unread; setReadAt changes only this object.
     */
    private String readAt;
    private String thumbnail;
    private String expiryDate;
    private Expiry offerExpiry;

    public int getId() {
        return id;
    }

    public int getRedeemableId() {
        return redeemableId;
    }

    public String getName() {
        return name;
    }

    public String getDescription() {
        return description;
    }

    public String getImage() {
        return image;
    }

    public String getDiscountAmount() {
        return discountAmount;
    }

    public String getEndDateTZ() {
        return endDateTZ;
    }

    public String getReadAt() {
        return readAt;
    }

    public void setReadAt(String readAt) {
        this.readAt = readAt;
    }

    public String getThumbnail() {
        return thumbnail;
    }

    public void setThumbnail(String thumbnail) {
        this.thumbnail = thumbnail;
    }

    public String getExpiryDate() {
        return expiryDate;
    }

    public void setExpiryDate(String expiryDate) {
        this.expiryDate = expiryDate;
    }

    public void setOfferExpiry(Expiry offerExpiry) {
        this.offerExpiry = offerExpiry;
    }
}
