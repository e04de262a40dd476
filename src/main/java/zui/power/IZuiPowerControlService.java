/*
 * Binder interface for three one-way-in, void-result requests, each keyed by a package name.
 * Callers wrap a binder with Stub.asInterface and call the methods on the returned Proxy.
 * cpuBalanceControl sends the name plus a boolean encoded as an int. The other two methods share
 * sendPackage, because they differ only in transaction code. Stub.onTransact reads the arguments
 * in the order the Proxy wrote them, dispatches to the implementation, and replies with only a
 * no-exception header.
 */
package zui.power;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Binder interface of the "zui_power" service: CPU and GPU balancing and display boost requests,
 * each naming the package it is for.
 */
public interface IZuiPowerControlService extends IInterface
{
  public abstract void cpuBalanceControl(String packageName, boolean hw)
    throws RemoteException;

  public abstract void gpuBalanceControl(String packageName)
    throws RemoteException;

  public abstract void setEnableDisplayBoostForPackage(String packageName)
    throws RemoteException;

  public static abstract class Stub extends Binder
    implements IZuiPowerControlService
  {
    private static final String DESCRIPTOR = "zui.power.IZuiPowerControlService";
    /**
     * Transaction codes are shared by Proxy and onTransact, and each must select a branch that
     * reads exactly the fields the Proxy writes.
     */
    static final int TRANSACTION_cpuBalanceControl = 1;
    static final int TRANSACTION_gpuBalanceControl = 2;
    static final int TRANSACTION_setEnableDisplayBoostForPackage = 3;

    public Stub()
    {
      attachInterface(this, DESCRIPTOR);
    }

    public static IZuiPowerControlService asInterface(IBinder obj)
    {
      if (obj == null)
        return null;
      IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
      if ((iin != null) && ((iin instanceof IZuiPowerControlService)))
        return (IZuiPowerControlService)iin;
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
      case TRANSACTION_cpuBalanceControl:
        data.enforceInterface(DESCRIPTOR);
        // Java evaluates arguments left to right, so the string is read before the int, matching
        // the Proxy's write order.
        cpuBalanceControl(data.readString(), data.readInt() != 0);
        // Even void methods write this header, because the Proxy always calls readException on the
        // reply.
        reply.writeNoException();
        return true;
      case TRANSACTION_gpuBalanceControl:
        data.enforceInterface(DESCRIPTOR);
        gpuBalanceControl(data.readString());
        reply.writeNoException();
        return true;
      case TRANSACTION_setEnableDisplayBoostForPackage:
        data.enforceInterface(DESCRIPTOR);
        setEnableDisplayBoostForPackage(data.readString());
        reply.writeNoException();
        return true;
      default:
        return super.onTransact(code, data, reply, flags);
      }
    }

    private static class Proxy
      implements IZuiPowerControlService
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

      public void cpuBalanceControl(String packageName, boolean hw)
        throws RemoteException
      {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          data.writeInterfaceToken(DESCRIPTOR);
          data.writeString(packageName);
          // The boolean travels as 1 or 0; onTransact treats any nonzero value as true.
          data.writeInt(hw ? 1 : 0);
          this.mRemote.transact(TRANSACTION_cpuBalanceControl, data, reply, 0);
          reply.readException();
        }
        finally
        {
          reply.recycle();
          data.recycle();
        }
      }

      public void gpuBalanceControl(String packageName)
        throws RemoteException
      {
        // gpuBalanceControl and setEnableDisplayBoostForPackage have identical wire layouts, so
        // only the code passed to sendPackage tells them apart.
        sendPackage(TRANSACTION_gpuBalanceControl, packageName);
      }

      public void setEnableDisplayBoostForPackage(String packageName)
        throws RemoteException
      {
        sendPackage(TRANSACTION_setEnableDisplayBoostForPackage, packageName);
      }

      /**
       * Handles any transaction whose onTransact branch reads exactly one string after the
       * interface token; a code with more arguments cannot go through here.
       */
      private void sendPackage(int code, String packageName)
        throws RemoteException
      {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          data.writeInterfaceToken(DESCRIPTOR);
          data.writeString(packageName);
          this.mRemote.transact(code, data, reply, 0);
          // If the service threw, readException rethrows it to the caller here.
          reply.readException();
        }
        finally
        {
          reply.recycle();
          data.recycle();
        }
      }
    }
  }
}
