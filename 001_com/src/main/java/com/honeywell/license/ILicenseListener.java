/*
 * Defines a callback that receives an int and one License, which may be null, across a Binder
 * connection. Stub.asInterface returns the local object in-process and otherwise wraps the binder
 * in Proxy. Proxy marshals the int, a presence flag and the License fields and sends transaction
 * 1. Stub.onTransact unmarshals them in the same order and calls onLicense.
 */
package com.honeywell.license;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public abstract interface ILicenseListener extends IInterface
{
  public abstract void onLicense(int paramInt, License paramLicense)
    throws RemoteException;

  public static abstract class Stub extends Binder
    implements ILicenseListener
  {
    public Stub()
    {
      // Makes queryLocalInterface on this binder return this object, so asInterface uses it
      // directly in-process.
      attachInterface(this, "com.honeywell.licenseservice.ILicenseListener");
    }

    public static ILicenseListener asInterface(IBinder paramIBinder)
    {
      if (paramIBinder == null)
        return null;
      IInterface localIInterface = paramIBinder.queryLocalInterface("com.honeywell.licenseservice.ILicenseListener");
      if ((localIInterface != null) && ((localIInterface instanceof ILicenseListener)))
        return (ILicenseListener)localIInterface;
      return new Proxy(paramIBinder);
    }

    @Override
    public IBinder asBinder()
    {
      return this;
    }

    @Override
    public boolean onTransact(int paramInt1, Parcel paramParcel1, Parcel paramParcel2, int paramInt2)
      throws RemoteException
    {
      // Code 1 has no body and falls out of the switch into the reads below; code 1598968902 gets
      // the descriptor string back.
      switch (paramInt1)
      {
      default:
        return super.onTransact(paramInt1, paramParcel1, paramParcel2, paramInt2);
      case 1598968902:
        paramParcel2.writeString("com.honeywell.licenseservice.ILicenseListener");
        return true;
      case 1:
      }
      paramParcel1.enforceInterface("com.honeywell.licenseservice.ILicenseListener");
      int i = paramParcel1.readInt();
      // A leading int marks presence: 0 means the sender passed null, any other value means the
      // License fields follow.
      License localLicense = paramParcel1.readInt() != 0 ? License.CREATOR.createFromParcel(paramParcel1) : null;
      onLicense(i, localLicense);
      paramParcel2.writeNoException();
      return true;
    }

    private static class Proxy
      implements ILicenseListener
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
      public void onLicense(int paramInt, License paramLicense)
        throws RemoteException
      {
        Parcel localParcel1 = Parcel.obtain();
        Parcel localParcel2 = Parcel.obtain();
        try
        {
          localParcel1.writeInterfaceToken("com.honeywell.licenseservice.ILicenseListener");
          localParcel1.writeInt(paramInt);
          // Writes 1 and then the fields, or only 0 for null, matching the read in onTransact.
          if (paramLicense != null)
          {
            localParcel1.writeInt(1);
            paramLicense.writeToParcel(localParcel1, 0);
          }
          else
          {
            localParcel1.writeInt(0);
          }
          // Flag 0 waits for the reply, and readException rethrows a remote exception here.
          this.remote.transact(1, localParcel1, localParcel2, 0);
          localParcel2.readException();
        }
        finally
        {
          // Recycled in finally, so the parcels return to the pool on every path.
          localParcel2.recycle();
          localParcel1.recycle();
        }
      }
    }
  }
}
