/*
 * Declares the lcd_effect calls, each of which takes at most two ints and returns one int.
 * Proxy.call packs the arguments after the interface token, sends the transaction synchronously
 * and reads back any exception and then the result. Stub.onTransact range-checks the code,
 * verifies the token once and dispatches through a switch. Finally it writes no-exception followed
 * by the result. The transaction codes run from 1 to 19 and must stay the same on both sides.
 */
package zui.hardware.display;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Binder interface of the "lcd_effect" service. Each call takes up to two ints and returns an int:
 * RESULT_OK, a negative LcdEffectManager.RESULT_ERROR_* code, or the value read.
 */
public interface ILcdEffectManager extends IInterface
{
  public abstract int setSaturationMode(int mode) throws RemoteException;
  public abstract int getSaturationMode() throws RemoteException;
  public abstract int setTemperatureMode(int mode) throws RemoteException;
  public abstract int getTemperatureMode() throws RemoteException;
  public abstract int setCareEyesStatus(int status) throws RemoteException;
  public abstract int getCareEyesStatus() throws RemoteException;
  public abstract int setCabcStatus(int custom) throws RemoteException;
  public abstract int getCabcStatus() throws RemoteException;
  public abstract int setCabcStatusInternal(int internal) throws RemoteException;
  public abstract int getCabcStatusInternal() throws RemoteException;
  public abstract int setSunlightStatus(int status) throws RemoteException;
  public abstract int getSunlightStatus() throws RemoteException;
  public abstract int setAutoSunlightStatus(int auto) throws RemoteException;
  public abstract int getAutoSunlightStatus() throws RemoteException;
  public abstract int setImageEnhanceStatus(int status) throws RemoteException;
  public abstract int getImageEnhanceStatus() throws RemoteException;
  public abstract int queryPPModeNumber() throws RemoteException;
  /**
   * The only call with two arguments; ppMode is sent and read before flag.
   */
  public abstract int setDisplayPPMode(int ppMode, int flag) throws RemoteException;
  public abstract int getDisplayPPMode(int flag) throws RemoteException;

  public static abstract class Stub extends Binder
    implements ILcdEffectManager
  {
    private static final String DESCRIPTOR = "zui.hardware.display.ILcdEffectManager";
    // Transaction codes follow the declaration order above, from 1.
    static final int TRANSACTION_setSaturationMode = 1;
    static final int TRANSACTION_getSaturationMode = 2;
    static final int TRANSACTION_setTemperatureMode = 3;
    static final int TRANSACTION_getTemperatureMode = 4;
    static final int TRANSACTION_setCareEyesStatus = 5;
    static final int TRANSACTION_getCareEyesStatus = 6;
    static final int TRANSACTION_setCabcStatus = 7;
    static final int TRANSACTION_getCabcStatus = 8;
    static final int TRANSACTION_setCabcStatusInternal = 9;
    static final int TRANSACTION_getCabcStatusInternal = 10;
    static final int TRANSACTION_setSunlightStatus = 11;
    static final int TRANSACTION_getSunlightStatus = 12;
    static final int TRANSACTION_setAutoSunlightStatus = 13;
    static final int TRANSACTION_getAutoSunlightStatus = 14;
    static final int TRANSACTION_setImageEnhanceStatus = 15;
    static final int TRANSACTION_getImageEnhanceStatus = 16;
    static final int TRANSACTION_queryPPModeNumber = 17;
    static final int TRANSACTION_setDisplayPPMode = 18;
    /**
     * The highest code doubles as the upper bound of the range check in onTransact. A new call
     * must extend that bound, or its code falls through to Binder's default handling.
     */
    static final int TRANSACTION_getDisplayPPMode = 19;

    public Stub()
    {
      // Lets asInterface hand back this object directly to callers in the same process.
      attachInterface(this, DESCRIPTOR);
    }

    /**
     * Returns null for a null binder, this Stub itself when it lives in the same process, and a
     * new Proxy otherwise.
     */
    public static ILcdEffectManager asInterface(IBinder obj)
    {
      if (obj == null)
        return null;
      IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
      if ((iin != null) && ((iin instanceof ILcdEffectManager)))
        return (ILcdEffectManager)iin;
      return new Proxy(obj);
    }

    public IBinder asBinder()
    {
      return this;
    }

    public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
      throws RemoteException
    {
      // Handled before the range check because this framework code lies outside 1 to 19.
      if (code == INTERFACE_TRANSACTION)
      {
        reply.writeString(DESCRIPTOR);
        return true;
      }
      if (code < TRANSACTION_setSaturationMode || code > TRANSACTION_getDisplayPPMode)
        return super.onTransact(code, data, reply, flags);
      // Verified once for every code in range; a parcel with the wrong token is rejected before
      // any argument is read.
      data.enforceInterface(DESCRIPTOR);
      int result;
      switch (code)
      {
      case TRANSACTION_setSaturationMode: result = setSaturationMode(data.readInt()); break;
      case TRANSACTION_getSaturationMode: result = getSaturationMode(); break;
      case TRANSACTION_setTemperatureMode: result = setTemperatureMode(data.readInt()); break;
      case TRANSACTION_getTemperatureMode: result = getTemperatureMode(); break;
      case TRANSACTION_setCareEyesStatus: result = setCareEyesStatus(data.readInt()); break;
      case TRANSACTION_getCareEyesStatus: result = getCareEyesStatus(); break;
      case TRANSACTION_setCabcStatus: result = setCabcStatus(data.readInt()); break;
      case TRANSACTION_getCabcStatus: result = getCabcStatus(); break;
      case TRANSACTION_setCabcStatusInternal: result = setCabcStatusInternal(data.readInt()); break;
      case TRANSACTION_getCabcStatusInternal: result = getCabcStatusInternal(); break;
      case TRANSACTION_setSunlightStatus: result = setSunlightStatus(data.readInt()); break;
      case TRANSACTION_getSunlightStatus: result = getSunlightStatus(); break;
      case TRANSACTION_setAutoSunlightStatus: result = setAutoSunlightStatus(data.readInt()); break;
      case TRANSACTION_getAutoSunlightStatus: result = getAutoSunlightStatus(); break;
      case TRANSACTION_setImageEnhanceStatus: result = setImageEnhanceStatus(data.readInt()); break;
      case TRANSACTION_getImageEnhanceStatus: result = getImageEnhanceStatus(); break;
      case TRANSACTION_queryPPModeNumber: result = queryPPModeNumber(); break;
      // Java evaluates arguments left to right, so the first readInt is ppMode and the second is
      // flag, matching the order the Proxy writes them.
      case TRANSACTION_setDisplayPPMode: result = setDisplayPPMode(data.readInt(), data.readInt()); break;
      default: result = getDisplayPPMode(data.readInt()); break;
      }
      // The no-exception marker must come before the result, because the Proxy calls readException
      // before readInt.
      reply.writeNoException();
      reply.writeInt(result);
      return true;
    }

    private static class Proxy
      implements ILcdEffectManager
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

      // Sends the int arguments in order and reads back the int result.
      private int call(int code, int... args)
        throws RemoteException
      {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          data.writeInterfaceToken(DESCRIPTOR);
          for (int arg : args)
            data.writeInt(arg);
          this.mRemote.transact(code, data, reply, 0);
          // Rethrows an exception the service wrote into the reply; otherwise the next int is the
          // result.
          reply.readException();
          return reply.readInt();
        }
        finally
        {
          // Both parcels are recycled in finally, so they are returned even when transact or
          // readException throws.
          reply.recycle();
          data.recycle();
        }
      }

