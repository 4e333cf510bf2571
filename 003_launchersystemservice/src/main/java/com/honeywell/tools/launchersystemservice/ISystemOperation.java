/*
 * Binder contract for the launcher's calls. Stub.asInterface gives callers a Proxy that encodes
 * the arguments into a Parcel, transacts with a code from 1 to 32 and decodes the reply. On the
 * serving side, Stub.onTransact decodes the same layout, calls the abstract method and encodes the
 * result. Booleans travel as an int 1 or 0, nullable parcelables as a presence int followed by the
 * object, and the launcher list as a typed list. Every reply begins with a no-exception mark, so
 * Proxy methods call readException before reading any result. A new method needs a code in both
 * halves and a wider range check in onTransact.
 */
package com.honeywell.tools.launchersystemservice;

import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;
import android.os.UserHandle;

import java.util.List;

/**
 * The launcher's calls into SystemOperationService. Transaction codes follow the declaration order, from 1; Stub and
 * Proxy must keep them and the argument orders in step.
 */
public interface ISystemOperation extends IInterface {
    /**
     * Code 1: the int code is written first, then the flag as 1 or 0; there is no result.
     */
    void setRestriction(int code, boolean restricted) throws RemoteException;

    /**
     * Code 2: only the interface token is sent.
     */
    void disableStatusBarExpansion() throws RemoteException;

    /**
     * Code 3: only the interface token is sent.
     */
    void enableStatusBarExpansion() throws RemoteException;

    /**
     * Code 4: no arguments; the caller blocks until the serving side replies or throws.
     */
    void reboot() throws RemoteException;

    /**
     * Code 5: one string, which may be null and then arrives as null.
     */
    void setLiveWallpaper(String wallpaperComponent) throws RemoteException;

    /**
     * Code 6: written with writeFloat, so the value arrives unchanged.
     */
    void setFontScale(float fontScale) throws RemoteException;

    /**
     * Code 7: the key string first, then the int.
     */
    void setIntValue(String key, int value) throws RemoteException;

    /**
     * Code 8: three strings in the order content, key, value.
     */
    void setStringValue(String content, String key, String value) throws RemoteException;

    /**
     * Code 9: the same three-string layout as code 8; the reply carries one string after the
     * no-exception mark.
     */
    String getStringValue(String content, String key, String defaultValue) throws RemoteException;

    /**
     * Code 10: one string; there is no result, so output is not returned through this call.
     */
    void executeCommand(String command) throws RemoteException;

    /**
     * Code 11: the flag travels as 1 or 0.
     */
    void setAccessibilityServiceEnabled(boolean enabled) throws RemoteException;

    /**
     * Code 12: the flag travels as 1 or 0.
     */
    void setAppLaunchRemapEnabled(boolean enabled) throws RemoteException;

    /**
     * Code 13: the flag travels as 1 or 0.
     */
    void setSdCardMounted(boolean mounted) throws RemoteException;

    /**
     * Code 14: no arguments; the reply carries one int that the Proxy returns without change.
     */
    int getNavigationButtonStatus() throws RemoteException;

    /**
     * Code 15: the flag travels as 1 or 0.
     */
    void setNavigationButtonStatus(boolean status) throws RemoteException;

    /**
     * Code 16: a single string, passed through as written.
     */
    void setDefaultLauncher(String packages) throws RemoteException;

    /**
     * Code 17: the package name first, then the flag as 1 or 0.
     */
    void setPackageEnabled(String packageName, boolean enabled) throws RemoteException;

    /**
     * Code 18: a presence int and the component if it is not null, then the flag.
     */
    void setComponentEnabled(ComponentName component, boolean enabled) throws RemoteException;

    /**
     * Code 19: the flag travels as 1 or 0.
     */
    void setAirplaneModeMenuEnabled(boolean enabled) throws RemoteException;

    /**
     * Code 20: the flag travels as 1 or 0.
     */
    void setLockScreenDisabled(boolean disabled) throws RemoteException;

    /**
     * Code 21: the flag travels as 1 or 0.
     */
    void setNotificationListenerEnabled(boolean enabled) throws RemoteException;

    /**
     * Code 22: the flag travels as 1 or 0.
     */
    void setMobileDataEnabled(boolean enabled) throws RemoteException;

    /**
     * Code 23: the flag travels as 1 or 0.
     */
    void setCameraDoubleTapGestureEnabled(boolean enabled) throws RemoteException;

    /**
     * Code 24: the flag travels as 1 or 0.
     */
    void clearRecentTasks(boolean includeAdminPreferences) throws RemoteException;

