/*
 * Stand-in for the device maker's MDM client library (com.honeywell.mdm.service), which can't be had here. The launcher
 * system service (003) binds it at start and sets MDM restrictions through it. This one keeps the binding and the
 * restrictions it is given, so that they can be read back; applying them is the device's part.
 */
package com.honeywell.mdm.service;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

public final class MdmServiceHelper {
    /** The restrictions set so far: function code to restricted. */
    public static final Map<Integer, Boolean> restrictions = new HashMap<Integer, Boolean>();
    /** The binding in force, or null. */
    public static BindToken bound;

    public static final class BindToken {
        final Context context;

        BindToken(Context context) {
            this.context = context;
        }
    }

    public static BindToken bind(Context context) {
        bound = new BindToken(context);
        return bound;
    }

    public static void unbind(BindToken token) {
        if (bound == token) {
            bound = null;
        }
    }

    public static void setRestriction(int code, boolean restricted) {
        restrictions.put(code, restricted);
    }
}
