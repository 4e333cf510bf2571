/*
 * Holds fixed defaults that other code reads: a SHA-256 digest computed once at class load, two
 * feature switches that start off, null rule sets, and two directory paths built under external
 * storage when the class is initialized.
 */
package com.honeywell.enterprisebrowser;

import android.os.Environment;

import java.util.Set;

/**
 * BrowserConstants: A utility class for managing state and configurations specific to the
 * EnterpriseBrowser.
 */
class BrowserConstants {

    public static final String passwordHash = HashUtil.hashString("12345678", "SHA-256");
    public static final Boolean defaultEnhancementEnabled = false;
    public static final Boolean defaultSwitchPortals = false;

    public static final Set<String> defaultRuleUrls = null;
    public static final Set<String> defaultRuleDays = null;

    public static final String browserDir = Environment.getExternalStorageDirectory() + "/EnterpriseBrowser";
    public static final String configDir = Environment.getExternalStorageDirectory() + "/download/SSConfigDir";
}
