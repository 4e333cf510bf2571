/*
 * Shows the four portals as rows of a name and a switch, and saves each switch to the default
 * SharedPreferences. loadPortalItems reads each portal's name and enabled flag and installs a
 * fresh adapter. It runs at creation and again after any launched activity returns, so renamed
 * portals appear in the list. Tapping a name opens PortalsSettingsActivity for that portal, but
 * only while its switch is on. Toggling a switch writes that portal's enabled key at once. The
 * first row is always shown on and cannot be switched.
 */
package com.honeywell.enterprisebrowser;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * The Activity for the Portal Switch
 */

public class PortalSwitchActivity extends BaseActivity {
    /**
     * Filled in order portal one to four, so a list position is the portal's index.
     */
    private List<PortalItem> portalItems;     // Holds the checked boolean and the title
    private ListView portalListView;
    /**
     * Created once in onCreate and reused for every switch change.
     */
    private SharedPreferences.Editor preferencesEditor;
    private SharedPreferences preferences;

    // Initializes the listView
    private void loadPortalItems() {
        // The same list object is kept across reloads, so the adapter and row listeners, which
        // read portalItems by position, see the current contents.
        if (portalItems == null) {
            portalItems = new ArrayList<PortalItem>();
        } else {
            portalItems.clear();
        }
        // <Portal title, enabled state, preference key>
        portalItems.add(new PortalItem(preferences.getString("pref_key_portal_one_name", getString(R.string.title_portal_one)), preferences.getBoolean("pref_key_portal_one_enabled", true), "pref_key_portal_one_enabled"));
        portalItems.add(new PortalItem(preferences.getString("pref_key_portal_two_name", getString(R.string.title_portal_two)), preferences.getBoolean("pref_key_portal_two_enabled", true), "pref_key_portal_two_enabled"));
        portalItems.add(new PortalItem(preferences.getString("pref_key_portal_three_name", getString(R.string.title_portal_three)), preferences.getBoolean("pref_key_portal_three_enabled", true), "pref_key_portal_three_enabled"));
        portalItems.add(new PortalItem(preferences.getString("pref_key_portal_four_name", getString(R.string.title_portal_four)), preferences.getBoolean("pref_key_portal_four_enabled", true), "pref_key_portal_four_enabled"));
        // A new adapter is set on every reload, which rebinds all visible rows to the freshly read
        // names and flags.
        portalListView.setAdapter(new PortalListAdapter());
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The list is reloaded for every result, whatever its request or result code.
        loadPortalItems();
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_portals_switch);
        portalListView = findViewById(R.id.lv_main);
        // Must be set before loadPortalItems, which reads every portal from it.
        preferences = PreferenceManager.getDefaultSharedPreferences(this);
        preferencesEditor = preferences.edit();
        loadPortalItems();
    }

    @Override
    protected void onStart() {
        super.onStart();
        setTitleText(getString(R.string.portal_switch_activity_title));
    }

    /* PortalListAdapter - Adapter for the ListView
     *
     * The class that binds portalItems & views to the listView
     *
     */
    private class PortalListAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return portalItems.size();
        }

        @Override
        public Object getItem(int position) {
            // Returns the position, not the PortalItem; the row data is read from portalItems
            // directly.
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, final ViewGroup parent) {
            final PortalItemHolder holder;
            // Rows are recycled: a new view is inflated only when none is offered, and its holder
            // is kept as the view's tag.
            if (convertView == null) {
                convertView = View.inflate(PortalSwitchActivity.this, R.layout.list_item_portal_switch, null);
                holder = new PortalItemHolder();
                holder.nameView = convertView.findViewById(R.id.tv_name);
                holder.statusSwitch = convertView.findViewById(R.id.sw_status);
                convertView.setTag(holder);
            } else {
                holder = (PortalItemHolder) convertView.getTag();
            }
            holder.nameView.setText(portalItems.get(position).getName());
            // a recycled row still holds the listener of the portal it showed before
            holder.statusSwitch.setOnCheckedChangeListener(null);
            if (position != 0) {
                holder.statusSwitch.setChecked(portalItems.get(position).isEnabled());
                holder.statusSwitch.setEnabled(true);
            } else {
                // The first portal is always enabled and cannot be switched off
                holder.statusSwitch.setChecked(true);
                holder.statusSwitch.setEnabled(false);
            }

            // The switch state is read at click time, so a portal that has just been switched off
            // can no longer be opened.
            holder.nameView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (holder.statusSwitch.isChecked()) {
                        Intent intent = new Intent(PortalSwitchActivity.this, PortalsSettingsActivity.class);
                        // The two extra keys differ in capitalization, and the receiving activity
                        // must use exactly these spellings. The first one carries the enabled-flag
                        // key, not the name.
                        intent.putExtra("Intent_KEY_PORTAL", portalItems.get(position).getEnabledKey());
                        intent.putExtra("INTENT_KEY_PORTAL_NAME", portalItems.get(position).getName());
                        startActivityForResult(intent, 0);
                    }
                }
            });

            holder.statusSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // commit writes synchronously, so each toggle is on disk before the next event
                    // is handled.
                    preferencesEditor.putBoolean(portalItems.get(position).getEnabledKey(), isChecked).commit();
                }
            });
            return convertView;
        }

        /*
         * PortalItemHolder - Holder component for BaseAdapter
         */
        class PortalItemHolder {
            TextView nameView;
            Switch statusSwitch;
        }
    }
}
