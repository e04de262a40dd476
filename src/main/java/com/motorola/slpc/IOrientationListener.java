/*
 * Carries orientation transitions between processes over Binder as one-way calls. Proxy writes a
 * presence int, then the Transition's own parcel form when it is present. Stub.onTransact reads
 * them back in the same order and rebuilds the object through Transition.CREATOR. A null
 * Transition survives the trip as null.
 */
package com.motorola.slpc;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Binder callback for an orientation transition. The call is one-way; the Transition travels as a
 * non-null flag followed by its parcel.
 */
public interface IOrientationListener extends IInterface
{
  public abstract void onOrientationChange(Transition ot)
    throws RemoteException;

  public static abstract class Stub extends Binder
    implements IOrientationListener
  {
    private static final String DESCRIPTOR = "com.motorola.slpc.IOrientationListener";
    /**
     * Used by Proxy to send and by onTransact to match, so the value must be the same on both
     * ends.
     */
    static final int TRANSACTION_onOrientationChange = 1;

    public Stub()
    {
      attachInterface(this, DESCRIPTOR);
    }

    /**
     * A null binder gives null. A binder in the same process is returned as is; any other is
     * wrapped in a Proxy.
     */
    public static IOrientationListener asInterface(IBinder obj)
    {
      if (obj == null)
        return null;
      IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
      if ((iin != null) && ((iin instanceof IOrientationListener)))
        return (IOrientationListener)iin;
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
      case TRANSACTION_onOrientationChange:
        data.enforceInterface(DESCRIPTOR);
        // Reads the presence int first, then rebuilds the Transition only when it is non-zero.
        // This mirrors the Proxy's write order; reading in any other order would misparse the
        // parcel.
        onOrientationChange((data.readInt() != 0) ? Transition.CREATOR.createFromParcel(data) : null);
        return true;
      default:
        return super.onTransact(code, data, reply, flags);
      }
    }

    /**
     * Calling side: marshals the Transition and sends it without waiting for the receiver.
     */
    private static class Proxy
      implements IOrientationListener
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

      public void onOrientationChange(Transition ot)
        throws RemoteException
      {
        Parcel data = Parcel.obtain();
        try
        {
          data.writeInterfaceToken(DESCRIPTOR);
          // A null Transition is sent as a lone 0, so the receiver gets null rather than an empty
          // object.
          if (ot != null)
          {
            data.writeInt(1);
            // Flags 0 asks for the default parcel form of the Transition.
            ot.writeToParcel(data, 0);
          }
          else
            data.writeInt(0);
          // FLAG_ONEWAY: no reply parcel, transact does not wait for the remote.
          this.mRemote.transact(TRANSACTION_onOrientationChange, data, null, FLAG_ONEWAY);
        }
        finally
        {
          // Released in finally so the parcel is returned even if transact throws.
          data.recycle();
        }
      }
    }
  }
}
