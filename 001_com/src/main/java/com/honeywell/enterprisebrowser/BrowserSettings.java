/*
 * Holds default values for browser options as public, mutable fields initialised inline, plus four
 * final portal home configurations. The constructor picks one of two sets of bundled asset pages
 * for the portals, depending on HashUtil.isOreoOrLater(). All other fields keep their declared
 * values.
 */
package com.honeywell.enterprisebrowser;

import java.util.Set;

/**
 * This class serves as a container for the default settings of our browser.
 */
public class BrowserSettings {
    public String appCachePath = "0";
    public String geolocationPath = "0";
    /**
     * Many options are boxed Boolean, so a caller may store null in them, and unboxing such a null
     * throws NullPointerException.
     */
    public Boolean javascriptEnabled = true;
    public Boolean blockPopups = true;
    public Boolean imagesEnabled = true;
    public String encoding = "UTF-8";
    public String geolocationPolicy = "2";
    public Boolean pullDownRefresh = false;
    public Boolean mediaNeedsUserGesture = true;
    public Boolean backKeyToPage = false;
    public Boolean backKeyToExit = false;
    public Boolean exitPasswordEnabled = false;
    public String exitPasswordHash = BrowserConstants.passwordHash;
    public Boolean fullScreenMode = false;
    public String systemBarRemoveMode = "1";
    public Boolean desktopView = false;
    public Boolean autoFitPages = true;
    public String barMode = "0";
    public Boolean enhancementEnabled = BrowserConstants.defaultEnhancementEnabled;
    public String searchEngine = "0";
    public Boolean enhancementFlag = false;
    public Boolean homeKeyFlag = false;
    public String whitelist = "0";
    public Boolean switchPortals = BrowserConstants.defaultSwitchPortals;
    public int tabCount = 1;
    /**
     * These four fields are final, so the constructor must assign each exactly once on every path;
     * both branches therefore set all four.
     */
    public final PortalConfig portalOneHome;
    public final PortalConfig portalTwoHome;
    public final PortalConfig portalThreeHome;
    public final PortalConfig portalFourHome;
    /**
     * The enhancement home is a single asset page that does not depend on the device branch in the
     * constructor.
     */
    public String enhancementHomeUrl = "file:///android_asset/enhancementHome.html";
    public Boolean enhancementEnableZoom = true;
    public Boolean enhancementZoomControls = true;
    public Boolean enhancementInitialScale = false;
    public Boolean enhancementWideViewport = true;
    public int enhancementMinViewportWidth = 220;
    /**
     * scalingPercent 100 and defaultFontSize 16 match the fallbacks AccessibilityFragment uses
     * when no per-portal value is saved. enhancementMinFontSize 1 equals its minimum-font fallback.
     */
    public int scalingPercent = 100;
    public int enhancementMinFontSize = 1;
    public int defaultFontSize = 16;
    public String enhancementAutoReload = "0";
    public String ruleName = "";
    public boolean ruleWifi = true;
    public boolean ruleMobileData = true;
    /**
     * Both sets are referenced from BrowserConstants, not copied. Every instance therefore shares
     * the same Set objects, and changing one through any instance changes it for all.
     */
    public Set<String> ruleUrls = BrowserConstants.defaultRuleUrls;
    public Set<String> ruleDays = BrowserConstants.defaultRuleDays;
    public Boolean notificationsEnabled = true;
    public Boolean doNotTrack = false;
    public String sslErrorPolicy = "2";
    public Boolean acceptFileSchemeCookies = true;
    public Boolean clearCacheOnStart = true;
    public Boolean clearCookiesOnStart = false;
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
