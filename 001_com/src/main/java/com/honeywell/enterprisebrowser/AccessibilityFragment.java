/*
 * Previews and stores text-size settings for one portal or for the enhancement page, chosen by the
 * "Intent_KEY_PORTAL" string extra of the hosting activity's intent. onCreateView binds the views,
 * then loadSettings reads three stored integers into fields, renders a sample HTML page in the
 * WebView and positions the labels and seek bars. Dragging any seek bar updates the matching
 * field, relabels and re-renders the preview on every step. Releasing the bar writes all three
 * values back under the same keys that loadSettings read.
 */
package com.honeywell.enterprisebrowser;

import android.app.Fragment;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.SeekBar;
import android.widget.TextView;

/**
 * This class used for previewing the text size of portals and enhancements
 */
public class AccessibilityFragment extends Fragment {

    /** The inner class for handling SeekBar change events */
    private class SeekBarChangeHandler implements SeekBar.OnSeekBarChangeListener {
        /**
         * One handler serves all three bars, so the view id picks which field changes. The scaling
         * bar is offset by 50, so progress 0 gives 50% and progress 50 gives 100%. An id that
         * matches no case changes nothing but still refreshes the labels and preview.
         */
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            switch (seekBar.getId()) {
                case R.id.mSbTextScaling:
                    textScaling = progress + 50;
                    break;
                case R.id.mSbMinimumFontSize:
                    minimumFontSize = progress;
                    break;
                case R.id.mSbDefaultFontSize:
                    defaultFontSize = progress;
                    break;
            }
            updateLabels();
            applyToWebView();
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
            // Ignore
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            // Persisting only when the finger lifts writes once per drag rather than once per
            // progress step.
            saveSettings();
        }
    }

    /* UI elements */
    private WebView webView;
    private TextView scalingLabel;
    private SeekBar scalingSeekBar;
    private TextView minFontLabel;
    private SeekBar minFontSeekBar;
    private TextView defaultFontLabel;
    private SeekBar defaultFontSeekBar;

    /* Data members */
    private int textScaling;
    /**
     * Together with textScaling, these hold the current text zoom percent and the minimum and
     * default font sizes in points. They are the single source for the labels, seek bars, preview
     * and saved values.
     */
    private int minimumFontSize;
    private int defaultFontSize;
    private String htmlTemplate;

    /**
     * Obtained in loadSettings and reused by saveSettings, so saveSettings depends on loadSettings
     * having run first.
     */
    private SharedPreferences.Editor prefEditor;
    /**
     * Selects which preference key set is read and written. It is compared in String switch
     * statements, so a null value makes them throw NullPointerException.
     */
    private String portalKey;

    private void loadSettings() {
        // The cast passes the string array as the varargs array, so its first five entries fill
        // the five %s slots in order. An array with fewer than five entries makes format throw
        // MissingFormatArgumentException. The first paragraph has no font-size, so it follows the
        // default font size, while the other four use fixed point sizes; the preview therefore
        // shows how scaling and the minimum size affect both kinds.
        htmlTemplate = String.format(
                "<!DOCTYPE html><html><head><meta http-equiv=\"Content-Type\" content=\"text/html; charset=UTF-8\">" +
                        "<style type=\"text/css\">p { margin: 2px auto;}</style>" +
                        "<body><p>%s</p><p style=\"font-size: 4pt\">%s</p><p style=\"font-size: 8pt\">%s</p>" +
                        "<p style=\"font-size: 10pt\">%s</p><p style=\"font-size: 14pt\">%s</p></body></html>",
                (Object[]) getActivity().getResources().getStringArray(R.array.pref_text_size_choices));
        Intent intent = getActivity().getIntent();
        portalKey = intent.getStringExtra("Intent_KEY_PORTAL");
        SharedPreferences tempPrefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
        prefEditor = tempPrefs.edit();
        prefEditor.apply();

        // Each case reads three keys that differ only in their portal prefix. Absent keys fall
        // back to 100% scaling, a 1pt minimum and a 16pt default. A key with no case leaves the
        // fields unchanged.
        switch (portalKey) {
            case "pref_key_portal_one_enabled":
                textScaling = tempPrefs.getInt("pref_key_portal_one_text_size_text_scaling", 100);
                minimumFontSize = tempPrefs.getInt("pref_key_portal_one_text_size_text_minimum", 1);
                defaultFontSize = tempPrefs.getInt("pref_key_portal_one_text_size_text_default", 16);
                break;
            case "pref_key_portal_two_enabled":
                textScaling = tempPrefs.getInt("pref_key_portal_two_text_size_text_scaling", 100);
                minimumFontSize = tempPrefs.getInt("pref_key_portal_two_text_size_text_minimum", 1);
                defaultFontSize = tempPrefs.getInt("pref_key_portal_two_text_size_text_default", 16);
                break;
            case "pref_key_portal_three_enabled":
                textScaling = tempPrefs.getInt("pref_key_portal_three_text_size_text_scaling", 100);
                minimumFontSize = tempPrefs.getInt("pref_key_portal_three_text_size_text_minimum", 1);
                defaultFontSize = tempPrefs.getInt("pref_key_portal_three_text_size_text_default", 16);
                break;
            case "pref_key_portal_four_enabled":
                textScaling = tempPrefs.getInt("pref_key_portal_four_text_size_text_scaling", 100);
                minimumFontSize = tempPrefs.getInt("pref_key_portal_four_text_size_text_minimum", 1);
                defaultFontSize = tempPrefs.getInt("pref_key_portal_four_text_size_text_default", 16);
                break;
            case "pref_key_enhancement_enable_enhancement":
                textScaling = tempPrefs.getInt("pref_key_enhancement_text_size_text_scaling", 100);
                minimumFontSize = tempPrefs.getInt("pref_key_enhancement_text_size_text_minimum", 1);
                defaultFontSize = tempPrefs.getInt("pref_key_enhancement_text_size_text_default", 16);
                break;
        }

        // The preview and labels are set before the bars. setProgress notifies the listener when
        // the progress actually changes, which recomputes the same fields from the bar positions
        // and refreshes again.
        applyToWebView();
        updateLabels();
        updateSeekBars();
    }

    private void bindViews(View rootView) {
        webView = rootView.findViewById(R.id.mWbContent);
        scalingLabel = rootView.findViewById(R.id.mTvTextScaling);
        scalingSeekBar = rootView.findViewById(R.id.mSbTextScaling);
        minFontLabel = rootView.findViewById(R.id.mTvMinimumFontSize);
        minFontSeekBar = rootView.findViewById(R.id.mSbMinimumFontSize);
        defaultFontLabel = rootView.findViewById(R.id.mTvDefaultFontSize);
        defaultFontSeekBar = rootView.findViewById(R.id.mSbDefaultFontSize);

        // A single listener instance is shared by the three bars and tells them apart by view id.
        SeekBar.OnSeekBarChangeListener seekBarListener = new SeekBarChangeHandler();
        scalingSeekBar.setOnSeekBarChangeListener(seekBarListener);
        minFontSeekBar.setOnSeekBarChangeListener(seekBarListener);
        defaultFontSeekBar.setOnSeekBarChangeListener(seekBarListener);
    }

    private void updateLabels() {
        scalingLabel.setText(textScaling + "%");
        minFontLabel.setText(minimumFontSize + "pt");
        defaultFontLabel.setText(defaultFontSize + "pt");
    }

    private void updateSeekBars() {
        // This is the inverse of the +50 offset in onProgressChanged: a stored 100% becomes
        // progress 50.
        scalingSeekBar.setProgress(textScaling - 50);
        minFontSeekBar.setProgress(minimumFontSize);
        defaultFontSeekBar.setProgress(defaultFontSize);
    }

    private void applyToWebView() {
        WebSettings webSettings = webView.getSettings();
        // setTextZoom takes a percentage, so 100 leaves text at normal size and 150 enlarges it by
        // half.
        webSettings.setTextZoom(textScaling);
        webSettings.setMinimumFontSize(minimumFontSize);
        webSettings.setDefaultFontSize(defaultFontSize);

        // Reloading the page is what makes the new zoom and font sizes visible in the preview. A
        // null base URL makes the WebView use about:blank as the page origin.
        webView.loadDataWithBaseURL(null, htmlTemplate, "text/html", "utf-8", null);
    }

    private void saveSettings() {
        // This switch mirrors the key choice in loadSettings. The two switches must stay in step,
        // or saved values would not be read back.
        switch (portalKey) {
            case "pref_key_portal_one_enabled":
                prefEditor.putInt("pref_key_portal_one_text_size_text_scaling", textScaling);
                prefEditor.putInt("pref_key_portal_one_text_size_text_minimum", minimumFontSize);
                prefEditor.putInt("pref_key_portal_one_text_size_text_default", defaultFontSize);
                break;
            case "pref_key_portal_two_enabled":
                prefEditor.putInt("pref_key_portal_two_text_size_text_scaling", textScaling);
                prefEditor.putInt("pref_key_portal_two_text_size_text_minimum", minimumFontSize);
                prefEditor.putInt("pref_key_portal_two_text_size_text_default", defaultFontSize);
                break;
            case "pref_key_portal_three_enabled":
                prefEditor.putInt("pref_key_portal_three_text_size_text_scaling", textScaling);
                prefEditor.putInt("pref_key_portal_three_text_size_text_minimum", minimumFontSize);
                prefEditor.putInt("pref_key_portal_three_text_size_text_default", defaultFontSize);
                break;
            case "pref_key_portal_four_enabled":
                prefEditor.putInt("pref_key_portal_four_text_size_text_scaling", textScaling);
                prefEditor.putInt("pref_key_portal_four_text_size_text_minimum", minimumFontSize);
                prefEditor.putInt("pref_key_portal_four_text_size_text_default", defaultFontSize);
                break;
            case "pref_key_enhancement_enable_enhancement":
                prefEditor.putInt("pref_key_enhancement_text_size_text_scaling", textScaling);
                prefEditor.putInt("pref_key_enhancement_text_size_text_minimum", minimumFontSize);
                prefEditor.putInt("pref_key_enhancement_text_size_text_default", defaultFontSize);
                break;
        }
        // commit writes synchronously, so the values are stored before the touch callback returns.
        prefEditor.commit();
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_accessibility, null);
        // bindViews must come first, because loadSettings immediately calls the methods that use
        // the bound views.
        bindViews(rootView);
        loadSettings(); // Load settings from SharedPreferences
        return rootView;
    }
}
