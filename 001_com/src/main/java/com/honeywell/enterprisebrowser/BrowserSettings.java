package com.honeywell.enterprisebrowser;

import java.util.Set;

/**
 * This class serves as a container for the default settings of our browser.
 */
public class BrowserSettings {
    public String zoomLevel = "0";
    public String fontScale = "0";
    public Boolean javascriptEnabled = true;
    public Boolean cookiesEnabled = true;
    public Boolean imagesEnabled = true;
    public String encoding = "UTF-8";
    public String userAgentMode = "2";
    public Boolean fullscreenEnabled = false;
    public Boolean zoomControlsEnabled = true;
    public Boolean popupBlocking = false;
    public Boolean keyboardEnabled = false;
    public Boolean locationEnabled = false;
    public String homePage = BrowserConstants.passwordHash;
    public Boolean privateBrowsing = false;
    public String orientation = "1";
    public Boolean confirmExit = false;
    public Boolean saveFormData = true;
    public String startPage = "0";
    public Boolean clearHistoryOnExit = BrowserConstants.isDebug;
    public String textZoom = "0";
    public Boolean proxyEnabled = false;
    public Boolean debugEnabled = false;
    public String windowMode = "0";
    public Boolean tabsEnabled = BrowserConstants.isTest;
    /**
     * At least one tab exists from the start.
     */
    public int tabCount = 1;
    /**
     * The four portal homes are final and set once in the constructor, depending on the device
     * check.
     */
    public final PortalConfig portalOneHome;
    public final PortalConfig portalTwoHome;
    public final PortalConfig portalThreeHome;
    public final PortalConfig portalFourHome;
    public String enhancementHomeUrl = "file:///android_asset/enhancementHome.html";
    public Boolean toolbarVisible = true;
    public Boolean forceZoom = true;
    public Boolean wideViewport = false;
    public Boolean autoFill = true;
    public int maxWidth = 220;
    /**
     * scalingPercent 100 and defaultFontSize 16 match the fallbacks AccessibilityFragment uses
     * when no per-portal value is saved. minZoom 1 equals its minimum-font fallback.
     */
    public int scalingPercent = 100;
    public int minZoom = 1;
    public int defaultFontSize = 16;
    public String lastPortal = "0";
    public String searchQuery = "";
    public boolean saveTabs = true;
    public boolean showAddressBar = true;
    /**
     * These share the BrowserConstants set objects by reference, so changing one changes it for
     * every instance and for BrowserConstants.
     */
    public Set<String> blockedUrls = BrowserConstants.blockedHosts;
    public Set<String> allowedUrls = BrowserConstants.allowedHosts;
    public Boolean notificationsEnabled = true;
    public Boolean spellCheck = false;
    public String cacheMode = "2";
    public Boolean historyEnabled = true;
    public Boolean pluginsEnabled = true;
    public Boolean multiWindow = false;
    public Boolean portalOneHome2 = false;
    public Boolean acceptCookies = true;
    public Boolean geolocationEnabled = true;

    public BrowserSettings() {
        // Pick the set of portal home pages for this device
        if (HashUtil.isOreoOrLater()) {
            portalOneHome = new PortalConfig("file:///android_asset/portalOneHomePhoenix.html");
            portalTwoHome = new PortalConfig("file:///android_asset/portalTwoHomePhoenix.html");
            portalThreeHome = new PortalConfig("file:///android_asset/portalThreeHomePhoenix.html");
            portalFourHome = new PortalConfig("file:///android_asset/portalFourHomePhoenix.html");
        } else {
            portalOneHome = new PortalConfig("file:///android_asset/portalOneHome.html");
            portalTwoHome = new PortalConfig("file:///android_asset/portalTwoHome.html");
            portalThreeHome = new PortalConfig("file:///android_asset/portalThreeHome.html");
            portalFourHome = new PortalConfig("file:///android_asset/portalFourHome.html");
        }
    }

}
