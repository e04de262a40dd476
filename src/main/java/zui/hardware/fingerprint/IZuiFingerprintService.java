/*
 * Binder plumbing for a single remote call. A caller wraps the service's IBinder with
 * Stub.asInterface and calls processCmd. The Proxy writes the descriptor token, the caller's token
 * binder, the command int, and a 0/1 presence flag followed by the Bundle. On the serving side,
 * Stub.onTransact reads the same fields in the same order, calls the implementation, and writes an
 * exception-free header followed by the int result. Within the same process, asInterface returns
 * the local Stub itself, so nothing is parceled.
 */
package zui.hardware.fingerprint;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * The vendor command entry of the host's fingerprint service: processCmd runs one
 * ZuiFingerprintManager.ZUK_CMD_* command with its Bundle (or null) and returns the command's result.
 */
public interface IZuiFingerprintService extends IInterface
{
  public abstract int processCmd(IBinder token, int cmd, Bundle data)
    throws RemoteException;

  public static abstract class Stub extends Binder
    implements IZuiFingerprintService
  {
    /**
     * Both sides must use this exact descriptor; enforceInterface rejects any parcel whose
     * interface token differs.
     */
    private static final String DESCRIPTOR = "zui.hardware.fingerprint.IZuiFingerprintService";
    /**
     * The Proxy and onTransact must agree on this code, so changing it breaks calls between builds
     * that differ.
     */
    static final int TRANSACTION_processCmd = 1;

    public Stub()
    {
      attachInterface(this, DESCRIPTOR);
    }

    public static IZuiFingerprintService asInterface(IBinder obj)
    {
      // A null binder yields null rather than a Proxy that would fail on its first call.
      if (obj == null)
        return null;
      // queryLocalInterface finds the object registered by attachInterface only when the binder
      // lives in this process; otherwise the result is null and a Proxy is built.
      IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
      if ((iin != null) && ((iin instanceof IZuiFingerprintService)))
        return (IZuiFingerprintService)iin;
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
      // Answers the framework's descriptor query so callers can check which interface the binder
      // implements.
      case INTERFACE_TRANSACTION:
        reply.writeString(DESCRIPTOR);
        return true;
      case TRANSACTION_processCmd:
        data.enforceInterface(DESCRIPTOR);
        IBinder token = data.readStrongBinder();
        int cmd = data.readInt();
        // Mirrors the Proxy's flag: 0 means the caller passed null, any other value means a Bundle
        // follows.
        Bundle bundle = (data.readInt() != 0) ? Bundle.CREATOR.createFromParcel(data) : null;
        int result = processCmd(token, cmd, bundle);
        // The header must precede the result, because the Proxy's readException consumes it before
        // readInt.
        reply.writeNoException();
        reply.writeInt(result);
        return true;
      default:
        // Unknown codes go to Binder's default handling.
        return super.onTransact(code, data, reply, flags);
      }
    }

    private static class Proxy
      implements IZuiFingerprintService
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

      public int processCmd(IBinder token, int cmd, Bundle bundle)
        throws RemoteException
      {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          data.writeInterfaceToken(DESCRIPTOR);
          data.writeStrongBinder(token);
          data.writeInt(cmd);
          if (bundle != null)
          {
            data.writeInt(1);
            bundle.writeToParcel(data, 0);
          }
          else
          {
            data.writeInt(0);
          }
          // Flags 0 make this a blocking call that waits for the reply parcel to be filled.
          this.mRemote.transact(TRANSACTION_processCmd, data, reply, 0);
          reply.readException();
          return reply.readInt();
        }
        finally
        {
          // Recycling in finally returns both parcels to the pool even when transact or
          // readException throws.
          reply.recycle();
          data.recycle();
        }
      }
    }
  }
}
