/*
 * Carries a single int status from one process to another over Binder as a one-way call. Proxy
 * writes the int after the interface token. Stub.onTransact checks the token, reads the int back
 * and passes it to the receiver's onStatusChange. The meaning of the int is left entirely to the
 * two ends.
 */
package com.motorola.slpc;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Binder callback for a change in the modality engine status. The call is one-way.
 */
public interface IStatusListener extends IInterface
{
  public abstract void onStatusChange(int status)
    throws RemoteException;

  public static abstract class Stub extends Binder
    implements IStatusListener
  {
    private static final String DESCRIPTOR = "com.motorola.slpc.IStatusListener";
    /**
     * Proxy sends this code and onTransact matches it, so both ends must use the same value.
     */
    static final int TRANSACTION_onStatusChange = 1;

    public Stub()
    {
      // Lets asInterface return this object directly, skipping the Proxy, when the caller is in
      // the same process.
      attachInterface(this, DESCRIPTOR);
    }

    /**
     * A null binder gives null. A binder in the same process is returned as is; any other is
     * wrapped in a Proxy.
     */
    public static IStatusListener asInterface(IBinder obj)
    {
      if (obj == null)
        return null;
      IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
      if ((iin != null) && ((iin instanceof IStatusListener)))
        return (IStatusListener)iin;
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
      case INTERFACE_TRANSACTION:
        reply.writeString(DESCRIPTOR);
        return true;
      case TRANSACTION_onStatusChange:
        // Rejects a parcel whose leading token is not this interface's descriptor before reading
        // the status.
        data.enforceInterface(DESCRIPTOR);
        // Reads the one int the Proxy wrote after the token; any value, negative included, is
        // passed on unchanged.
        onStatusChange(data.readInt());
        return true;
      default:
        return super.onTransact(code, data, reply, flags);
      }
    }

    private static class Proxy
      implements IStatusListener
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

      public void onStatusChange(int status)
        throws RemoteException
      {
        Parcel data = Parcel.obtain();
        try
        {
          data.writeInterfaceToken(DESCRIPTOR);
          // The token and then the status, the order onTransact reads them in.
          data.writeInt(status);
          // FLAG_ONEWAY: no reply parcel, transact does not wait for the remote.
          this.mRemote.transact(TRANSACTION_onStatusChange, data, null, FLAG_ONEWAY);
        }
        finally
        {
          // Done in finally so the parcel goes back to the pool even on a RemoteException.
          data.recycle();
        }
      }
    }
  }
}
