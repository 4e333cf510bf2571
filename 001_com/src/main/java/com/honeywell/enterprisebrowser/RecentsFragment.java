/*
 * Shows the saved tabs as a list in which each entry is previewed by a WebView that cannot
 * navigate, and opens the chosen tab's URL in the activity's portal view. Tabs are stored in the
 * "shared_pref_for_multitab" preferences, keyed by their index as a decimal string, and a tab
 * counter is kept in default preferences under "pref_multitab_counter". onCreateView binds the
 * host MainActivity and the static preference handles, and the adapter callbacks read and rewrite
 * those keys. The refresh flag the list asks about is held on the activity in recentsNeedRefresh
 * rather than in the fragment.
 */
package com.honeywell.enterprisebrowser;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;

import java.util.Map;

public class RecentsFragment extends android.support.v4.app.Fragment {

    /**
     * Static, so every instance shares them, and they are only set once onCreateView has run.
     */
    public static SharedPreferences tabPrefs, defaultPrefs;
    public MainActivity activity;

    static RecentsFragment newInstance() {
        return new RecentsFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                  Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.materialrecents_activity_recents, container,
                false);
        // The host must be a MainActivity, or this cast throws ClassCastException.
        activity = (MainActivity) getActivity();
        tabPrefs = getActivity().getSharedPreferences("shared_pref_for_multitab", Context.MODE_PRIVATE);
        defaultPrefs = PreferenceManager.getDefaultSharedPreferences(activity);

        // These views are in the activity's layout, not the inflated fragment view, so they are
        // looked up on the activity.
        final WebView portalView = activity.findViewById(R.id.activity_main_enhancement_portal);
        final ViewPager pager = activity.findViewById(R.id.pager);
        final EditText urlInput = activity.findViewById(R.id.Url_Main_Page);

        final RecentsList list = view.findViewById(R.id.recents);
        list.setAdapter(new RecentsAdapter() {
            @Override
            public View createPreview(String key) {
                WebView webView = new WebView(getActivity());
                webView.setFocusable(false);
                webView.setFocusableInTouchMode(false);
                webView.loadUrl(tabPrefs.getString(key, ""));
                // The tab index becomes the view id so the touch listener can turn v.getId() back
                // into the preferences key; a key that is not numeric throws NumberFormatException
                // here.
                webView.setId(Integer.valueOf(key));

                webView.setOnTouchListener(new View.OnTouchListener() {

                    // Movement of up to 200 px on either axis between down and up still counts as
                    // a tap, e.g. a 150 px drag opens the tab and a 250 px swipe does not.
                    private int slop = 200;
                    private float downX;
                    private float downY;

                    private boolean isTap(float x1, float x2, float y1, float y2) {
                        float deltaX = Math.abs(x1 - x2);
                        float deltaY = Math.abs(y1 - y2);
                        return !(deltaX > slop || deltaY > slop);
                    }

                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        switch (event.getAction()) {
                            case MotionEvent.ACTION_DOWN:
                                downX = event.getX();
                                downY = event.getY();
                                break;
                            case MotionEvent.ACTION_UP: {
                                float upX = event.getX();
                                float upY = event.getY();
                                if (isTap(downX, upX, downY, upY)) {
                                    activity.loadUrlWithRules(tabPrefs.getString(String.valueOf(v.getId()), ""), false);
                                    pager.setVisibility(View.INVISIBLE);
                                    portalView.setVisibility(View.VISIBLE);
                                    urlInput.setText(tabPrefs.getString(String.valueOf(v.getId()), ""));
                                    activity.urlLoadedFromInput = true;
                                }
                                break;
                            }
                        }
                        // Returning true consumes every event, including ACTION_DOWN, so this
                        // listener also receives the matching ACTION_UP and the preview never
                        // scrolls or follows links itself.
                        return true;
                    }
                });

                webView.setWebViewClient(new WebViewClient() {
                    @Override
                    public boolean shouldOverrideUrlLoading(WebView view, String url) {
                        // Returning true cancels every navigation started inside a preview, so it
                        // stays on the stored URL.
                        return true;
                    }
                });
                return webView;
            }

            @Override
            public String getUrl(int position) {
                // Positions map to keys as decimal strings; a missing key yields "".
                return tabPrefs.getString(String.valueOf(position), "");
            }

            @Override
            public Map<String, ?> getPages() {
                return tabPrefs.getAll();
            }

            @Override
            public void setNeedsRefresh(boolean needsRefresh) {
                activity.recentsNeedRefresh = needsRefresh;
            }

            @Override
            public boolean needsRefresh() {
                return activity.recentsNeedRefresh;
            }

            @Override
            public int getIntSetting(int key) {
                // No integer settings are provided; every key gives -1.
                return -1;
            }

            // Removes the tab at the given index and shifts the later tabs down by one.
            @Override
            public void removePage(int position) {
                // Marks the list stale so the next needsRefresh() call reports true.
                activity.recentsNeedRefresh = true;

                // Each key from position upward takes the URL of the next key, e.g. removing
                // position 1 from tabs 0..2 copies key 2's URL into key 1.
                for (int i = position;i<tabPrefs.getAll().size();i++){
                    String temp = tabPrefs.getString(String.valueOf(i+1), "");
                    tabPrefs.edit().putString(String.valueOf(i), temp).apply();
                }

                tabPrefs.edit().remove(String.valueOf(tabPrefs.getAll().size())).apply();
                // The counter drops by one from its stored value, becoming 0 if it was never set.
                defaultPrefs.edit().putInt("pref_multitab_counter", defaultPrefs.getInt("pref_multitab_counter", 1) - 1).apply();

            }
        });

        // Tapping a list item does the same as tapping its preview: load the URL through the
        // activity's rules, hide the pager, show the portal and copy the URL into the input field.
        list.setOnItemClickListener(new RecentsList.OnItemClickListener() {
            @Override
            public void onItemClick(View v, int position) {
                activity.loadUrlWithRules(tabPrefs.getString(String.valueOf(position), ""), false);
                pager.setVisibility(View.INVISIBLE);
                portalView.setVisibility(View.VISIBLE);
                urlInput.setText(tabPrefs.getString(String.valueOf(position), ""));
                activity.urlLoadedFromInput = true;
            }
        });
        return view;
    }
}
