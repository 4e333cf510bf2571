/*
 * Binder plumbing for two shell-command calls. A caller wraps a remote IBinder with
 * Stub.asInterface and calls the Proxy, which writes the interface token and arguments into a
 * Parcel and transacts. On the serving side, Stub.onTransact checks the token, reads the arguments
 * in the same order, calls the implementation and writes a no-exception mark followed by any
 * result. Each Proxy call obtains its own two parcels and recycles them in finally, so the reply
 * must be fully read before the method returns.
 */
package com.honeywell.ipc;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * The browser's shell commands, run by the launcher system service (EBOperationService). executeCommandForResult uses
 * transaction code 1 and executeCommand code 2; Stub and Proxy must keep them and the argument orders in step.
 */
public interface IEBService extends IInterface {
    String executeCommandForResult(String command, String delimiter) throws RemoteException;

    void executeCommand(String command) throws RemoteException;

    abstract class Stub extends Binder implements IEBService {
        private static final String DESCRIPTOR = "com.honeywell.ipc.IEBService";

        /**
         * A null binder gives null. A binder whose queryLocalInterface answers for this descriptor
         * with an IEBService is used directly without parcels; any other binder is wrapped in a
         * Proxy.
         */
        public static IEBService asInterface(IBinder iBinder) {
            if (iBinder == null) {
                return null;
            }
            IInterface iInterface = iBinder.queryLocalInterface(DESCRIPTOR);
            if (iInterface != null && iInterface instanceof IEBService) {
                return (IEBService) iInterface;
            }
            return new Proxy(iBinder);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                case 1: {
                    // Rejects a call whose token is not this DESCRIPTOR before any argument is
                    // read; the two reads then take command first and delimiter second, as the
                    // Proxy writes them.
                    data.enforceInterface(DESCRIPTOR);
                    String result = executeCommandForResult(data.readString(), data.readString());
                    reply.writeNoException();
                    reply.writeString(result);
                    return true;
                }
                case 2:
                    data.enforceInterface(DESCRIPTOR);
                    executeCommand(data.readString());
                    reply.writeNoException();
                    return true;
                // Answers a query for the interface name; no token comes with it, so none is
                // enforced.
                case INTERFACE_TRANSACTION:
                    reply.writeString(DESCRIPTOR);
                    return true;
                default:
                    // Codes this interface does not use go to Binder's default handling.
                    return super.onTransact(code, data, reply, flags);
            }
        }

        private static class Proxy implements IEBService {
            private IBinder remote;

            Proxy(IBinder iBinder) {
                remote = iBinder;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            @Override
            public String executeCommandForResult(String command, String delimiter) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(command);
                    data.writeString(delimiter);
                    // Flags 0 make this a two-way call: transact waits until the reply parcel is
                    // filled.
                    remote.transact(1, data, reply, 0);
                    // Rethrows any exception the serving side recorded; the result string is read
                    // only after this.
                    reply.readException();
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
                    // Even with no result, the call waits for the reply so that a remote exception
                    // still reaches the caller.
                    remote.transact(2, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }
}
