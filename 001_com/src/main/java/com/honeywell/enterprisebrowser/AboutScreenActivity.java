/*
 * Builds a padded text view at run time, with no layout resource, showing the version extra, a
 * blank line, then the about extra. A missing extra shows as the text null, because string
 * concatenation turns null into that word.
 */
package com.honeywell.enterprisebrowser;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

/**
 * Shows the version and licence text that MainActivity hands over.
 */
public class AboutScreenActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView aboutView = new TextView(this);
        aboutView.setPadding(32, 32, 32, 32);
        aboutView.setText(getIntent().getStringExtra("com.honeywell.enterprisebrowser.VERSION_MESSAGE") + "\n\n"
                + getIntent().getStringExtra("com.honeywell.enterprisebrowser.ABOUT_MESSAGE"));
        setContentView(aboutView);
    }
}
