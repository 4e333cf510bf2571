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
        public boolean onTransact(int i, Parcel whatever0, Parcel whatever1, int i2) throws RemoteException {
            boolean whatever4;
            boolean canRedo;
            switch (i) {
                case 1:
                    whatever0.enforceInterface("com.honeywell.systemtools.autoinstall.service.ICheckSignedApp");
                    installApks(whatever0.createStringArray());
                    whatever1.writeNoException();
                    whatever4 = true;
                    break;

                case 2:
                    whatever0.enforceInterface("com.honeywell.systemtools.autoinstall.service.ICheckSignedApp");
                    canRedo = checkSignedApps(whatever0.createStringArray());
                    whatever1.writeNoException();
                    whatever1.writeInt(canRedo ? 1 : 0);
                    whatever4 = true;
                    break;

                case 1598968902:
                    whatever1.writeString("com.honeywell.systemtools.autoinstall.service.ICheckSignedApp");
                    whatever4 = true;
                    break;

                default:
                    whatever4 = super.onTransact(i, whatever0, whatever1, i2);
                    break;
            }

            return whatever4;

        }

        private static class Proxy
                implements ICheckSignedApp {
            private IBinder remote;

            Proxy(IBinder iBinder) {
                remote = iBinder;
            }

            @Override
            public void installApks(String[] whatev0)
                    throws RemoteException {
                Parcel whatever1 = Parcel.obtain();
                Parcel whatever2 = Parcel.obtain();
                try {
                    whatever1.writeInterfaceToken("com.honeywell.systemtools.autoinstall.service.ICheckSignedApp");
                    whatever1.writeStringArray(whatev0);
                    remote.transact(1, whatever1, whatever2, 0);
                    whatever2.readException();
                } finally {
                    whatever2.recycle();
                    whatever1.recycle();
                }
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            @Override
            public boolean checkSignedApps(String[] permissions) throws RemoteException {
                boolean retValue;
                Parcel whatever1 = Parcel.obtain();
                Parcel whatever2 = Parcel.obtain();
                try {
                    whatever1.writeInterfaceToken("com.honeywell.systemtools.autoinstall.service.ICheckSignedApp");
                    whatever1.writeStringArray(permissions);
                    remote.transact(2, whatever1, whatever2, 0);
                    whatever2.readException();

                    retValue =false;
                    retValue=(0!=whatever2.readInt());
                }
                finally{
                    whatever2.recycle();

                    whatever1.recycle();
                }
                return retValue;
            }
        }
    }
}
