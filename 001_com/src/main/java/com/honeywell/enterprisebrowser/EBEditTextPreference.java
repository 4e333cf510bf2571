/*
 * Extends the text-entry preference to control its editor. On every click it sets plain text input
 * without suggestions and places the cursor at the end of the text. Each time its dialog opens,
 * the dialog is recolored through DialogStyler.
 */
package com.honeywell.enterprisebrowser;

import android.content.Context;
import android.os.Bundle;
import android.preference.EditTextPreference;
import android.preference.Preference;
import android.text.InputType;
import android.util.AttributeSet;

public class EBEditTextPreference extends EditTextPreference {

    public EBEditTextPreference(Context context) {
        super(context);
        // Calling the override here installs the internal click handler from construction.
        setOnPreferenceClickListener(null);
}

    public EBEditTextPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnPreferenceClickListener(null);
    }

    public EBEditTextPreference(Context context, AttributeSet attrs,int defStyle) {
        super(context, attrs, defStyle);
        setOnPreferenceClickListener(null);
    }


    /**
     * The argument is ignored; this handler is always installed in its place.
     */
    @Override
    public void setOnPreferenceClickListener(OnPreferenceClickListener onPreferenceClickListener) {
        super.setOnPreferenceClickListener(new OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                getEditText().setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
                getEditText().setSelection(getEditText().getText().length());
                // Returning false lets the normal click handling go on and open the edit dialog.
                return false;
            }
        });
    }
    @Override
    protected void showDialog(Bundle state) {
        super.showDialog(state);

        // Runs after super.showDialog, since the dialog exists only once it has been shown.
        DialogStyler.applyDialogColors(getContext(),getDialog());


    }
}
