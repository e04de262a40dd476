/*
 * Declares the check-in service's binder calls together with the usual AIDL machinery for them.
 * Stub is the service side: it registers itself under DESCRIPTOR, and in onTransact it unpacks
 * each call's arguments from a Parcel, runs the matching method and writes the result back. Proxy
 * is the client side: each method writes the interface token and the arguments, makes a blocking
 * transact with the same code and reads the reply. asInterface chooses between them, so a caller
 * in the service's own process calls the Stub directly, with no parceling.
 */
package android.os;

/**
 * Binder interface of the check-in service: whether a process may log, the log level, and logging
 * a message as a check-in event.
 */
public interface ICheckinService extends IInterface
{
  public abstract boolean checkin()
    throws RemoteException;

  public abstract boolean canLog(String processTag)
    throws RemoteException;

  public abstract int getLogLevel()
    throws RemoteException;

  public abstract void setLogLevel(int level)
    throws RemoteException;

  public abstract int log(int level, String tag, String msg)
    throws RemoteException;

  public static abstract class Stub extends Binder
    implements ICheckinService
  {
    private static final String DESCRIPTOR = "android.os.ICheckinService";
    /**
     * Each code must match on both sides of the call: Proxy sends the same constant that Stub
     * dispatches on.
     */
    static final int TRANSACTION_checkin = 1;
    static final int TRANSACTION_canLog = 2;
    static final int TRANSACTION_getLogLevel = 3;
    static final int TRANSACTION_setLogLevel = 4;
    static final int TRANSACTION_log = 5;

    public Stub()
    {
      // Registering the descriptor lets queryLocalInterface return this object to callers in the
      // same process.
      attachInterface(this, DESCRIPTOR);
    }

    public static ICheckinService asInterface(IBinder obj)
    {
      // A null binder gives null, a local Stub is returned as itself, and any other binder is
      // wrapped in a Proxy.
      if (obj == null)
        return null;
      IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
      if ((iin != null) && ((iin instanceof ICheckinService)))
        return (ICheckinService)iin;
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
      // Answers the framework's descriptor query with the interface name.
      case INTERFACE_TRANSACTION:
        reply.writeString(DESCRIPTOR);
        return true;
      case TRANSACTION_checkin:
      {
        // Rejects a Parcel whose interface token, written by writeInterfaceToken on the proxy
        // side, does not name this interface.
        data.enforceInterface(DESCRIPTOR);
        boolean result = checkin();
        // The no-exception marker goes first so that the proxy's readException finds it before the
        // result.
        reply.writeNoException();
        // Booleans travel as an int, 1 for true and 0 for false; the proxy treats any non-zero
        // value as true.
        reply.writeInt(result ? 1 : 0);
        return true;
      }
      case TRANSACTION_canLog:
      {
        data.enforceInterface(DESCRIPTOR);
        boolean result = canLog(data.readString());
        reply.writeNoException();
        reply.writeInt(result ? 1 : 0);
        return true;
      }
      case TRANSACTION_getLogLevel:
      {
        data.enforceInterface(DESCRIPTOR);
        int result = getLogLevel();
        reply.writeNoException();
        reply.writeInt(result);
        return true;
      }
      case TRANSACTION_setLogLevel:
      {
        data.enforceInterface(DESCRIPTOR);
        setLogLevel(data.readInt());
        reply.writeNoException();
        return true;
      }
      case TRANSACTION_log:
      {
        data.enforceInterface(DESCRIPTOR);
        // Arguments are read in the order the proxy wrote them: level, tag, then message.
        int level = data.readInt();
        String tag = data.readString();
        String msg = data.readString();
        int result = log(level, tag, msg);
        reply.writeNoException();
        reply.writeInt(result);
        return true;
      }
      default:
        // Codes not listed here go to Binder's own handling.
        return super.onTransact(code, data, reply, flags);
      }
    }

    private static class Proxy
      implements ICheckinService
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

      public boolean checkin()
        throws RemoteException
      {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          data.writeInterfaceToken(DESCRIPTOR);
          // Flag 0 makes this a two-way call that blocks until the service replies.
          this.mRemote.transact(TRANSACTION_checkin, data, reply, 0);
          // Rethrows any exception the service wrote into the reply, before the result is read.
          reply.readException();
          return reply.readInt() != 0;
        }
        finally
        {
          // The finally block returns both parcels to the pool on every path, including an
          // exception from transact.
          reply.recycle();
          data.recycle();
        }
      }

      public boolean canLog(String processTag)
        throws RemoteException
      {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          data.writeInterfaceToken(DESCRIPTOR);
          data.writeString(processTag);
          this.mRemote.transact(TRANSACTION_canLog, data, reply, 0);
          reply.readException();
          return reply.readInt() != 0;
        }
        finally
        {
          reply.recycle();
          data.recycle();
        }
      }

      public int getLogLevel()
        throws RemoteException
      {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          data.writeInterfaceToken(DESCRIPTOR);
          this.mRemote.transact(TRANSACTION_getLogLevel, data, reply, 0);
          reply.readException();
          return reply.readInt();
        }
        finally
        {
          reply.recycle();
          data.recycle();
        }
      }

      public void setLogLevel(int level)
        throws RemoteException
      {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          data.writeInterfaceToken(DESCRIPTOR);
          data.writeInt(level);
          this.mRemote.transact(TRANSACTION_setLogLevel, data, reply, 0);
          reply.readException();
        }
        finally
        {
          reply.recycle();
          data.recycle();
        }
      }

      public int log(int level, String tag, String msg)
        throws RemoteException
      {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          data.writeInterfaceToken(DESCRIPTOR);
          data.writeInt(level);
          data.writeString(tag);
          data.writeString(msg);
          this.mRemote.transact(TRANSACTION_log, data, reply, 0);
          reply.readException();
          return reply.readInt();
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
