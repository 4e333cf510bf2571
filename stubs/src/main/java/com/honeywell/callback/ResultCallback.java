/*
 * Stand-in for the maker's licence client library (com.honeywell.callback), which can't be had here.
 * The answer to one licence request.
 */
package com.honeywell.callback;

public interface ResultCallback {
    void onResult(int error, String errMsg, LicenseInfo lInfo);
}
