/*
 * Stand-in for the maker's licence client library (com.honeywell.callback), which can't be had here.
 * The licence record handed to a ResultCallback; this stand-in never holds a licence, so every field reads
 * "Unavailable".
 */
package com.honeywell.callback;

public class LicenseInfo {
    private static final String UNAVAILABLE = "Unavailable";

    public String getKey() {
        return UNAVAILABLE;
    }

    public String getOwner() {
        return UNAVAILABLE;
    }

    public String getProduct() {
        return UNAVAILABLE;
    }

    public String getEdition() {
        return UNAVAILABLE;
    }

    public String getStatus() {
        return UNAVAILABLE;
    }

    public boolean isDemo() {
        return false;
    }

    public int getRemainingDays() {
        return 0;
    }
}
