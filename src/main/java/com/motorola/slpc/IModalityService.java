package com.motorola.slpc;

import android.os.IInterface;
import android.os.RemoteException;

/**
 * Binder interface of the sensor-hub modality service that ModalityManager calls. Each add call
 * returns whether the service accepted the listener; the listeners are the binder callbacks of
 * this package.
 */
public interface IModalityService extends IInterface
{
  public abstract boolean addStatusListener(IStatusListener listener)
    throws RemoteException;

  public abstract void removeStatusListener(IStatusListener listener)
    throws RemoteException;

  public abstract int getStatus()
    throws RemoteException;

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

  public abstract boolean addAccumulatedMovementListener(IAccumulatedMovementListener listener, int accumTime, int travelDist, int notifyHoldOff)
    throws RemoteException;

  public abstract void removeAccumulatedMovementListener(IAccumulatedMovementListener listener)
    throws RemoteException;

  public abstract int getAccumulatedTime(IAccumulatedMovementListener listener)
    throws RemoteException;

  public abstract int getAccumulatedDistance(IAccumulatedMovementListener listener)
    throws RemoteException;

  public abstract boolean addVehicleListener(IVehicleListener listener)
    throws RemoteException;

  public abstract void removeVehicleListener(IVehicleListener listener)
    throws RemoteException;
}
