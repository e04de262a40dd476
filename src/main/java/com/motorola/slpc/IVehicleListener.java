/*
 * Binder contract that tells another process when a vehicle session starts and ends. The caller
 * gets an IVehicleListener from asInterface, which hands back the local object when it lives in
 * the same process and otherwise wraps the binder in a Proxy. Each Proxy method writes only the
 * interface token and sends a one-way transaction carrying the method's code. On the receiving
 * side, Stub.onTransact checks the token and calls the matching abstract callback.
 */
package com.motorola.slpc;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IVehicleListener extends IInterface
{
  public abstract void onEndVehicle()
    throws RemoteException;

  public abstract void onStartVehicle()
    throws RemoteException;

  public static abstract class Stub extends Binder
    implements IVehicleListener
  {
    /**
     * Written into every request by the proxy and checked by the stub, so both sides must use this
     * exact string.
     */
    private static final String DESCRIPTOR = "com.motorola.slpc.IVehicleListener";
    static final int TRANSACTION_onEndVehicle = 2;
    static final int TRANSACTION_onStartVehicle = 1;

    public Stub()
    {
      attachInterface(this, DESCRIPTOR);
    }

    public static IVehicleListener asInterface(IBinder obj)
    {
      if (obj == null)
        return null;
      IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
      // The instanceof check guards against a local object registered under the same descriptor
      // but of another type; in that case the call still goes through a Proxy.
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
      // Answers the framework's descriptor query with the token this interface uses.
      case INTERFACE_TRANSACTION:
        reply.writeString(DESCRIPTOR);
        return true;
      case TRANSACTION_onStartVehicle:
        // Throws if the caller wrote a different interface token, so a mismatched client never
        // reaches the callback.
        data.enforceInterface(DESCRIPTOR);
        onStartVehicle();
        // No reply is written because the proxy sends both calls one-way with a null reply parcel.
        return true;
      // Code 2 leaves the switch with no statements of its own and is handled by the lines after
      // it.
      case TRANSACTION_onEndVehicle:
      }
      data.enforceInterface(DESCRIPTOR);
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
        return DESCRIPTOR;
      }

      public void onEndVehicle()
        throws RemoteException
      {
        Parcel data = Parcel.obtain();
        try
        {
          data.writeInterfaceToken(DESCRIPTOR);
          // FLAG_ONEWAY: transact returns without waiting for the remote and the
          // reply parcel is null.
          this.mRemote.transact(TRANSACTION_onEndVehicle, data, null, FLAG_ONEWAY);
        }
        finally
        {
          // Recycling in finally returns the parcel to the pool even when transact throws.
          data.recycle();
        }
      }

      public void onStartVehicle()
        throws RemoteException
      {
        Parcel data = Parcel.obtain();
        try
        {
          data.writeInterfaceToken(DESCRIPTOR);
          this.mRemote.transact(TRANSACTION_onStartVehicle, data, null, FLAG_ONEWAY);
        }
        finally
        {
          data.recycle();
        }
      }
    }
  }
}
