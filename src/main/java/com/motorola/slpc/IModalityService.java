/*
 * Binder plumbing for the modality service: the interface lists listener registrations and state
 * queries, Stub unpacks each transaction on the service side and Proxy packs it on the client
 * side. Each method has its own code, counted from FIRST_CALL_TRANSACTION in declaration order.
 * Both sides must write and read the same fields in the same order: the listener's binder first,
 * then its int filter and the start and end durations, or the three accumulated-movement ints.
 * Proxy methods build the request with obtain, send it with call, then read and recycle the reply;
 * Stub replies with writeNoException before any result.
 */
package com.motorola.slpc;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.RemoteException;

/**
 * Binder interface of the sensor-hub modality service that ModalityManager calls. Each add call
 * returns whether the service accepted the listener; the listeners are the binder callbacks of
 * this package. Every call is two-way: the caller waits for the reply, which carries the
 * service's exception or the result (a Transition as a non-null flag followed by its parcel).
 */
public interface IModalityService extends IInterface
{
  public abstract boolean addStatusListener(IStatusListener listener)
    throws RemoteException;

  public abstract void removeStatusListener(IStatusListener listener)
    throws RemoteException;

  public abstract int getStatus()
    throws RemoteException;

  /**
   * The int filter and the two durations pass to the service unchanged; the service decides what
   * they mean.
   */
  public abstract boolean addModalityListener(IModalityListener listener, int modalities, long startDuration, long endDuration)
    throws RemoteException;

  public abstract void removeModalityListener(IModalityListener listener, int modalities)
    throws RemoteException;

  public abstract Transition getModality()
    throws RemoteException;

  public abstract boolean addOrientationListener(IOrientationListener listener, int orientations, long startDuration, long endDuration)
    throws RemoteException;

  public abstract void removeOrientationListener(IOrientationListener listener, int orientations)
    throws RemoteException;

  public abstract Transition getOrientation()
    throws RemoteException;

  public abstract boolean addStowedListener(IStowedListener listener, int stowedStates, long startDuration, long endDuration)
    throws RemoteException;

  public abstract void removeStowedListener(IStowedListener listener, int stowedStates)
    throws RemoteException;

  public abstract Transition getStowed()
    throws RemoteException;

  public abstract boolean addMovementListener(IMovementListener listener, long startDuration, long endDuration)
    throws RemoteException;

  public abstract void removeMovementListener(IMovementListener listener)
    throws RemoteException;

  /**
   * Three ints are sent in this order, with no durations.
   */
  public abstract boolean addAccumulatedMovementListener(IAccumulatedMovementListener listener, int accumTime, int travelDist, int notifyHoldOff)
    throws RemoteException;

  public abstract void removeAccumulatedMovementListener(IAccumulatedMovementListener listener)
    throws RemoteException;

  /**
   * The listener picks which registration is queried; both accumulated getters send only its
   * binder.
   */
  public abstract int getAccumulatedTime(IAccumulatedMovementListener listener)
    throws RemoteException;

  public abstract int getAccumulatedDistance(IAccumulatedMovementListener listener)
    throws RemoteException;

  public abstract boolean addVehicleListener(IVehicleListener listener)
    throws RemoteException;

  public abstract void removeVehicleListener(IVehicleListener listener)
    throws RemoteException;

