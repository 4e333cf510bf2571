/*
 * Creates a focusable PopupWindow that closes on outside touches, with a fixed width from
 * popup_menu_width and a height that wraps the content; the caller positions and shows it.
 */
package com.honeywell.enterprisebrowser;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.WindowManager;
import android.widget.PopupWindow;

/**
 *  PopupHelper: This class provides a helper method for creating a popup window with a specific
 *  width and configuration. It simplifies the process of creating and configuring a PopupWindow
 *  in other parts of your application.
 *
 */
class PopupHelper {
    public static PopupWindow createPopupWindow(Context context, View contentView) {
        final int POPUP_MENU_WIDTH = (int) context.getResources().getDimension(R.dimen.popup_menu_width);

        PopupWindow popupWindow = new PopupWindow(contentView, POPUP_MENU_WIDTH, WindowManager.LayoutParams.WRAP_CONTENT, true);
        // A non-null background is what lets outside touches and the back key dismiss the window
        // on older platform releases.
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true);

        return popupWindow;
    }
}