      public int setSaturationMode(int mode) throws RemoteException { return call(TRANSACTION_setSaturationMode, mode); }
      public int getSaturationMode() throws RemoteException { return call(TRANSACTION_getSaturationMode); }
      public int setTemperatureMode(int mode) throws RemoteException { return call(TRANSACTION_setTemperatureMode, mode); }
      public int getTemperatureMode() throws RemoteException { return call(TRANSACTION_getTemperatureMode); }
      public int setCareEyesStatus(int status) throws RemoteException { return call(TRANSACTION_setCareEyesStatus, status); }
      public int getCareEyesStatus() throws RemoteException { return call(TRANSACTION_getCareEyesStatus); }
      public int setCabcStatus(int custom) throws RemoteException { return call(TRANSACTION_setCabcStatus, custom); }
      public int getCabcStatus() throws RemoteException { return call(TRANSACTION_getCabcStatus); }
      public int setCabcStatusInternal(int internal) throws RemoteException { return call(TRANSACTION_setCabcStatusInternal, internal); }
      public int getCabcStatusInternal() throws RemoteException { return call(TRANSACTION_getCabcStatusInternal); }
      public int setSunlightStatus(int status) throws RemoteException { return call(TRANSACTION_setSunlightStatus, status); }
      public int getSunlightStatus() throws RemoteException { return call(TRANSACTION_getSunlightStatus); }
      public int setAutoSunlightStatus(int auto) throws RemoteException { return call(TRANSACTION_setAutoSunlightStatus, auto); }
      public int getAutoSunlightStatus() throws RemoteException { return call(TRANSACTION_getAutoSunlightStatus); }
      public int setImageEnhanceStatus(int status) throws RemoteException { return call(TRANSACTION_setImageEnhanceStatus, status); }
      public int getImageEnhanceStatus() throws RemoteException { return call(TRANSACTION_getImageEnhanceStatus); }
      public int queryPPModeNumber() throws RemoteException { return call(TRANSACTION_queryPPModeNumber); }
      public int setDisplayPPMode(int ppMode, int flag) throws RemoteException { return call(TRANSACTION_setDisplayPPMode, ppMode, flag); }
      public int getDisplayPPMode(int flag) throws RemoteException { return call(TRANSACTION_getDisplayPPMode, flag); }
    }
  }
}
