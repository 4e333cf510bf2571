package com.honeywell.enterprisebrowser;

class PortalItem {
    private String enabledKey;
    private String name;
    private boolean enabled;

    /**
     * The argument order is name, enabled, enabledKey. Values are fixed once built because the class has
     * no setters.
     */
    public PortalItem(String name, boolean enabled, String enabledKey) {
        this.name = name;
        this.enabledKey = enabledKey;
        this.enabled = enabled;
    }

    public String getEnabledKey() {
        return enabledKey;
    }

    public String getName() {
        return name;
    }

    public boolean isEnabled() {
        return enabled;
    }

}
