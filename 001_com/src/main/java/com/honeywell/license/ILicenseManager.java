/*
 * Defines a Binder service interface that takes license requests and list-listener registrations.
 * Callers obtain it through Stub.asInterface. Proxy sends requestLicense as code 1 (two strings, a
 * boolean as an int, and a listener binder) and registerListListener as code 2 (a listener
 * binder). Stub.onTransact decodes these and turns each listener binder back into a callable
 * ILicenseListener or ILicenseListListener through that interface's own asInterface. The service
 * can later send results through the listener's own transactions.
 */
package com.honeywell.license;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public abstract interface ILicenseManager extends IInterface
{
  public abstract void registerListListener(ILicenseListListener paramILicenseListListener)
    throws RemoteException;

  public abstract void requestLicense(String paramString1, String paramString2, boolean paramBoolean, ILicenseListener paramILicenseListener)
    throws RemoteException;

  public static abstract class Stub extends Binder
    implements ILicenseManager
  {
    public static ILicenseManager asInterface(IBinder paramIBinder)
    {
      if (paramIBinder == null)
        return null;
      IInterface localIInterface = paramIBinder.queryLocalInterface("com.honeywell.licenseservice.ILicenseManager");
      if ((localIInterface != null) && ((localIInterface instanceof ILicenseManager)))
        return (ILicenseManager)localIInterface;
      return new Proxy(paramIBinder);
    }

    @Override
    public boolean onTransact(int paramInt1, Parcel paramParcel1, Parcel paramParcel2, int paramInt2)
      throws RemoteException
    {
      // Case 1 decodes a request in place and returns. Code 2 has no body, so it leaves the switch
      // and is handled after it.
      switch (paramInt1)
      {
      default:
        return super.onTransact(paramInt1, paramParcel1, paramParcel2, paramInt2);
      case 1598968902:
        paramParcel2.writeString("com.honeywell.licenseservice.ILicenseManager");
        return true;
      case 1:
        paramParcel1.enforceInterface("com.honeywell.licenseservice.ILicenseManager");
        String str1 = paramParcel1.readString();
        String str2 = paramParcel1.readString();
        // The boolean travels as an int, and any non-zero value reads as true.
        int i = paramParcel1.readInt();
        boolean bool = false;
        if (i != 0)
          bool = true;
        // When the caller sent no listener, readStrongBinder gives null, asInterface returns null,
        // and that null is passed on to requestLicense.
        ILicenseListener localILicenseListener = ILicenseListener.Stub.asInterface(paramParcel1.readStrongBinder());
        requestLicense(str1, str2, bool, localILicenseListener);
        paramParcel2.writeNoException();
        return true;
      case 2:
      }
      paramParcel1.enforceInterface("com.honeywell.licenseservice.ILicenseManager");
      // Same conversion as for requestLicense, so a missing listener arrives as null.
      ILicenseListListener localILicenseListListener = ILicenseListListener.Stub.asInterface(paramParcel1.readStrongBinder());
      registerListListener(localILicenseListListener);
      paramParcel2.writeNoException();
      return true;
    }

    private static class Proxy
      implements ILicenseManager
    {
      private IBinder remote;

      Proxy(IBinder paramIBinder)
      {
        this.remote = paramIBinder;
      }

      @Override
      public IBinder asBinder()
      {
        return this.remote;
      }

      @Override
      public void registerListListener(ILicenseListListener paramILicenseListListener)
        throws RemoteException
      {
        Parcel localParcel1 = Parcel.obtain();
        Parcel localParcel2 = Parcel.obtain();
        try
        {
          localParcel1.writeInterfaceToken("com.honeywell.licenseservice.ILicenseManager");
          // A null listener is sent as a null binder, which the receiving Stub turns back into
          // null.
          IBinder localIBinder = paramILicenseListListener != null ? paramILicenseListListener.asBinder() : null;
          localParcel1.writeStrongBinder(localIBinder);
          this.remote.transact(2, localParcel1, localParcel2, 0);
          localParcel2.readException();
        }
        finally
        {
          localParcel2.recycle();
          localParcel1.recycle();
        }
      }

      @Override
      public void requestLicense(String paramString1, String paramString2, boolean paramBoolean, ILicenseListener paramILicenseListener)
        throws RemoteException
      {
        Parcel localParcel1 = Parcel.obtain();
        Parcel localParcel2 = Parcel.obtain();
        try
        {
          localParcel1.writeInterfaceToken("com.honeywell.licenseservice.ILicenseManager");
          localParcel1.writeString(paramString1);
          localParcel1.writeString(paramString2);
          // Encoded as 1 or 0 to match the int read in onTransact.
          localParcel1.writeInt(paramBoolean ? 1 : 0);
          IBinder localIBinder = paramILicenseListener != null ? paramILicenseListener.asBinder() : null;
          localParcel1.writeStrongBinder(localIBinder);
          // Code 1 here and code 2 in registerListListener must match the cases in onTransact, and
          // the arguments must be written in the order those cases read them.
          this.remote.transact(1, localParcel1, localParcel2, 0);
          localParcel2.readException();
        }
        finally
        {
          // Recycled even if transact or readException throws.
          localParcel2.recycle();
          localParcel1.recycle();
        }
      }
    }
  }
}
