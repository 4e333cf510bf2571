package com.honeywell.enterprisebrowser;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

/**
 *The BaseActivity class provides an interface for handling common visible items on the screen
 * such as title, back button and function(soft) keyboard button.
 *
 */

public class BaseActivity extends android.support.v4.app.FragmentActivity {
    /**
     * Assigned in onStart, so setTitleText is only usable after super.onStart().
     */
    private TextView titleView;
    //Slide in and slide out animation for soft keyboard
    private TranslateAnimation slideInAnimation;
    private TranslateAnimation slideOutAnimation;
    //Soft keyboard
    private FunctionKeyPad softKeyboard;
    // Button to launch function keyboard
    private ImageView keyboardButton;
    // Button to navigate to browser home page
    private ImageView homeButton;
    private RelativeLayout keyboardContainer;
    // Determine if the function keyboard will automatically hide after typing
    private boolean keyboardAutoHide = false;

    /**
     * Define and display the home button for navigating to the browser home page
     * only in browser screen
     * @param visible to determine whether the home button is visible or not
     */
    private void setHomeButtonVisible(boolean visible) {
        // Looked up on every call. The layout must contain iv_home.
        homeButton = findViewById(R.id.iv_home);

        if(visible) {
        homeButton.setVisibility(View.VISIBLE);
    } else {
            homeButton.setVisibility(View.GONE);
    }
    }

    /**
     * Hide the keyboard container, optionally with animation
     * @param animate set to true to play out animation
     */
    private void hideKeyboardContainer(boolean animate) {
        if (keyboardContainer != null) {
            if (animate) {
                keyboardContainer.startAnimation(slideOutAnimation);
            }
            keyboardContainer.setVisibility(View.GONE);
        }
    }

    /** Create the show/hide animations for the function keyboard */
    private void createAnimations() {
        // Starts one full view width left of its place (-1.0 relative to self) and slides in
        // horizontally over 200 ms. Slide-out is the reverse.
        slideInAnimation = new TranslateAnimation(
                Animation.RELATIVE_TO_SELF, -1.0f, Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f);
        slideInAnimation.setDuration(200);

        slideOutAnimation = new TranslateAnimation(
                Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, -1.0f,
                Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f);
        slideOutAnimation.setDuration(200);
    }

    /** Define and initialize the function keyboard button */
    private void setupKeyboardButton() {
        keyboardButton = findViewById(R.id.iv_keyboard);
        keyboardButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleKeyboard();
            }
        });
    }

    /** Hide the UI for the function keyboard (button and container) */
    private void hideKeyboardUi() {
        hideKeyboardButton();
        hideKeyboardContainer(false);
    }

    /** Show the function keyboard button in the action bar */
    private void showKeyboardButton() {
        // The button is found and wired lazily on first show.
        if (keyboardButton != null) {
            keyboardButton.setVisibility(View.VISIBLE);
        } else {
            setupKeyboardButton();
            keyboardButton.setVisibility(View.VISIBLE);
        }
    }

    /** Hide the function keyboard button in the action bar */
    private void hideKeyboardButton() {
        if (keyboardButton != null) {
            keyboardButton.setVisibility(View.GONE);
        }
    }

    /** Initialize the function keyboard; create the view if necessary */
    private void initKeyboard() {
        // If the keyboard container view has not been initialized, create it
        if (keyboardContainer == null) {
            // The keypad view is created and added only once. Later calls only replace the output
            // handler.
            FrameLayout.LayoutParams keyboardParams =
                    new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT);
            keyboardParams.gravity = Gravity.BOTTOM;
            // Create the keyboard view and add to the layout
            softKeyboard = new FunctionKeyPad();
            addContentView(softKeyboard.createView(this), keyboardParams);
            // Looked up after addContentView so the newly added keypad view is already in the
            // hierarchy.
            keyboardContainer = findViewById(R.id.rl_EBSIP_container);
        }

        // If the keyboard is auto-hiding, set a handler callback
        Handler keyPressHandler = keyboardAutoHide ? new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    // Key press message from the function keyboard
                    case 273:
                        hideKeyboardContainer(true);
                        break;
                }
            }
        } : null;
        softKeyboard.setOutputHandler(keyPressHandler);
    }

    /** Show the keyboard UI (playing an animation) */
    private void showKeyboardContainer() {
        if (keyboardContainer != null) {
            keyboardContainer.startAnimation(slideInAnimation);
            keyboardContainer.setVisibility(View.VISIBLE);
        }
    }

    /** Toggle the display of the function keyboard UI */
    private void toggleKeyboard() {
        // If the keyboard container view is not active, initialize it
        initKeyboard();

        // initKeyboard has just guaranteed keyboardContainer is non-null.
        if (keyboardContainer.getVisibility() == View.VISIBLE) {
            // Keyboard is already active, so hide it
            hideKeyboardContainer(true);
        } else {
            // Show the keyboard from the off-screen position
            showKeyboardContainer();
        }
    }

    void setTitleText(String title) {
        titleView.setText(title);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The animations must exist before any toggle or hide with animation runs.
        createAnimations();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // KEYCODE_BACK: exit the current activity and return to the previous screen
        if (keyCode == KeyEvent.KEYCODE_BACK)
            finish();
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onStart() {
        super.onStart();

        // Initialize the action bar's title text view
        titleView = findViewById(R.id.tv_title);

        // Initialize the action bar's Back button
        ImageView backButton = findViewById(R.id.iv_back);
        // Screens without a back button in their layout skip this.
        if (backButton != null) {
            backButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
        }

        // The keypad and home-button preferences are read only for MainActivity. Other screens
        // keep their defaults.
        if (this instanceof MainActivity) {
            // Set up the soft keyboard button
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
            boolean keyboardEnabled =
                    prefs.getBoolean("pref_key_function_keyboard",false);
            boolean isHomeButtonEnabled =
                    prefs.getBoolean("pref_key_options_portal_home_page_button", false);
            // Read before initKeyboard below, so the handler it installs matches the current
            // setting.
            keyboardAutoHide = prefs.getBoolean("pref_key_function_keyboard_auto_hide",
                    false);
            setHomeButtonVisible(isHomeButtonEnabled);

            if (keyboardEnabled) {
                showKeyboardButton();
                initKeyboard();
            } else {
                hideKeyboardUi();
            }

        }
    }
}