  public static abstract class Stub extends Binder
    implements IModalityService
  {
    private static final String DESCRIPTOR = "com.motorola.slpc.IModalityService";
    /**
     * Codes must stay in step with the peer on the other side. Inserting a method shifts every
     * code after it, and a peer still using the previous numbering would then run the wrong
     * method.
     */
    static final int TRANSACTION_addStatusListener = FIRST_CALL_TRANSACTION;
    static final int TRANSACTION_removeStatusListener = FIRST_CALL_TRANSACTION + 1;
    static final int TRANSACTION_getStatus = FIRST_CALL_TRANSACTION + 2;
    static final int TRANSACTION_addModalityListener = FIRST_CALL_TRANSACTION + 3;
    static final int TRANSACTION_removeModalityListener = FIRST_CALL_TRANSACTION + 4;
    static final int TRANSACTION_getModality = FIRST_CALL_TRANSACTION + 5;
    static final int TRANSACTION_addOrientationListener = FIRST_CALL_TRANSACTION + 6;
    static final int TRANSACTION_removeOrientationListener = FIRST_CALL_TRANSACTION + 7;
    static final int TRANSACTION_getOrientation = FIRST_CALL_TRANSACTION + 8;
    static final int TRANSACTION_addStowedListener = FIRST_CALL_TRANSACTION + 9;
    static final int TRANSACTION_removeStowedListener = FIRST_CALL_TRANSACTION + 10;
    static final int TRANSACTION_getStowed = FIRST_CALL_TRANSACTION + 11;
    static final int TRANSACTION_addMovementListener = FIRST_CALL_TRANSACTION + 12;
    static final int TRANSACTION_removeMovementListener = FIRST_CALL_TRANSACTION + 13;
    static final int TRANSACTION_addAccumulatedMovementListener = FIRST_CALL_TRANSACTION + 14;
    static final int TRANSACTION_removeAccumulatedMovementListener = FIRST_CALL_TRANSACTION + 15;
    static final int TRANSACTION_getAccumulatedTime = FIRST_CALL_TRANSACTION + 16;
    static final int TRANSACTION_getAccumulatedDistance = FIRST_CALL_TRANSACTION + 17;
    static final int TRANSACTION_addVehicleListener = FIRST_CALL_TRANSACTION + 18;
    /**
     * The last code is FIRST_CALL_TRANSACTION + 19; higher codes fall to Binder's default in
     * onTransact.
     */
    static final int TRANSACTION_removeVehicleListener = FIRST_CALL_TRANSACTION + 19;

    public Stub()
    {
      // Registers this object so that asInterface returns it directly to callers in the same
      // process.
      attachInterface(this, DESCRIPTOR);
    }

    /**
     * A null binder gives null. A binder in the same process is returned as is; any other is
     * wrapped in a Proxy.
     */
    public static IModalityService asInterface(IBinder obj)
    {
      if (obj == null)
        return null;
      IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
      if ((iin != null) && ((iin instanceof IModalityService)))
        return (IModalityService)iin;
      return new Proxy(obj);
    }

    public IBinder asBinder()
    {
      return this;
    }

    /** A Transition result travels as a non-null flag followed by its parcel. */
    private static void writeTransition(Parcel reply, Transition ret)
    {
      // Writes flag 1 and then the parcel, or a lone 0 for null; the Proxy getters read the flag
      // first and decide from it whether to read a Transition.
      if (ret != null)
      {
        reply.writeInt(1);
        // PARCELABLE_WRITE_RETURN_VALUE tells writeToParcel that it is writing a return value.
        ret.writeToParcel(reply, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
      }
      else
        reply.writeInt(0);
    }

    /**
     * Each call reads its arguments in the order Proxy writes them, and replies with no exception
     * followed by its result.
     */
    public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
      throws RemoteException
    {
      switch (code)
      {
      case INTERFACE_TRANSACTION:
        // Answers the standard interface query with this service's descriptor.
        reply.writeString(DESCRIPTOR);
        return true;
      case TRANSACTION_addStatusListener:
      {
        // Rejects a parcel whose token is not this descriptor before any argument is read.
        data.enforceInterface(DESCRIPTOR);
        // A null binder arrives as a null listener, since asInterface returns null for it; the
        // boolean result goes back as 1 or 0.
        boolean ret = addStatusListener(IStatusListener.Stub.asInterface(data.readStrongBinder()));
        // writeNoException comes before the result because Proxy.call reads the exception header
        // first, and getting the order wrong would shift the result.
        reply.writeNoException();
        reply.writeInt(ret ? 1 : 0);
        return true;
      }
      case TRANSACTION_removeStatusListener:
      {
        data.enforceInterface(DESCRIPTOR);
        removeStatusListener(IStatusListener.Stub.asInterface(data.readStrongBinder()));
        reply.writeNoException();
        return true;
      }
      case TRANSACTION_getStatus:
      {
        data.enforceInterface(DESCRIPTOR);
        // Takes no arguments besides the token; the int result follows the header unchanged.
        int ret = getStatus();
        reply.writeNoException();
        reply.writeInt(ret);
        return true;
      }
      case TRANSACTION_addModalityListener:
      {
        data.enforceInterface(DESCRIPTOR);
        IModalityListener listener = IModalityListener.Stub.asInterface(data.readStrongBinder());
        // Reads in the order that Proxy.addModalityListener writes: the binder, an int, then two
        // longs.
        int modalities = data.readInt();
        long startDuration = data.readLong();
        long endDuration = data.readLong();
        boolean ret = addModalityListener(listener, modalities, startDuration, endDuration);
        reply.writeNoException();
        reply.writeInt(ret ? 1 : 0);
        return true;
      }
      case TRANSACTION_removeModalityListener:
      {
        data.enforceInterface(DESCRIPTOR);
        IModalityListener listener = IModalityListener.Stub.asInterface(data.readStrongBinder());
        // The int follows the binder, as Proxy.removeModalityListener writes it.
        int modalities = data.readInt();
        removeModalityListener(listener, modalities);
        reply.writeNoException();
        return true;
      }
      case TRANSACTION_getModality:
      {
        data.enforceInterface(DESCRIPTOR);
        Transition ret = getModality();
        reply.writeNoException();
        // A null result is sent as a lone 0 flag, which Proxy turns back into null.
        writeTransition(reply, ret);
        return true;
      }
      case TRANSACTION_addOrientationListener:
      {
        data.enforceInterface(DESCRIPTOR);
        IOrientationListener listener = IOrientationListener.Stub.asInterface(data.readStrongBinder());
        // Same layout as the modality case: an int filter, then the start and end durations.
        int orientations = data.readInt();
        long startDuration = data.readLong();
        long endDuration = data.readLong();
        boolean ret = addOrientationListener(listener, orientations, startDuration, endDuration);
        reply.writeNoException();
        reply.writeInt(ret ? 1 : 0);
        return true;
      }
      case TRANSACTION_removeOrientationListener:
      {
        data.enforceInterface(DESCRIPTOR);
        IOrientationListener listener = IOrientationListener.Stub.asInterface(data.readStrongBinder());
        // Same layout as the modality removal: binder, then the int filter.
        int orientations = data.readInt();
        removeOrientationListener(listener, orientations);
        reply.writeNoException();
        return true;
      }
      case TRANSACTION_getOrientation:
      {
        data.enforceInterface(DESCRIPTOR);
        Transition ret = getOrientation();
        reply.writeNoException();
        writeTransition(reply, ret);
        return true;
      }
      case TRANSACTION_addStowedListener:
      {
        data.enforceInterface(DESCRIPTOR);
        // Stowed states use the same layout: binder, int, long, long.
        IStowedListener listener = IStowedListener.Stub.asInterface(data.readStrongBinder());
        int stowedStates = data.readInt();
        long startDuration = data.readLong();
        long endDuration = data.readLong();
        boolean ret = addStowedListener(listener, stowedStates, startDuration, endDuration);
        reply.writeNoException();
        reply.writeInt(ret ? 1 : 0);
        return true;
      }
      case TRANSACTION_removeStowedListener:
      {
        data.enforceInterface(DESCRIPTOR);
        IStowedListener listener = IStowedListener.Stub.asInterface(data.readStrongBinder());
        int stowedStates = data.readInt();
        removeStowedListener(listener, stowedStates);
        reply.writeNoException();
        return true;
      }
      case TRANSACTION_getStowed:
      {
        data.enforceInterface(DESCRIPTOR);
        // Same result encoding as getModality.
        Transition ret = getStowed();
        reply.writeNoException();
        writeTransition(reply, ret);
        return true;
      }
      case TRANSACTION_addMovementListener:
      {
        data.enforceInterface(DESCRIPTOR);
        IMovementListener listener = IMovementListener.Stub.asInterface(data.readStrongBinder());
        // Movement has no filter int, so the two longs follow the binder directly.
        long startDuration = data.readLong();
        long endDuration = data.readLong();
        boolean ret = addMovementListener(listener, startDuration, endDuration);
        reply.writeNoException();
        reply.writeInt(ret ? 1 : 0);
        return true;
      }
      case TRANSACTION_removeMovementListener:
      {
        data.enforceInterface(DESCRIPTOR);
        removeMovementListener(IMovementListener.Stub.asInterface(data.readStrongBinder()));
        reply.writeNoException();
        return true;
      }
      case TRANSACTION_addAccumulatedMovementListener:
      {
        data.enforceInterface(DESCRIPTOR);
        IAccumulatedMovementListener listener = IAccumulatedMovementListener.Stub.asInterface(data.readStrongBinder());
        // Three ints in the order accumTime, travelDist, notifyHoldOff, matching the Proxy.
        int accumTime = data.readInt();
        int travelDist = data.readInt();
        int notifyHoldOff = data.readInt();
        boolean ret = addAccumulatedMovementListener(listener, accumTime, travelDist, notifyHoldOff);
        reply.writeNoException();
        reply.writeInt(ret ? 1 : 0);
        return true;
      }
      case TRANSACTION_removeAccumulatedMovementListener:
      {
        data.enforceInterface(DESCRIPTOR);
        removeAccumulatedMovementListener(IAccumulatedMovementListener.Stub.asInterface(data.readStrongBinder()));
        reply.writeNoException();
        return true;
      }
      case TRANSACTION_getAccumulatedTime:
      {
        data.enforceInterface(DESCRIPTOR);
        // The listener binder is the only argument; the int result follows the no-exception
        // header.
        int ret = getAccumulatedTime(IAccumulatedMovementListener.Stub.asInterface(data.readStrongBinder()));
        reply.writeNoException();
        reply.writeInt(ret);
        return true;
      }
      case TRANSACTION_getAccumulatedDistance:
      {
        data.enforceInterface(DESCRIPTOR);
        // Same layout as getAccumulatedTime; only the code differs.
        int ret = getAccumulatedDistance(IAccumulatedMovementListener.Stub.asInterface(data.readStrongBinder()));
        reply.writeNoException();
        reply.writeInt(ret);
        return true;
      }
      case TRANSACTION_addVehicleListener:
      {
        data.enforceInterface(DESCRIPTOR);
        // Takes only the binder, like the status listener.
        boolean ret = addVehicleListener(IVehicleListener.Stub.asInterface(data.readStrongBinder()));
        reply.writeNoException();
        reply.writeInt(ret ? 1 : 0);
        return true;
      }
      case TRANSACTION_removeVehicleListener:
      {
        data.enforceInterface(DESCRIPTOR);
        // Removal sends only the binder; nothing follows the header in the reply.
        removeVehicleListener(IVehicleListener.Stub.asInterface(data.readStrongBinder()));
        reply.writeNoException();
        return true;
      }
      default:
        // Unknown codes, including any beyond the last defined one, go to Binder's default
        // handling.
        return super.onTransact(code, data, reply, flags);
      }
    }

    private static class Proxy
      implements IModalityService
    {
      /**
       * Remote side of every call; asBinder returns it so the proxy can be passed on again.
       */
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

      private static Parcel obtain()
      {
        // Every request starts with the token that the Stub's enforceInterface checks, so each
        // Proxy method begins its parcel here.
        Parcel data = Parcel.obtain();
        data.writeInterfaceToken(DESCRIPTOR);
        return data;
      }

      /**
       * A two-way call: transact waits for the remote, and an exception it wrote into the reply is
       * thrown here. The caller reads the result from the reply returned and recycles it.
       */
      private Parcel call(int code, Parcel data)
        throws RemoteException
      {
        // Owned by the caller after a successful return and by this method after a failure.
        Parcel reply = Parcel.obtain();
        try
        {
          // Flags 0 make the call two-way: transact waits until the service has written its reply.
          this.mRemote.transact(code, data, reply, 0);
          // Rethrows an exception the service wrote; otherwise the reply is left positioned at the
          // result.
          reply.readException();
          return reply;
        }
        catch (RemoteException | RuntimeException e)
        {
          // On failure the reply is recycled here, because the caller never receives it.
          reply.recycle();
          throw e;
        }
        finally
        {
          // The request parcel is recycled on every path, so callers must not use data after
          // passing it to call.
          data.recycle();
        }
      }

      public boolean addStatusListener(IStatusListener listener)
        throws RemoteException
      {
        Parcel data = obtain();
        // A null listener is sent as a null binder, which the Stub turns back into a null
        // listener.
        data.writeStrongBinder(listener != null ? listener.asBinder() : null);
        Parcel reply = call(TRANSACTION_addStatusListener, data);
        try
        {
          // A nonzero value means the service accepted the listener.
          return reply.readInt() != 0;
        }
        finally
        {
          reply.recycle();
        }
      }

      public void removeStatusListener(IStatusListener listener)
        throws RemoteException
      {
        Parcel data = obtain();
        data.writeStrongBinder(listener != null ? listener.asBinder() : null);
        // There is no result to read, so the reply is recycled at once; a service exception has
        // already been thrown by call.
        call(TRANSACTION_removeStatusListener, data).recycle();
      }

      public int getStatus()
        throws RemoteException
      {
        Parcel data = obtain();
        // Only the token is sent.
        Parcel reply = call(TRANSACTION_getStatus, data);
        try
        {
          return reply.readInt();
        }
        finally
        {
          reply.recycle();
        }
      }

      public boolean addModalityListener(IModalityListener listener, int modalities, long startDuration, long endDuration)
        throws RemoteException
      {
        Parcel data = obtain();
        // The binder, int and two longs are written in the order the Stub reads them; changing one
        // side alone misaligns every later field.
        data.writeStrongBinder(listener != null ? listener.asBinder() : null);
        data.writeInt(modalities);
        data.writeLong(startDuration);
        data.writeLong(endDuration);
        Parcel reply = call(TRANSACTION_addModalityListener, data);
        try
        {
          return reply.readInt() != 0;
        }
        finally
        {
          reply.recycle();
        }
      }

      public void removeModalityListener(IModalityListener listener, int modalities)
        throws RemoteException
      {
        Parcel data = obtain();
        data.writeStrongBinder(listener != null ? listener.asBinder() : null);
        data.writeInt(modalities);
        call(TRANSACTION_removeModalityListener, data).recycle();
      }

      public Transition getModality()
        throws RemoteException
      {
        Parcel data = obtain();
        Parcel reply = call(TRANSACTION_getModality, data);
        try
        {
          // Reads the flag written by writeTransition; 0 gives null and anything else reads a
          // Transition from the rest of the reply.
          return (reply.readInt() != 0) ? Transition.CREATOR.createFromParcel(reply) : null;
        }
        finally
        {
          reply.recycle();
        }
      }

      public boolean addOrientationListener(IOrientationListener listener, int orientations, long startDuration, long endDuration)
        throws RemoteException
      {
        Parcel data = obtain();
        // Same layout as addModalityListener: binder, int filter, start and end durations.
        data.writeStrongBinder(listener != null ? listener.asBinder() : null);
        data.writeInt(orientations);
        data.writeLong(startDuration);
        data.writeLong(endDuration);
        Parcel reply = call(TRANSACTION_addOrientationListener, data);
        try
        {
          return reply.readInt() != 0;
        }
        finally
        {
          reply.recycle();
        }
      }

      public void removeOrientationListener(IOrientationListener listener, int orientations)
        throws RemoteException
      {
        Parcel data = obtain();
        // Binder, then the orientation filter, as the Stub reads them.
        data.writeStrongBinder(listener != null ? listener.asBinder() : null);
        data.writeInt(orientations);
        call(TRANSACTION_removeOrientationListener, data).recycle();
      }

      public Transition getOrientation()
        throws RemoteException
      {
        Parcel data = obtain();
        Parcel reply = call(TRANSACTION_getOrientation, data);
        try
        {
          // Same flag-then-parcel decoding as getModality.
          return (reply.readInt() != 0) ? Transition.CREATOR.createFromParcel(reply) : null;
        }
        finally
        {
          reply.recycle();
        }
      }

      public boolean addStowedListener(IStowedListener listener, int stowedStates, long startDuration, long endDuration)
        throws RemoteException
      {
        Parcel data = obtain();
        // Same layout as the other filtered listeners.
        data.writeStrongBinder(listener != null ? listener.asBinder() : null);
        data.writeInt(stowedStates);
        data.writeLong(startDuration);
        data.writeLong(endDuration);
        Parcel reply = call(TRANSACTION_addStowedListener, data);
        try
        {
          return reply.readInt() != 0;
        }
        finally
        {
          reply.recycle();
        }
      }

      public void removeStowedListener(IStowedListener listener, int stowedStates)
        throws RemoteException
      {
        Parcel data = obtain();
        // Binder, then the stowed-state filter.
        data.writeStrongBinder(listener != null ? listener.asBinder() : null);
        data.writeInt(stowedStates);
        call(TRANSACTION_removeStowedListener, data).recycle();
      }

      public Transition getStowed()
        throws RemoteException
      {
        Parcel data = obtain();
        Parcel reply = call(TRANSACTION_getStowed, data);
        try
        {
          // Same flag-then-parcel decoding as getModality.
          return (reply.readInt() != 0) ? Transition.CREATOR.createFromParcel(reply) : null;
        }
        finally
        {
          reply.recycle();
        }
      }

      public boolean addMovementListener(IMovementListener listener, long startDuration, long endDuration)
        throws RemoteException
      {
        Parcel data = obtain();
        // No filter for movement: the durations follow the binder directly.
        data.writeStrongBinder(listener != null ? listener.asBinder() : null);
        data.writeLong(startDuration);
        data.writeLong(endDuration);
        Parcel reply = call(TRANSACTION_addMovementListener, data);
        try
        {
          return reply.readInt() != 0;
        }
        finally
        {
          reply.recycle();
        }
      }

      public void removeMovementListener(IMovementListener listener)
        throws RemoteException
      {
        Parcel data = obtain();
        // Only the binder is sent to identify the registration to drop.
        data.writeStrongBinder(listener != null ? listener.asBinder() : null);
        call(TRANSACTION_removeMovementListener, data).recycle();
      }

      public boolean addAccumulatedMovementListener(IAccumulatedMovementListener listener, int accumTime, int travelDist, int notifyHoldOff)
        throws RemoteException
      {
        Parcel data = obtain();
        // The three ints follow the binder in the order the Stub reads them.
        data.writeStrongBinder(listener != null ? listener.asBinder() : null);
        data.writeInt(accumTime);
        data.writeInt(travelDist);
        data.writeInt(notifyHoldOff);
        Parcel reply = call(TRANSACTION_addAccumulatedMovementListener, data);
        try
        {
          return reply.readInt() != 0;
        }
        finally
        {
          reply.recycle();
        }
      }

      public void removeAccumulatedMovementListener(IAccumulatedMovementListener listener)
        throws RemoteException
      {
        Parcel data = obtain();
        data.writeStrongBinder(listener != null ? listener.asBinder() : null);
        // Only the binder is sent; the reply carries no result.
        call(TRANSACTION_removeAccumulatedMovementListener, data).recycle();
      }

      public int getAccumulatedTime(IAccumulatedMovementListener listener)
        throws RemoteException
      {
        Parcel data = obtain();
        // The listener's binder is the only argument and identifies which accumulated registration
        // is queried.
        data.writeStrongBinder(listener != null ? listener.asBinder() : null);
        Parcel reply = call(TRANSACTION_getAccumulatedTime, data);
        try
        {
          return reply.readInt();
        }
        finally
        {
          reply.recycle();
        }
      }

      public int getAccumulatedDistance(IAccumulatedMovementListener listener)
        throws RemoteException
      {
        Parcel data = obtain();
        // Same request as getAccumulatedTime; only the transaction code differs.
        data.writeStrongBinder(listener != null ? listener.asBinder() : null);
        Parcel reply = call(TRANSACTION_getAccumulatedDistance, data);
        try
        {
          return reply.readInt();
        }
        finally
        {
          reply.recycle();
        }
      }

      public boolean addVehicleListener(IVehicleListener listener)
        throws RemoteException
      {
        Parcel data = obtain();
        // Only the binder is sent; the reply is 1 or 0.
        data.writeStrongBinder(listener != null ? listener.asBinder() : null);
        Parcel reply = call(TRANSACTION_addVehicleListener, data);
        try
        {
          return reply.readInt() != 0;
        }
        finally
        {
          reply.recycle();
        }
      }

      public void removeVehicleListener(IVehicleListener listener)
        throws RemoteException
      {
        Parcel data = obtain();
        // A null listener goes out as a null binder here too; what the service does with it is up
        // to the service.
        data.writeStrongBinder(listener != null ? listener.asBinder() : null);
        call(TRANSACTION_removeVehicleListener, data).recycle();
      }
    }
  }
}
