/*
 * Parcelable record of one state change, holding wall-clock and elapsed-realtime timestamps, the
 * old and new state, a confidence value and a past flag. writeToParcel and CREATOR must keep the
 * same field order: two longs, then four ints. The no-argument constructor stamps the current
 * times with both states 1 and confidence 100. Callers can copy one instance into another through
 * set or the copy constructor.
 */
package com.motorola.slpc;

import android.os.Parcel;
import android.os.Parcelable;
import android.os.SystemClock;

public class Transition
  implements Parcelable
{
  public static final Parcelable.Creator<Transition> CREATOR = new Parcelable.Creator<Transition>()
  {
    public Transition createFromParcel(Parcel in)
    {
      Transition t = new Transition();
      t.mUtcTime = in.readLong();
      t.mErTime = in.readLong();
      t.mOldState = in.readInt();
      t.mNewState = in.readInt();
      t.mConfidence = in.readInt();
      // The flag travels as an int, and any value other than 1 reads back as false.
      t.mPast = in.readInt() == 1;
      return t;
    }

    public Transition[] newArray(int size)
    {
      return new Transition[size];
    }
  };
  private int mConfidence;
  private long mErTime;
  private int mNewState;
  private int mOldState;
  private boolean mPast;
  private long mUtcTime;

  public Transition()
  {
    this.mUtcTime = System.currentTimeMillis();
    this.mErTime = SystemClock.elapsedRealtime();
    this.mOldState = 1;
    this.mNewState = 1;
    this.mConfidence = 100;
    this.mPast = false;
  }

  public Transition(long utcTime, long erTime, int oldState, int newState, int confidence, boolean past)
  {
    this.mUtcTime = utcTime;
    this.mErTime = erTime;
    this.mOldState = oldState;
    this.mNewState = newState;
    this.mConfidence = confidence;
    this.mPast = past;
  }

  public Transition(Transition t)
  {
    set(t);
  }

  public int describeContents()
  {
    return 0;
  }

  /**
   * Uses elapsed realtime, so wall-clock changes do not affect it; created at 5000 ms and read at
   * 8000 ms, it returns 3000.
   */
  public long getElapsed()
  {
    return SystemClock.elapsedRealtime() - this.mErTime;
  }

  public int getNewState()
  {
    return this.mNewState;
  }

  public int getOldState()
  {
    return this.mOldState;
  }

  public long getTime()
  {
    return this.mUtcTime;
  }

  public int getConfidence()
  {
    return this.mConfidence;
  }

  public boolean isPast()
  {
    return this.mPast;
  }

  /**
   * Copies every field, so the two objects stay independent afterwards; the copy constructor
   * relies on this.
   */
  public void set(Transition t)
  {
    this.mUtcTime = t.mUtcTime;
    this.mErTime = t.mErTime;
    this.mOldState = t.mOldState;
    this.mNewState = t.mNewState;
    this.mConfidence = t.mConfidence;
    this.mPast = t.mPast;
  }

  public void setNewState(int newState)
  {
    this.mNewState = newState;
  }

  public void setPast(boolean past)
  {
    this.mPast = past;
  }

  public void writeToParcel(Parcel parcel, int flags)
  {
    parcel.writeLong(this.mUtcTime);
    parcel.writeLong(this.mErTime);
    parcel.writeInt(this.mOldState);
    parcel.writeInt(this.mNewState);
    parcel.writeInt(this.mConfidence);
    // Booleans go out as 1 or 0 to match the int read in createFromParcel.
    parcel.writeInt(this.mPast ? 1 : 0);
  }
}
