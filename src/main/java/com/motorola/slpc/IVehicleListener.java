package com.motorola.slpc;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Binder callback for vehicle start and end events. Both calls are one-way, so the caller does not
 * wait for the listener and gets no reply.
 */
public interface IVehicleListener extends IInterface
{
  public abstract void onEndVehicle()
    throws RemoteException;

  public abstract void onStartVehicle()
    throws RemoteException;

  public static abstract class Stub extends Binder
    implements IVehicleListener
  {
    private static final String DESCRIPTOR = "com.motorola.slpc.IVehicleListener";
    /**
     * These codes must match the ones Proxy passes to transact: 1 is start and 2 is end.
     */
    static final int TRANSACTION_onEndVehicle = 2;
    static final int TRANSACTION_onStartVehicle = 1;

    public Stub()
    {
      attachInterface(this, "com.motorola.slpc.IVehicleListener");
    }

    /**
     * A null binder gives null. A binder in the same process is returned as is; any other is
     * wrapped in a Proxy.
     */
    public static IVehicleListener asInterface(IBinder obj)
    {
      if (obj == null)
        return null;
      IInterface iin = obj.queryLocalInterface("com.motorola.slpc.IVehicleListener");
      if ((iin != null) && ((iin instanceof IVehicleListener)))
        return (IVehicleListener)iin;
      return new Proxy(obj);
    }

    public IBinder asBinder()
    {
      return this;
    }

    public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
      throws RemoteException
    {
      switch (code)
      {
      default:
        return super.onTransact(code, data, reply, flags);
      // INTERFACE_TRANSACTION: reply with the descriptor
      case 1598968902:
        reply.writeString("com.motorola.slpc.IVehicleListener");
        return true;
      case 1:
        // This rejects a parcel whose interface token differs from the one Proxy writes.
        data.enforceInterface("com.motorola.slpc.IVehicleListener");
        onStartVehicle();
        return true;
      // Code 2 leaves the switch and runs the onEndVehicle dispatch below.
      case 2:
      }
      data.enforceInterface("com.motorola.slpc.IVehicleListener");
      onEndVehicle();
      return true;
    }

    private static class Proxy
      implements IVehicleListener
    {
      private IBinder mRemote;

      Proxy(IBinder remote)
      {
        this.mRemote = remote;
      }

      public IBinder asBinder()
      {
        return this.mRemote;
      }

      public String getInterfaceDescriptor()
      {
        return "com.motorola.slpc.IVehicleListener";
      }

      public void onEndVehicle()
        throws RemoteException
      {
        Parcel data = Parcel.obtain();
        try
        {
          data.writeInterfaceToken("com.motorola.slpc.IVehicleListener");
          // Flag 1 is FLAG_ONEWAY, so transact returns without waiting for the remote and the
          // reply parcel is null.
          this.mRemote.transact(2, data, null, 1);
          return;
        }
        finally
        {
          data.recycle();
        }
      }

      public void onStartVehicle()
        throws RemoteException
      {
        Parcel data = Parcel.obtain();
        try
        {
          data.writeInterfaceToken("com.motorola.slpc.IVehicleListener");
          this.mRemote.transact(1, data, null, 1);
          return;
        }
        finally
        {
          data.recycle();
        }
      }
    }
  }
}
