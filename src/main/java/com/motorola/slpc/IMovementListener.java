/*
 * Carries movement start and end notices between processes over Binder, with no arguments and no
 * reply. A caller holding an IBinder passes it to Stub.asInterface. It then calls the interface
 * methods, which go through Proxy as one-way transactions. On the receiving side, Stub.onTransact
 * decodes the transaction code and calls the matching method of a Stub subclass. The transaction
 * codes and the descriptor must stay the same on both sides.
 */
package com.motorola.slpc;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Binder callback for movement start and end events. Both calls are one-way.
 */
public interface IMovementListener extends IInterface
{
  public abstract void onStartMovement()
    throws RemoteException;

  public abstract void onEndMovement()
    throws RemoteException;

  /**
   * Receiving side: a subclass implements both callbacks, and onTransact routes incoming
   * transactions to them.
   */
  public static abstract class Stub extends Binder
    implements IMovementListener
  {
    private static final String DESCRIPTOR = "com.motorola.slpc.IMovementListener";
    /**
     * Proxy sends these codes and onTransact switches on them, so both ends must agree on each
     * value.
     */
    static final int TRANSACTION_onStartMovement = 1;
    static final int TRANSACTION_onEndMovement = 2;

    public Stub()
    {
      // Registers this object under DESCRIPTOR so that queryLocalInterface in asInterface finds it
      // when caller and receiver share a process.
      attachInterface(this, DESCRIPTOR);
    }

    /**
     * A null binder gives null. A binder in the same process is returned as is; any other is
     * wrapped in a Proxy.
     */
    public static IMovementListener asInterface(IBinder obj)
    {
      if (obj == null)
        return null;
      IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
      if ((iin != null) && ((iin instanceof IMovementListener)))
        return (IMovementListener)iin;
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
      // Answers the framework's descriptor query; the other cases handle this interface's own
      // calls.
      case INTERFACE_TRANSACTION:
        reply.writeString(DESCRIPTOR);
        return true;
      case TRANSACTION_onStartMovement:
        // Checks the token written by the Proxy's writeInterfaceToken; a parcel from a different
        // interface is rejected before any callback runs.
        data.enforceInterface(DESCRIPTOR);
        onStartMovement();
        return true;
      case TRANSACTION_onEndMovement:
        data.enforceInterface(DESCRIPTOR);
        onEndMovement();
        return true;
      default:
        // Codes this interface does not know fall back to Binder's default handling.
        return super.onTransact(code, data, reply, flags);
      }
    }

    /**
     * Calling side: turns each method call into a transaction on the remote binder.
     */
    private static class Proxy
      implements IMovementListener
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

      public void onStartMovement()
        throws RemoteException
      {
        Parcel data = Parcel.obtain();
        try
        {
          data.writeInterfaceToken(DESCRIPTOR);
          // FLAG_ONEWAY: no reply parcel, transact does not wait for the remote.
          this.mRemote.transact(TRANSACTION_onStartMovement, data, null, FLAG_ONEWAY);
        }
        finally
        {
          // Recycling in finally returns the parcel to the pool even when transact throws.
          data.recycle();
        }
      }

      public void onEndMovement()
        throws RemoteException
      {
        Parcel data = Parcel.obtain();
        try
        {
          data.writeInterfaceToken(DESCRIPTOR);
          // FLAG_ONEWAY: no reply parcel, transact does not wait for the remote.
          this.mRemote.transact(TRANSACTION_onEndMovement, data, null, FLAG_ONEWAY);
        }
        finally
        {
          data.recycle();
        }
      }
    }
  }
}
