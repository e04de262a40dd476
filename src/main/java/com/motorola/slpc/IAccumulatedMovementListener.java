/*
 * Binder plumbing for a one-way notification with no arguments. A listener extends Stub, whose
 * onTransact turns transaction code 1 into a call to onAccumulatedMovement. A caller holding only
 * a remote binder goes through Proxy, which sends that code with just the interface token.
 * asInterface chooses between the two.
 */
package com.motorola.slpc;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Binder callback for an accumulated movement event. The call is one-way.
 */
public interface IAccumulatedMovementListener extends IInterface
{
  public abstract void onAccumulatedMovement()
    throws RemoteException;

  public static abstract class Stub extends Binder
    implements IAccumulatedMovementListener
  {
    /**
     * Proxy writes this as the token and enforceInterface checks it; it is also the answer to an
     * interface query, so both sides must use the same string.
     */
    private static final String DESCRIPTOR = "com.motorola.slpc.IAccumulatedMovementListener";
    /**
     * Must equal the code the sending side uses, or the call falls through to the default case.
     */
    static final int TRANSACTION_onAccumulatedMovement = 1;

    public Stub()
    {
      // Registers this object under the descriptor, which lets queryLocalInterface in asInterface
      // find it within the same process.
      attachInterface(this, DESCRIPTOR);
    }

    /**
     * A null binder gives null. A binder in the same process is returned as is; any other is
     * wrapped in a Proxy.
     */
    public static IAccumulatedMovementListener asInterface(IBinder obj)
    {
      if (obj == null)
        return null;
      IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
      if ((iin != null) && ((iin instanceof IAccumulatedMovementListener)))
        return (IAccumulatedMovementListener)iin;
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
      case TRANSACTION_onAccumulatedMovement:
        // Throws when the parcel's token is not this descriptor, before the method runs.
        data.enforceInterface(DESCRIPTOR);
        // Nothing is written to reply, which matches the one-way call that supplies none.
        onAccumulatedMovement();
        return true;
      default:
        // Unknown codes go to Binder's default handling.
        return super.onTransact(code, data, reply, flags);
      }
    }

    private static class Proxy
      implements IAccumulatedMovementListener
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

      public void onAccumulatedMovement()
        throws RemoteException
      {
        // A pooled parcel, recycled in finally even when transact throws.
        Parcel data = Parcel.obtain();
        try
        {
          data.writeInterfaceToken(DESCRIPTOR);
          // FLAG_ONEWAY: no reply parcel, transact does not wait for the remote.
          this.mRemote.transact(TRANSACTION_onAccumulatedMovement, data, null, FLAG_ONEWAY);
        }
        finally
        {
          data.recycle();
        }
      }
    }
  }
}
