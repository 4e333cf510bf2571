/*
 * Supplies RecentsList with pages keyed by position strings, a refresh flag, a preview view per
 * key and removal by position.
 */
package com.honeywell.enterprisebrowser;

import android.view.View;

import java.util.Map;

public interface RecentsAdapter {
    boolean needsRefresh();
    /**
     * Values are typed only as ?, so callers must cast each one to its stored type.
     */
    Map<String, ?>  getPages();
    int getIntSetting(int id);
    void removePage(int position);
    void setNeedsRefresh(boolean needsRefresh);
    View createPreview(String key);
    String getUrl(int position);
}
