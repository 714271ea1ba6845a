/*
 * Holds one store as Gson fills it from the card's JSON, plus two fields the device sets later:
 * MapFragmentBase.updateLocation writes distance and User.updateSelectedLocations writes selected.
 * Identity is the location id alone, so two copies of a store from different fetches compare equal
 * and hash alike.
 */
package com.galberia.models;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * A store of the business. distance (miles, as text) and selected (the user's favourite) are set
 * on the device.
 */
public class BusinessLocation implements Serializable {

    private int locationId;
    private String name;
    private String address;
    private String cityName;
    private String state;
    private String postalCode;
    private String country;
    private String phoneNumber;
    private double latitude;
    private double longitude;
    private String storeTags;
    private LocationExtra locationExtra;
    /**
     * Text of String.valueOf(double), such as "2.5"; null until a location update has been
     * handled.
     */
    private String distance;
    /**
     * Rewritten for every store on each pass of User.updateSelectedLocations, so it follows the
     * session user's current favourites; MapFragmentBase.getSelectedLocation returns the first
     * store with it set.
     */
    private boolean selected;

    public int getLocationId() {
        return locationId;
    }

    public String getName() {
        return name;
    }

    public String getAddress() {
        return address;
    }

    public String getCityName() {
        return cityName;
    }

    public String getState() {
        return state;
    }

    public String getPostalCode() {
        return postalCode;
    }

    public String getCountry() {
        return country;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public String getStoreTags() {
        return storeTags;
    }

    public LocationExtra getLocationExtra() {
        return locationExtra;
    }

    public String getDistance() {
        return distance;
    }

    public void setDistance(String distance) {
        this.distance = distance;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    /**
     * Two locations are the same store when their ids are equal.
     */
    @Override
    public boolean equals(Object o) {
        // Only the id counts, and name, distance and selected are ignored, so a list's contains
        // finds a store even when its device-side fields differ.
        return o instanceof BusinessLocation && ((BusinessLocation) o).locationId == locationId;
    }

    @Override
    public int hashCode() {
        // The id itself keeps hashing consistent with equals; two objects with id 7 land in the
        // same bucket whatever else differs.
        return locationId;
    }

    public static class LocationExtra implements Serializable {

        private String onlineOrderUrl;
        private ArrayList<StoreTiming> arrStoreTiming;

        public String getOnlineOrderUrl() {
            return onlineOrderUrl;
        }

        public ArrayList<StoreTiming> getArrStoreTiming() {
            return arrStoreTiming;
        }
    }

    public static class StoreTiming implements Serializable {

        private String day;
        private String startTime;
        private String endTime;

        public String getDay() {
            return day;
        }

        public String getStartTime() {
            return startTime;
        }

        public String getEndTime() {
            return endTime;
        }
    }
}
