/*
 * Fake system services for Robolectric: service builds a dynamic proxy that logs every call into
 * the shared calls map and otherwise answers like Robolectric's null proxy. The three shadows
 * route ActivityManager, ActivityManagerNative and WallpaperManager to such proxies. Both fields
 * are static, so a test that relies on them must clear calls and reset refused itself.
 */
package com.honeywell.tools.launchersystemservice;

import android.app.ActivityManager;
import android.app.ActivityManagerNative;
import android.app.IActivityManager;
import android.app.IWallpaperManager;
import android.app.WallpaperManager;
import android.content.res.Configuration;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivityManager;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The system services that the service reaches through hidden APIs, as a device has them: the activity manager and
 * the wallpaper manager service record each call (method name to first arguments); the activity manager can be set to
 * refuse, as a device does to an app without the hidden-API grant. Robolectric's own wallpaper shadow can't load on
 * SDK 35 (it names an SDK 36 class), so it is replaced here.
 */
final class Device {
    /**
     * Keyed by method name; each list holds the first argument of every call in call order, so
     * repeated calls accumulate until a test clears the map.
     */
    static final Map<String, List<Object>> calls = new HashMap<>();
    /**
     * Read inside getService, which can run on a thread other than the test thread that sets it.
     */
    static volatile boolean refused;

    static <T> T service(Class<T> type) {
        T none = ReflectionHelpers.createNullProxy(type);
        return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type}, (proxy, method, args) -> {
            // args is null for a method with no parameters, which records a null entry; only
            // args[0] is kept, so removeTask(7) adds 7 under "removeTask".
            calls.computeIfAbsent(method.getName(), k -> new ArrayList<>()).add(args == null ? null : args[0]);
            // getConfiguration answers with a fresh Configuration rather than the null proxy's
            // default; every other method returns the null proxy's default value.
            return method.getName().equals("getConfiguration") ? new Configuration() : method.invoke(none, args);
        }));
    }

    @Implements(ActivityManager.class)
    public static class SystemActivityManager extends ShadowActivityManager {
        @Implementation
        protected static IActivityManager getService() {
            if (refused) {
                throw new SecurityException("hidden API refused");
            }
            return service(IActivityManager.class);
        }
    }

    @Implements(ActivityManagerNative.class)
    public static class SystemActivityManagerNative {
        @Implementation
        protected static IActivityManager getDefault() {
            // Delegates to ActivityManager.getService, so legacy callers get the same recording
            // proxy and the same refusal.
            return ActivityManager.getService();
        }
    }

    @Implements(WallpaperManager.class)
    public static class SystemWallpaperManager {
        @Implementation
        protected IWallpaperManager getIWallpaperManager() {
            // Each call builds a new proxy, but all proxies log into the same calls map.
            return service(IWallpaperManager.class);
        }
    }
}
