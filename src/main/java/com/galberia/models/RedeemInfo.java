/*
 * Holds the server's answer for one redemption as Gson reads it: the code to show, its status
 * text, the expiry fields expiryTime and expiringOn, the name of the redeemed reward and a message
 * for the user.
 */
package com.galberia.models;

import java.io.Serializable;

/**
 * A redemption: its code, its status and when the code expires.
 */
public class RedeemInfo implements Serializable {

    private int id;
    private String redemptionCode;
    private String codeStatus;
    /**
     * Kept as a string, so a countdown must parse it first, and it does not shrink as time passes
     * on the device.
     */
    private String expiryTime;
    private String expiringOn;
    private String redeemedRewardName;
    private String redemptionMsg;

    public int getId() {
        return id;
    }

    public String getRedemptionCode() {
        return redemptionCode;
    }

    public String getCodeStatus() {
        return codeStatus;
    }

    /**
     * @return the seconds the code stays valid, counted when the server answered, as text
     */
    public String getExpiryTime() {
        return expiryTime;
    }

    public String getExpiringOn() {
        return expiringOn;
    }

    public String getRedeemedRewardName() {
        return redeemedRewardName;
    }

    public String getRedemptionMsg() {
        return redemptionMsg;
    }
}