    /**
     * Code 25: no arguments; the reply int is read as true when it is not 0.
     */
    boolean hasOtherUserProfile() throws RemoteException;

    /**
     * Code 26: only the interface token is sent.
     */
    void enableStoredLaunchers() throws RemoteException;

    /**
     * Code 27: the flag travels as 1 or 0.
     */
    void setOtherLauncherStatus(boolean status) throws RemoteException;

    /**
     * Code 28: the reply is a typed list; a null list comes back as null, not as an empty list.
     */
    List<ResolveInfo> getLauncherApps() throws RemoteException;

    /**
     * Code 29: two presence-flagged objects, appInfo first and then intent; either may be null.
     */
    void startActivityAsUser(ResolveInfo appInfo, Intent intent) throws RemoteException;

    /**
     * Code 30: appInfo is presence-flagged; the reply is presence-flagged too, so null can be
     * returned.
     */
    UserHandle getUserHandle(ResolveInfo appInfo) throws RemoteException;

    /**
     * Code 31: the handle is presence-flagged; the reply is a plain int.
     */
    int getUserId(UserHandle handle) throws RemoteException;

    /**
     * Code 32: a presence-flagged Intent followed by the plain userId; the reply ResolveInfo is
     * presence-flagged and may be null.
     */
    ResolveInfo resolveActivity(Intent intent, int userId) throws RemoteException;

    /**
     * Subclasses supply the 32 methods; onTransact turns each incoming parcel into one call to
     * them and writes the reply.
     */
    abstract class Stub extends Binder implements ISystemOperation {
        private static final String DESCRIPTOR = "com.honeywell.tools.launchersystemservice.ISystemOperation";

