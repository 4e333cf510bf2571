/*
 * Defines a two-method binder interface for the autoinstall service, together with the code that
 * calls it across processes. asInterface returns a local implementation when the binder lives in
 * this process and otherwise wraps it in Proxy. Proxy packs each call into a Parcel and sends it
 * with a transaction code. Stub.onTransact is the receiving side that decodes the same codes and
 * argument layout, so both sides must agree on the descriptor string, on codes 1 and 2, and on the
 * order of writes and reads.
 */
package com.honeywell.installcheck;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface ICheckSignedApp extends IInterface {
    boolean checkSignedApps(String[] permissions)
            throws RemoteException;

    void installApks(String[] apkFiles)
            throws RemoteException;

    abstract class Stub extends Binder
            implements ICheckSignedApp {
        /**
         * A null binder yields null, and queryLocalInterface returns an object only for a
         * same-process binder registered with a matching descriptor.
         */
        public static ICheckSignedApp asInterface(IBinder iBinder) {
            ICheckSignedApp iCheckSignedApp;
            if (iBinder == null) {
                iCheckSignedApp = null;
            } else {
                IInterface iInterface = iBinder.queryLocalInterface("com.honeywell.systemtools.autoinstall.service.ICheckSignedApp");
                if (iInterface != null && iInterface instanceof ICheckSignedApp) {
                    iCheckSignedApp = (ICheckSignedApp) iInterface;
                } else {
                    iCheckSignedApp = new Proxy(iBinder);
                }
            }
            return iCheckSignedApp;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            boolean handled;
            boolean signed;
            // Code 1 is installApks and code 2 is checkSignedApps; renumbering either breaks
            // compatibility with Proxy and the remote service.
            switch (code) {
                case 1:
                    // enforceInterface throws SecurityException when the caller's interface token
                    // differs from this descriptor.
                    data.enforceInterface("com.honeywell.systemtools.autoinstall.service.ICheckSignedApp");
                    installApks(data.createStringArray());
                    reply.writeNoException();
                    handled = true;
                    break;

                case 2:
                    data.enforceInterface("com.honeywell.systemtools.autoinstall.service.ICheckSignedApp");
                    signed = checkSignedApps(data.createStringArray());
                    reply.writeNoException();
                    // The boolean travels as an int, 1 for true and 0 for false, and Proxy reads
                    // it back with readInt.
                    reply.writeInt(signed ? 1 : 0);
                    handled = true;
                    break;

                // Answers the framework's descriptor query, which getInterfaceDescriptor relies
                // on.
                case INTERFACE_TRANSACTION:
                    reply.writeString("com.honeywell.systemtools.autoinstall.service.ICheckSignedApp");
                    handled = true;
                    break;

                default:
                    handled = super.onTransact(code, data, reply, flags);
                    break;
            }

            return handled;

        }

        private static class Proxy
                implements ICheckSignedApp {
            private IBinder remote;

            Proxy(IBinder iBinder) {
                remote = iBinder;
            }

            @Override
            public void installApks(String[] apkFiles)
                    throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.honeywell.systemtools.autoinstall.service.ICheckSignedApp");
                    data.writeStringArray(apkFiles);
                    // Flag 0 makes the call synchronous, so reply is filled when transact returns,
                    // and readException rethrows any exception the service reported.
                    remote.transact(1, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            @Override
            public boolean checkSignedApps(String[] permissions) throws RemoteException {
                boolean signed;
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.honeywell.systemtools.autoinstall.service.ICheckSignedApp");
                    data.writeStringArray(permissions);
                    remote.transact(2, data, reply, 0);
                    reply.readException();

                    signed = 0 != reply.readInt();
                }
                finally{
                    reply.recycle();

                    data.recycle();
                }
                return signed;
            }
        }
    }
}
