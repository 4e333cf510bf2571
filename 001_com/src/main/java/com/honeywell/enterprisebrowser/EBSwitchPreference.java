/*
 * Extends the switch preference so the title can wrap to two lines and the summary can show up to
 * three. The constructors only pass their arguments to the superclass.
 */
package com.honeywell.enterprisebrowser;

import android.annotation.SuppressLint;
import android.content.Context;
import android.preference.SwitchPreference;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

public class EBSwitchPreference extends SwitchPreference {

    public EBSwitchPreference(Context context) {
        super(context);
    }

    public EBSwitchPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public EBSwitchPreference(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * The four-argument super constructor exists only from API level 21, so the NewApi lint check
     * is suppressed.
     */
    @SuppressLint("NewApi")
    public EBSwitchPreference(Context context, AttributeSet attrs, int defStyle, int defStyleRes) {
        super(context, attrs, defStyle, defStyleRes);
    }

    @Override
    protected void onBindView(View view) {
        super.onBindView(view);
        TextView textView = view.findViewById(android.R.id.title);
        // Turning off single-line mode is what lets the two-line limit below take effect.
        textView.setSingleLine(false);
        textView.setMaxLines(2);
        TextView summaryView = view.findViewById(android.R.id.summary);
        summaryView.setMaxLines(3);
    }

}