        /**
         * A null binder gives null. A binder whose queryLocalInterface returns an ISystemOperation
         * for this descriptor is used directly; any other binder gets a Proxy that marshals each
         * call.
         */
        public static ISystemOperation asInterface(IBinder iBinder) {
            if (iBinder == null) {
                return null;
            }
            IInterface iInterface = iBinder.queryLocalInterface(DESCRIPTOR);
            if (iInterface != null && iInterface instanceof ISystemOperation) {
                return (ISystemOperation) iInterface;
            }
            return new Proxy(iBinder);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            // Codes 1 to 32 are this interface's calls. Anything else is either the interface-name
            // query or is left to Binder, and neither of those reads a token.
            if (code < 1 || code > 32) {
                if (code == INTERFACE_TRANSACTION) {
                    reply.writeString(DESCRIPTOR);
                    return true;
                }
                return super.onTransact(code, data, reply, flags);
            }
            // Checked once for all 32 codes, so a wrong token fails before any argument is read or
            // any method runs.
            data.enforceInterface(DESCRIPTOR);
            // arguments are read in the Proxy's write order; a result is written after the no-exception mark
            switch (code) {
                case 1:
                    // Java evaluates arguments left to right, so code is read before the flag, as
                    // the Proxy writes them; any non-zero int counts as true.
                    setRestriction(data.readInt(), data.readInt() != 0);
                    break;
                case 2:
                    disableStatusBarExpansion();
                    break;
                case 3:
                    enableStatusBarExpansion();
                    break;
                case 4:
                    reboot();
                    break;
                case 5:
                    setLiveWallpaper(data.readString());
                    break;
                case 6:
                    setFontScale(data.readFloat());
                    break;
                case 7:
                    setIntValue(data.readString(), data.readInt());
                    break;
                case 8:
                    // The reads must stay in content, key, value order; a swap would go unnoticed
                    // and pass the key as content.
                    setStringValue(data.readString(), data.readString(), data.readString());
                    break;
                case 9: {
                    // Cases with a result write the no-exception mark and the result themselves
                    // and return early; the void cases break to the shared reply at the end.
                    String result = getStringValue(data.readString(), data.readString(), data.readString());
                    reply.writeNoException();
                    reply.writeString(result);
                    return true;
                }
                case 10:
                    executeCommand(data.readString());
                    break;
                case 11:
                    setAccessibilityServiceEnabled(data.readInt() != 0);
                    break;
                case 12:
                    setAppLaunchRemapEnabled(data.readInt() != 0);
                    break;
                case 13:
                    setSdCardMounted(data.readInt() != 0);
                    break;
                case 14: {
                    int result = getNavigationButtonStatus();
                    reply.writeNoException();
                    reply.writeInt(result);
                    return true;
                }
                case 15:
                    setNavigationButtonStatus(data.readInt() != 0);
                    break;
                case 16:
                    setDefaultLauncher(data.readString());
                    break;
                case 17:
                    setPackageEnabled(data.readString(), data.readInt() != 0);
                    break;
                case 18:
                    // The presence int decides whether a ComponentName follows; it, and the
                    // component if present, must be read before the enabled flag that the Proxy
                    // writes after them.
                    setComponentEnabled(data.readInt() != 0 ? ComponentName.CREATOR.createFromParcel(data) : null, data.readInt() != 0);
                    break;
                case 19:
                    setAirplaneModeMenuEnabled(data.readInt() != 0);
                    break;
                case 20:
                    setLockScreenDisabled(data.readInt() != 0);
                    break;
                case 21:
                    setNotificationListenerEnabled(data.readInt() != 0);
                    break;
                case 22:
                    setMobileDataEnabled(data.readInt() != 0);
                    break;
                case 23:
                    setCameraDoubleTapGestureEnabled(data.readInt() != 0);
                    break;
                case 24:
                    clearRecentTasks(data.readInt() != 0);
                    break;
                case 25: {
                    boolean result = hasOtherUserProfile();
                    reply.writeNoException();
                    reply.writeInt(result ? 1 : 0);
                    return true;
                }
                case 26:
                    enableStoredLaunchers();
                    break;
                case 27:
                    setOtherLauncherStatus(data.readInt() != 0);
                    break;
                case 28: {
                    List<ResolveInfo> result = getLauncherApps();
                    reply.writeNoException();
                    // For a null list writeTypedList writes only a -1 count, which the Proxy's
                    // createTypedArrayList turns back into null.
                    reply.writeTypedList(result);
                    return true;
                }
                case 29:
                    // Each object has its own presence int, read ResolveInfo first and then
                    // Intent, so either can arrive as null independently.
                    startActivityAsUser(data.readInt() != 0 ? ResolveInfo.CREATOR.createFromParcel(data) : null, data.readInt() != 0 ? Intent.CREATOR.createFromParcel(data) : null);
                    break;
                case 30: {
                    UserHandle result = getUserHandle(data.readInt() != 0 ? ResolveInfo.CREATOR.createFromParcel(data) : null);
                    reply.writeNoException();
                    // A null result is sent as a lone 0; otherwise 1 is written, then the
                    // UserHandle.
                    if (result != null) {
                        reply.writeInt(1);
                        result.writeToParcel(reply, 0);
                    } else {
                        reply.writeInt(0);
                    }
                    return true;
                }
                case 31: {
                    // A null handle reaches getUserId as null; what it returns in that case is up
                    // to the implementation.
                    int result = getUserId(data.readInt() != 0 ? UserHandle.CREATOR.createFromParcel(data) : null);
                    reply.writeNoException();
                    reply.writeInt(result);
                    return true;
                }
                case 32: {
                    // The Intent block, or its lone 0, comes before the plain userId int, matching
                    // the Proxy's write order.
                    ResolveInfo result = resolveActivity(data.readInt() != 0 ? Intent.CREATOR.createFromParcel(data) : null, data.readInt());
                    reply.writeNoException();
                    // Same presence encoding as code 30, so the Proxy can tell an unresolved null
                    // result from an object.
                    if (result != null) {
                        reply.writeInt(1);
                        result.writeToParcel(reply, 0);
                    } else {
                        reply.writeInt(0);
                    }
                    return true;
                }
            }
            // Reached only by void calls after their break; the caller's readException expects
            // this mark even when there is no result.
            reply.writeNoException();
            return true;
        }

        /**
         * Client side: each method obtains a request and a reply parcel, writes the token and
         * arguments, transacts with its code, rethrows any remote exception through readException
         * and then reads any result. Both parcels are recycled in finally, whether or not the call
         * threw.
         */
        private static class Proxy implements ISystemOperation {
            /**
             * The binder every call is sent to; asBinder hands it back so the proxy can be passed
             * on or linked.
             */
            private IBinder remote;

