package com.honeywell.enterprisebrowser;

import android.view.View;

import java.util.Map;

public interface BrowserSettings2 {
    boolean isActive();
    /**
     * Values are typed only as ?, so callers must cast each one to its stored type.
     */
    Map<String, ?>  getAllSettings();
    int getIntSetting(int id);
    void setIntSetting(int id);
    void setFlag(boolean enabled);
    View findView(String id);
    String getStringById(int id);
}
