/*
 * Holds the business-wide switches and texts that arrive inside the card; it is reached through
 * Card.getSettings, which returns null when the server sent no settings object.
 */
package com.galberia.models;

import java.io.Serializable;

/**
 * The business settings that come with the card: feature switches, share texts and links.
 */
public class Settings implements Serializable {

    /**
     * False when the server omits it, since Gson leaves a missing boolean at its default.
     */
    private boolean scratchMatchGameEnabled;
    private String sharePromoCodeTitle;
    private String shareInviteCodeDescription;
    private String misc3;
    private String termsAndConditionsUrl;

    public boolean isScratchMatchGameEnabled() {
        return scratchMatchGameEnabled;
    }

    public String getSharePromoCodeTitle() {
        return sharePromoCodeTitle;
    }

    public String getShareInviteCodeDescription() {
        return shareInviteCodeDescription;
    }

    /**
     * @return the discount text shown to guests on the invite screen
     */
    public String getMisc3() {
        return misc3;
    }

    public String getTermsAndConditionsUrl() {
        return termsAndConditionsUrl;
    }
}