            Proxy(IBinder iBinder) {
                remote = iBinder;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            @Override
            public void setRestriction(int code, boolean restricted) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(code);
                    data.writeInt(restricted ? 1 : 0);
                    // Flags 0 make this a two-way call, so transact waits for the reply before
                    // readException looks at it.
                    remote.transact(1, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void disableStatusBarExpansion() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    remote.transact(2, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void enableStatusBarExpansion() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    remote.transact(3, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void reboot() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    remote.transact(4, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void setLiveWallpaper(String wallpaperComponent) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(wallpaperComponent);
                    remote.transact(5, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void setFontScale(float fontScale) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeFloat(fontScale);
                    remote.transact(6, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void setIntValue(String key, int value) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(key);
                    data.writeInt(value);
                    remote.transact(7, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void setStringValue(String content, String key, String value) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(content);
                    data.writeString(key);
                    data.writeString(value);
                    remote.transact(8, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public String getStringValue(String content, String key, String defaultValue) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(content);
                    data.writeString(key);
                    data.writeString(defaultValue);
                    remote.transact(9, data, reply, 0);
                    reply.readException();
                    // Read only after readException has passed; when the remote side threw, no
                    // string follows and none is read.
                    return reply.readString();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void executeCommand(String command) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(command);
                    remote.transact(10, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void setAccessibilityServiceEnabled(boolean enabled) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(enabled ? 1 : 0);
                    remote.transact(11, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void setAppLaunchRemapEnabled(boolean enabled) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(enabled ? 1 : 0);
                    remote.transact(12, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void setSdCardMounted(boolean mounted) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(mounted ? 1 : 0);
                    remote.transact(13, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public int getNavigationButtonStatus() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    remote.transact(14, data, reply, 0);
                    reply.readException();
                    // The int is returned unchanged; its meaning is left to the implementation.
                    return reply.readInt();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void setNavigationButtonStatus(boolean status) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(status ? 1 : 0);
                    remote.transact(15, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void setDefaultLauncher(String packages) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(packages);
                    remote.transact(16, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void setPackageEnabled(String packageName, boolean enabled) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(packageName);
                    data.writeInt(enabled ? 1 : 0);
                    remote.transact(17, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void setComponentEnabled(ComponentName component, boolean enabled) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // A 1 followed by the component, or a lone 0 for null, lets the Stub tell the
                    // two cases apart before it reads the flag.
                    if (component != null) {
                        data.writeInt(1);
                        component.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    data.writeInt(enabled ? 1 : 0);
                    remote.transact(18, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void setAirplaneModeMenuEnabled(boolean enabled) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(enabled ? 1 : 0);
                    remote.transact(19, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void setLockScreenDisabled(boolean disabled) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(disabled ? 1 : 0);
                    remote.transact(20, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void setNotificationListenerEnabled(boolean enabled) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(enabled ? 1 : 0);
                    remote.transact(21, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void setMobileDataEnabled(boolean enabled) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(enabled ? 1 : 0);
                    remote.transact(22, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void setCameraDoubleTapGestureEnabled(boolean enabled) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(enabled ? 1 : 0);
                    remote.transact(23, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void clearRecentTasks(boolean includeAdminPreferences) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(includeAdminPreferences ? 1 : 0);
                    remote.transact(24, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public boolean hasOtherUserProfile() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    remote.transact(25, data, reply, 0);
                    reply.readException();
                    // Decodes the 1 or 0 written by the Stub; any non-zero value counts as true.
                    return reply.readInt() != 0;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void enableStoredLaunchers() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    remote.transact(26, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void setOtherLauncherStatus(boolean status) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(status ? 1 : 0);
                    remote.transact(27, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public List<ResolveInfo> getLauncherApps() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    remote.transact(28, data, reply, 0);
                    reply.readException();
                    // Builds a new ArrayList of ResolveInfo from the typed list; a null list on
                    // the serving side comes back as null.
                    return reply.createTypedArrayList(ResolveInfo.CREATOR);
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void startActivityAsUser(ResolveInfo appInfo, Intent intent) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // appInfo is written before intent, each with its own presence int, matching
                    // the Stub's two reads for code 29.
                    if (appInfo != null) {
                        data.writeInt(1);
                        appInfo.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    if (intent != null) {
                        data.writeInt(1);
                        intent.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    remote.transact(29, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public UserHandle getUserHandle(ResolveInfo appInfo) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    if (appInfo != null) {
                        data.writeInt(1);
                        appInfo.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    remote.transact(30, data, reply, 0);
                    reply.readException();
                    // The presence int is read before the object, mirroring the Stub: 0 means the
                    // implementation returned null.
                    return reply.readInt() != 0 ? UserHandle.CREATOR.createFromParcel(reply) : null;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public int getUserId(UserHandle handle) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // A null handle is sent as a lone 0, so the Stub passes null to getUserId.
                    if (handle != null) {
                        data.writeInt(1);
                        handle.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    remote.transact(31, data, reply, 0);
                    reply.readException();
                    return reply.readInt();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public ResolveInfo resolveActivity(Intent intent, int userId) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    if (intent != null) {
                        data.writeInt(1);
                        intent.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    // The userId always follows the Intent block, even when that block is only a 0
                    // for a null Intent.
                    data.writeInt(userId);
                    remote.transact(32, data, reply, 0);
                    reply.readException();
                    // A 0 presence int means no activity was resolved, and null is returned.
                    return reply.readInt() != 0 ? ResolveInfo.CREATOR.createFromParcel(reply) : null;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }
}
