/*
 * Defines a callback that receives an int and a list of License objects across a Binder
 * connection. On the receiving side, Stub.asInterface returns the local object when the binder
 * lives in this process and otherwise wraps it in Proxy. Proxy writes the interface token, the int
 * and the typed list into a parcel and sends transaction 1. Stub.onTransact reads them back in the
 * same order before calling onLicenseList.
 */
package com.honeywell.license;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import java.util.List;

public abstract interface ILicenseListListener extends IInterface
{
  public abstract void onLicenseList(int paramInt, List<License> paramList)
    throws RemoteException;

  public static abstract class Stub extends Binder
    implements ILicenseListListener
  {
    public Stub()
    {
      // Registering under the descriptor makes queryLocalInterface on this binder return the
      // object, letting asInterface skip the Proxy in-process.
      attachInterface(this, "com.honeywell.licenseservice.ILicenseListListener");
    }

    public static ILicenseListListener asInterface(IBinder paramIBinder)
    {
      if (paramIBinder == null)
        return null;
      IInterface localIInterface = paramIBinder.queryLocalInterface("com.honeywell.licenseservice.ILicenseListListener");
      if ((localIInterface != null) && ((localIInterface instanceof ILicenseListListener)))
        return (ILicenseListListener)localIInterface;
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
      // Code 1598968902 is answered with the descriptor string. Code 1 has no body, so it leaves
      // the switch and runs the unmarshalling below. Other codes go to Binder.
      switch (paramInt1)
      {
      default:
        return super.onTransact(paramInt1, paramParcel1, paramParcel2, paramInt2);
      case 1598968902:
        paramParcel2.writeString("com.honeywell.licenseservice.ILicenseListListener");
        return true;
      case 1:
      }
      // enforceInterface checks the token Proxy wrote first; the reads must then follow Proxy's
      // write order, the int and then the list.
      paramParcel1.enforceInterface("com.honeywell.licenseservice.ILicenseListListener");
      int i = paramParcel1.readInt();
      List<License> localList = paramParcel1.createTypedArrayList(License.CREATOR);
      onLicenseList(i, localList);
      paramParcel2.writeNoException();
      return true;
    }

    private static class Proxy
      implements ILicenseListListener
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
      public void onLicenseList(int paramInt, List<License> paramList)
        throws RemoteException
      {
        Parcel localParcel1 = Parcel.obtain();
        Parcel localParcel2 = Parcel.obtain();
        try
        {
          localParcel1.writeInterfaceToken("com.honeywell.licenseservice.ILicenseListListener");
          localParcel1.writeInt(paramInt);
          localParcel1.writeTypedList(paramList);
          // Flag 0 makes the call wait for the reply, and readException rethrows any exception the
          // remote side reported.
          this.remote.transact(1, localParcel1, localParcel2, 0);
          localParcel2.readException();
          return;
        }
        finally
        {
          // Both parcels are recycled even when transact throws.
          localParcel2.recycle();
          localParcel1.recycle();
        }
      }
    }
  }
}
