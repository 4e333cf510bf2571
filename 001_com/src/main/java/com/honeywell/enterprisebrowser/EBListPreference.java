/*
 * Extends the list preference so the title can wrap to two lines and the summary can show up to
 * three. Its selection dialog is recolored through DialogStyler after it opens.
 */
package com.honeywell.enterprisebrowser;

import android.content.Context;
import android.os.Bundle;
import android.preference.ListPreference;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

public class EBListPreference extends ListPreference {

    public EBListPreference(Context context) {
        super(context);
    }

    public EBListPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onBindView(View view) {
        super.onBindView(view);
        TextView textView = view.findViewById(android.R.id.title);
        // Single-line mode must be turned off for the two-line limit to allow wrapping.
        textView.setSingleLine(false);
        textView.setMaxLines(2);
        TextView summaryView = view.findViewById(android.R.id.summary);
        summaryView.setMaxLines(3);
    }

    @Override
    protected void showDialog(Bundle state) {
        super.showDialog(state);

        // Colors are applied after super.showDialog, once getDialog returns the shown dialog.
        DialogStyler.applyDialogColors(getContext(),getDialog());


    }
}
