/*
 * Builds a grid of twelve function-key cells and injects the matching key event when one is
 * tapped. createView fills the key list, sets the context and cell size that KeyAdapter reads, and
 * wires a click listener. Each click starts a thread that sends a synchronous key down and up
 * through Instrumentation. If a handler was set, the thread then sends message 273 to it.
 * setOutputHandler may be called before or after createView, because the handler is read at click
 * time.
 */
package com.honeywell.enterprisebrowser;

import android.app.Instrumentation;
import android.content.Context;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.TextView;

import java.util.ArrayList;

/**
 *  FunctionKeyPad:
 *  This class is responsible for implementing the function key pad feature that displays the
 *  function keys F1, F2, F3 .... F12
 *  Tapping on any of the function keys sends the respective key code.
 */
class FunctionKeyPad {
    private static final String TAG = FunctionKeyPad.class.getSimpleName();
    /**
     * Shared by the adapter and the click listener; a cell's grid position equals its index in
     * this list.
     */
    private final ArrayList<KeyEntry> keys = new ArrayList<>();
    private final Instrumentation instrumentation;
    private Context context;
    /**
     * Edge length in pixels of each square key cell, set in createView before the grid is bound.
     */
    private int keySize;
    private Handler outputHandler;

    public FunctionKeyPad() {
        this.instrumentation = new Instrumentation();
    }

    /**
     * Appends rather than replaces, so calling createView twice on one instance leaves 24 entries,
     * with every key shown twice.
     */
    private void loadKeys() {
        // function keys
        keys.add(new KeyEntry(KeyEvent.KEYCODE_F1, "F1"));
        keys.add(new KeyEntry(KeyEvent.KEYCODE_F2, "F2"));
        keys.add(new KeyEntry(KeyEvent.KEYCODE_F3, "F3"));
        keys.add(new KeyEntry(KeyEvent.KEYCODE_F4, "F4"));
        keys.add(new KeyEntry(KeyEvent.KEYCODE_F5, "F5"));
        keys.add(new KeyEntry(KeyEvent.KEYCODE_F6, "F6"));
        keys.add(new KeyEntry(KeyEvent.KEYCODE_F7, "F7"));
        keys.add(new KeyEntry(KeyEvent.KEYCODE_F8, "F8"));
        keys.add(new KeyEntry(KeyEvent.KEYCODE_F9, "F9"));
        keys.add(new KeyEntry(KeyEvent.KEYCODE_F10, "F10"));
        keys.add(new KeyEntry(KeyEvent.KEYCODE_F11, "F11"));
        keys.add(new KeyEntry(KeyEvent.KEYCODE_F12, "F12"));
    }

    public View createView(Context context) {
        this.context = context;

        loadKeys();  // Load all keys to the pad
        KeyAdapter adapter = new KeyAdapter();

        // Six cells per screen width: a 1080 px wide screen gives 180 px cells.
        keySize = DisplayUtils.getScreenWidth(this.context) / 6;

        View view = View.inflate(context, R.layout.sip_layout, null);
        GridView mainGridView = view.findViewById(R.id.gv_main);
        mainGridView.setAdapter(adapter);

        mainGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View itemView, int position,
                                    long id) {
                // Instrumentation's synchronous send waits until the event is handled and refuses
                // to run on the main thread, so each tap injects its key from a new thread.
                final KeyEntry key = keys.get(position);

                // Inject the key event from a background thread
                new Thread() {
                    @Override
                    public void run() {
                        // KEYCODE_F1  => 131; KEYCODE_F2 => 132; KEYCODE_F3 => 133 and so on
                        instrumentation.sendKeyDownUpSync(key.getKeyCode());
                        Log.d(TAG, "send key" + key.getKeyCode());
                        // The handler is read from the worker thread, so the message goes to
                        // whatever Looper that handler was created on.
                        if (outputHandler != null) {
                            outputHandler.sendEmptyMessage(273);
                        }
                    }
                }.start();
            }
        });

        return view;
    }

    public void setOutputHandler(Handler outputHandler) {
        this.outputHandler = outputHandler;
    }

    private class KeyAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return keys.size();
        }

        @Override
        public Object getItem(int position) {
            return keys.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            KeyViewHolder holder;
            // A recycled view without a holder tag is treated like no view and is inflated afresh.
            if (convertView == null || convertView.getTag() == null) {
                holder = new KeyViewHolder();
                convertView = View.inflate(context, R.layout.sip_item, null);
                holder.label = convertView.findViewById(R.id.tv_kb_display);
                convertView.setTag(holder);
            } else {
                holder = (KeyViewHolder) convertView.getTag();
            }

            KeyEntry entry = keys.get(position);
            holder.label.setText(entry.getLabel());
            // Width and height are both set to keySize on every bind, so recycled cells stay
            // square.
            holder.label.setWidth(keySize);
            holder.label.setHeight(keySize);

            return convertView;
        }

        class KeyViewHolder {
            TextView label;
        }
    }
}
