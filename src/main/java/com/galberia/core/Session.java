/*
 * Plain in-memory holder. SessionManager.clearSession replaces it with a new instance, so a
 * sign-out drops the stored redemption result.
 */
package com.galberia.core;

import com.galberia.models.RedeemInfo;

/**
 * Holds what belongs to the current app session only and is not persisted: the result of the
 * last redemption, which the redeem animation stores and the code page reads.
 */
public class Session {

    private RedeemInfo redeemInfo;

    public RedeemInfo getRedeemInfo() {
        return redeemInfo;
    }

    public void setRedeemInfo(RedeemInfo redeemInfo) {
        this.redeemInfo = redeemInfo;
    }
}
