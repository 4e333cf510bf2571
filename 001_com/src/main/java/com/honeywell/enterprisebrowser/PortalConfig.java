/*
 * Holds one portal's display and browser settings as public, mutable fields with declared
 * defaults. The constructor replaces only the homepage, so every other field keeps the value given
 * here.
 */
package com.honeywell.enterprisebrowser;

class PortalConfig {
    public Boolean enabled = true;
    public String name = "Portal Two";
    public String  homepage = "file:///android_asset/portalTwoHome.html";
    public Boolean useWideViewport = true;
    public Boolean enableZoomControls = true;
    public Boolean accessibilityEnableZoom = false;
    public Boolean javaScriptEnabled = true;
    public int minViewportWidth = 220;
    public String autoReload = "0";
    public int textZoom = 100;
    public Boolean initialScale = false;
    public int minFontSize = 16;
    public int defaultFontSize = 16;

    public PortalConfig(String defaultHomepage) {
        homepage = defaultHomepage;
    }

}
