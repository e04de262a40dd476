package com.motorola.kpi;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.os.SystemProperties;
import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.text.Normalizer;
import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Kpi6paTop {
  
  private static final String LOG_TAG = "KPI-6PA-TOP";

  public static final int KPI_LOG_LEVEL_0 =0; // no KPI logs
  public static final int KPI_LOG_LEVEL_1 =1;
  public static final int KPI_LOG_LEVEL_2 =2;
  public static final int KPI_LOG_LEVEL_3 =3;
  public static final int KPI_LOG_LEVEL_4 =4; //  all detailed logs

  private static final int NO_THREADS_INFO = 0;
  private static final int WITH_THREADS_INFO = 1;

  private int topInfo;
  private String tag;
  private static ArrayList<Kpi6paTop> listKpi6paTop = new ArrayList<Kpi6paTop>();
  private int numAppend;
  private boolean printed;
  private String intentName;

  private Kpi6paTop() {
  }

  private Kpi6paTop(String tag) {
    this.tag = tag;
  }

  protected void finalize() {
    if (topInfo != 0) {
      freeTopInfo();
    }
  }

  private native void newTopInfo(int withThreadsInfo);
  private native void clearTopInfo();
  private native void freeTopInfo();
  private native void readTopInfo(long elapsedRealtime);
  private native void printTopInfo();

  public synchronized void start(boolean readThreads, String intentName) {
    if (topInfo != 0) {
      if (!printed) {
        Log.i(LOG_TAG, "Kpi6paTop.start(" + tag + ") for " + intentName + " print backlog before restarting");
        print();
      }
      printed = false;
      clearTopInfo();
    } else {
      if (readThreads) {
        newTopInfo(WITH_THREADS_INFO);
      } else {
        newTopInfo(NO_THREADS_INFO);
      }
    }
    numAppend = 0;
    this.intentName = intentName;
    long before = SystemClock.uptimeMillis();
    readTopInfo(SystemClock.elapsedRealtime());
    long now = SystemClock.uptimeMillis();
    Log.i(LOG_TAG, before + " Kpi6paTop.start(" + tag + ") for " + intentName + " took " + (now - before) + " ms to parse /proc");
  }

  public synchronized void append() {
    if (printed) {
      printed = false;
    }
    numAppend++;
    long before = SystemClock.uptimeMillis();
    readTopInfo(SystemClock.elapsedRealtime());
    long now = SystemClock.uptimeMillis();
    Log.i(LOG_TAG, before + " Kpi6paTop.append(" + tag + ") #" + numAppend + " for " + intentName + " took " + (now - before) + " ms to parse /proc");
  }

  public synchronized void print() {
    if (printed) {
      Log.i(LOG_TAG, "Kpi6paTop.print(" + tag + ") for " + intentName + " already printed");
    } else {
      Log.i(LOG_TAG, "Kpi6paTop.print(" + tag + ") for " + intentName);
      printed = true;
      printTopInfo();
    }
  }

  public static Kpi6paTop make(String tag) {
    for (int i=0; i<listKpi6paTop.size(); i++) {
      if (listKpi6paTop.get(i).tag.compareTo(tag) == 0) {
        return listKpi6paTop.get(i);
      }
    }

    Kpi6paTop kpi6paTop = new Kpi6paTop(tag);
    listKpi6paTop.add(kpi6paTop);
    return kpi6paTop;
  }

  public static Kpi6paTop get(String tag) {
    for (int i=0; i<listKpi6paTop.size(); i++) {
      if (listKpi6paTop.get(i).tag.compareTo(tag) == 0) {
        return listKpi6paTop.get(i);
      }
    }
    return null;
  }

  public static boolean remove(String tag) {
    for (int i=0; i<listKpi6paTop.size(); i++) {
      if (listKpi6paTop.get(i).tag.compareTo(tag) == 0) {
        listKpi6paTop.remove(i);
        return true;
      }
    }
    return false;
  }



  //next is code for native KPI log
  public static synchronized native long kpi_native_log(String tag, long res_mon);

  public static synchronized native int kpi_native_get_debug_level();

  public static int DEBUG_6PA_KPI;
  private static boolean mLibKpiLoaded = false;
  private static long mResourceMon = 0;
  private static LaunchCheckinHandler mLaunchStats;

  static {
    int sys_prop_6pa_level = SystemProperties.getInt("debug.6pa.kpi", KPI_LOG_LEVEL_0);

    //load the kpi library when enabled; the level is then the higher of
    //the library's level and the system property
    try {
      if (sys_prop_6pa_level >= KPI_LOG_LEVEL_1) {
        System.loadLibrary("kpinativelog");
        mLibKpiLoaded = true;
      }
    } catch (UnsatisfiedLinkError e) {
      Log.i("Kpi6paTop", "Kpi Library not present:" + e);
    }

    if (mLibKpiLoaded) {
      DEBUG_6PA_KPI = Math.max(kpi_native_get_debug_level(), sys_prop_6pa_level);
    } else {
      DEBUG_6PA_KPI = sys_prop_6pa_level;
    }
  }

  private static final Pattern NULL_PATTERN = Pattern.compile("\u0000");

  /**
   * The name of the block device for the system partition.  This is used
   * for reading IO stats for that particular partition using the following
   * format: /sys/block/mmcblk0/<partition>/stat.  When this value is null,
   * it will be searched for in the /proc/mounts file.
   */
  private static String mSystemPartition = null;

  /**
   * Parses /proc/mounts to find the block device for the system partition, and
   * then crops out the last part of the path.
   *
   * @return The block device for the system partition such as "mmclk0p25".
   */
  private static String findSystemPartition() {
    String ret = null;
    BufferedReader br = null;
    try {
      // The read line for parsing.
      String line = null;

      br = new BufferedReader(new FileReader("/proc/mounts"));
      while((line = br.readLine()) != null && !(line.contains("system")));

      if( line != null ) {
        String systemPath = line.substring(0, line.indexOf(" "));
        File file = new File(systemPath);
        String absPath = file.getCanonicalPath();
        ret = absPath.substring(absPath.lastIndexOf("/")+1);
        // This is for debugging purposes.
        Log.i(TAG, "line:" + line + " systemPath:" + systemPath +
              " absPath:" + absPath + " ret:" + ret);
      }
    } catch (FileNotFoundException fnfe) {
      Log.e(TAG, "Unable to find system partition.");
      fnfe.printStackTrace();
    } catch (IOException ioe) {
      Log.e(TAG, "Unable to find system partition due to IO exception.");
      ioe.printStackTrace();
    } finally {
      try {
        // Attempt to close the buffered reader.
        if (br != null) br.close();
      } catch (IOException ioe) {
        Log.w(TAG, "Unable to close buffered reader after reading "
              + "/proc/mounts.");
      }
    }
    return ret;
  }

  /**
   * Watch the status of all mmc partions, as well as the system partition.
   *
   * @param system Specifies whether to track system partition's IO status.
   *
   * @return String of mmc partition sectors read and write counts.
   */
  public static String getMmcStats(boolean system) {
    String ret = "";
    BufferedReader br = null;
    try {
      // The name of the file to be read for IO stats.
      String fileName = null;

      if (mSystemPartition == null) mSystemPartition = findSystemPartition();

      if (system) {
        if (mSystemPartition == null) {
          Log.e(TAG, "Could not find system partition.");
          return ret;
        }
        fileName = "/sys/block/mmcblk0/" + mSystemPartition + "/stat";
      } else {
        fileName = "/sys/block/mmcblk0/stat";
      }

      // Create the buffered reader.
      br = new BufferedReader(new FileReader(fileName));

      // The read line.
      String data = null;

      // Read the file and reject lines containing null characters.
      if ( (data = br.readLine()) != null) {
        // Trim the whitespace from the string.
        data = data.trim();
        // Normalize and search for inivisible characters.
        data = Normalizer.normalize(data, Normalizer.Form.NFKC);
        Matcher m = NULL_PATTERN.matcher(data);
        if (!m.find()) {
          // String is fit to parse.
          String[] split = data.split("\\s+");
          if (split.length > INDEX_WRITE_SECTORS) {
            // Field is at least the right length.
            ret += split[INDEX_READ_SECTORS] + ", ";
            ret += split[INDEX_WRITE_SECTORS];
          } else {
            Log.e(TAG, "Invalid stat file format.");
          }
        } else {
          Log.e(TAG, "Tainted stats file.");
        }
      } else {
        Log.e(TAG, "Unable to read block stats.");
      }
    } catch (FileNotFoundException fnfe) {
      Log.e(TAG, "Unable to find mmc block stat files.");
      fnfe.printStackTrace();
    } catch (IOException ioe) {
      Log.e(TAG, "Unable to read mmc block stats due to IO exception.");
      ioe.printStackTrace();
    } catch (NumberFormatException nfe) {
      Log.e(TAG, "Unable to parse sector stats.");
      nfe.printStackTrace();
    } finally {
      try {
        // Attempt to close the buffered reader.
        if (br != null) br.close();
      } catch (IOException ioe) {
        Log.w(TAG, "Unable to close buffered reader after reading mmc "
              + "sectors.");
      }
    }
    return ret;
  }

  private static final String TAG ="Kpi6paTop";

  public static String Kpi6paZy1(ArrayList<String> args) {
    String class_name = null;
    if (DEBUG_6PA_KPI >= KPI_LOG_LEVEL_1) {
      int sz = args.size();
      for (int i = 0; i < sz; i++) {
        String arg = args.get(i);
        if (arg.contains("--nice-name=")) {
          try {
            class_name = arg.substring(12);
            break;
          } catch (IndexOutOfBoundsException e) {
            break;
          }
        }
      }
    }
    if (DEBUG_6PA_KPI >= KPI_LOG_LEVEL_1) {
      if(class_name == null)
        Log.i("KPI-6PA-ZY-1", SystemClock.uptimeMillis() + " call sZygoteWriter.flush() for unknown packageName");
      else
        Log.i("KPI-6PA-ZY-1", SystemClock.uptimeMillis() + " call sZygoteWriter.flush() for " + class_name);
    }
    return class_name;
  }

  public static void Kpi6paIORes(String tag, long startTime, String method) {
    if (DEBUG_6PA_KPI >= KPI_LOG_LEVEL_4) {
      String currentLog = " " + method + " IM:" + getMmcStats(false) + " IS:" + getMmcStats(true);
      Log.i(tag, (SystemClock.uptimeMillis() - startTime) + currentLog);
    }
  }

  /** Index of read sector count in the stats file. */
  private static final int INDEX_READ_SECTORS = 2;
  /** Index of write sector count in the stats file. */
  private static final int INDEX_WRITE_SECTORS = 6;

  /**
   * Set the context in which the LaunchCheckinHandler will be run.
   * A null context saves the current stats instead.
   *
   * @param context Context to be used in creation of LaunchCheckinHandler.
   */
  public static void setContext(Context context) {
    if (context != null) {
      mLaunchStats =new LaunchCheckinHandler(context);
    } else if (mLaunchStats != null) {
      mLaunchStats.saveStats(System.currentTimeMillis(), true);
    }
  }

  public enum Tag {
    AMS0,AMS1A,AMS1B,AMS2,AMS3,AMS4,AMS5,AMS6,AMS7,AMS8,AMS101,AMS101F,AMS102,AMS103,AT1,AT2,AT3,AT4,AT5,AT6,WMS1A,WMS1B,WMS2,WMS3,WMS4,WMS5,WMS6,WMS7,WMS8,ZY2,ZY3,ZY6
  }

  public static void log(Tag tag, Object ...parms) {
    if (DEBUG_6PA_KPI >= KPI_LOG_LEVEL_2) {

      //At level 2, window manager tags are skipped
      if (DEBUG_6PA_KPI == KPI_LOG_LEVEL_2) {
        if (tag.name().startsWith("WMS")) {
          return;
        }
      }

      //Calling native layer to get the data for this log
      if (mLibKpiLoaded) {
        synchronized (Kpi6paTop.class) {
          mResourceMon = kpi_native_log(tag.name(), mResourceMon);
        }
      }
    }

    switch (tag) {
      // activity manager
      case AMS0: {
        Intent intent = (Intent)parms[0];
        if (DEBUG_6PA_KPI >= KPI_LOG_LEVEL_4) {
          if (intent != null && intent.getComponent() != null) {
            Log.i("KPI-6PA", SystemClock.uptimeMillis() + " startActivityForResult " + intent.getComponent().getClassName());
          } else {
            Log.i("KPI-6PA", SystemClock.uptimeMillis() + " startActivityForResult " + intent);
          }
        }
        break;
      }

      case AMS1A: {
        Object intent = parms[0];
        if (DEBUG_6PA_KPI >= KPI_LOG_LEVEL_1) {
          long startTime = SystemClock.uptimeMillis();
          Log.i("KPI-6PA-AMS-1", startTime + " enter ActivityManagerService.startActivity(): " + intent);
          Kpi6paIORes("KPI-6PA-RES-1", startTime, "startActivity");
        }
        break;
      }
     
      case AMS1B: {
        Object intent = parms[0];
        if (DEBUG_6PA_KPI >= KPI_LOG_LEVEL_1) {
          Log.i("KPI-6PA-AMS-1", SystemClock.uptimeMillis() + " enter ActivityManagerService.startActivityIntentSender(): " + intent);
        }
        break;
      }

      case AMS2: {
        Object token = parms[0];
        if (DEBUG_6PA_KPI >= KPI_LOG_LEVEL_4) {
          Log.i("KPI-6PA-AMS-2", SystemClock.uptimeMillis() + " enter ApplicationThreadNative.schedulePauseActivity() :" + token);
        }
        break;
      }

      case AMS3: {
        Object token = parms[0];
        if (DEBUG_6PA_KPI >= KPI_LOG_LEVEL_4) {
          Log.i("KPI-6PA-AMS-3", SystemClock.uptimeMillis() + " enter ActivityManagerService.activityPaused() : " + token);
        }
        break;
      }

      case AMS4: {
        if (DEBUG_6PA_KPI >= KPI_LOG_LEVEL_4) {
          Log.i("KPI-6PA-AMS-4", SystemClock.uptimeMillis() + " enter ActivityManagerService.attachApplication()");
        }
        break;
      }

      case AMS5: {
        Object info = parms[0];
        if (DEBUG_6PA_KPI >= KPI_LOG_LEVEL_4) {
          Log.i("KPI-6PA-AMS-5", SystemClock.uptimeMillis() + " enter ApplicationThreadNative.scheduleLaunchActivity() :" + info);
        }
        break;
      }

      case AMS6: {
        Object info = parms[0];
        if (DEBUG_6PA_KPI >= KPI_LOG_LEVEL_1) {
          Log.i("KPI-6PA-AMS-6", SystemClock.uptimeMillis() + " enter ActivityThread.scheduleLaunchActivity() " + info);
        }
        break;
      }

      case AMS7: {
        String processName = (String) parms[0];
        long now = SystemClock.uptimeMillis();
        ComponentName comp = (ComponentName) parms[1];
        if (mLaunchStats != null) {
          mLaunchStats.newApp(comp, now);
        }
        if (DEBUG_6PA_KPI >= KPI_LOG_LEVEL_4) {
          Log.i("KPI-6PA-AMS-7", now + ", processName " + processName);
        }
        break;
      }

      case AMS8: {
        ComponentName comp = (ComponentName) parms[0];
        long now = (Long) parms[1];
        if (mLaunchStats != null) {
          mLaunchStats.displayed(comp, now);
        }
        if (DEBUG_6PA_KPI >= KPI_LOG_LEVEL_1) {
          Log.i("KPI-6PA-AMS-8", now + " windowsDrawn " + comp.getClassName());
          Kpi6paIORes("KPI-6PA-RES-2", now, "windowsDrawn");
        }
        break;
      }

      case AMS101: {
        ComponentName comp = (ComponentName) parms[0];
        if (mLaunchStats != null) {
          mLaunchStats.start(comp, SystemClock.uptimeMillis(), false);
        }
        break;
      }

      case AMS101F: {
        ComponentName comp = (ComponentName) parms[0];
        if (mLaunchStats != null && comp != null) {
          String reason = (String) parms[1];
          if (DEBUG_6PA_KPI >= KPI_LOG_LEVEL_4) {
            Log.i("KPI-6PA-AMS-101F", "Activity focused:" + comp.getClassName() + " reason:" + reason);
          }
          if (reason.contains("bringingFoundTaskToFront")) {
            mLaunchStats.start(comp, SystemClock.uptimeMillis(), true);
          }
        }
        break;
      }

      case AMS102: {
        String processName = (String) parms[0];
        if (mLaunchStats != null) {
          mLaunchStats.newProc(processName, SystemClock.uptimeMillis());
        }
        break;
      }

      case AMS103: {
        ComponentName comp = (ComponentName) parms[0];
        if (mLaunchStats != null) {
          mLaunchStats.suspend(comp, SystemClock.uptimeMillis());
        }
        break;
      }

      // activity thread
      case AT1: {
        Object token = parms[0];
        if (DEBUG_6PA_KPI >= KPI_LOG_LEVEL_1) {
          Log.i("KPI-6PA-AT-1", SystemClock.uptimeMillis() + " enter ActivityThread.schedulePauseActivity() : " + token);
        }
        break;
      }

      case AT2: {
        Object activityInfo = parms[0];
        if (DEBUG_6PA_KPI >= KPI_LOG_LEVEL_4) {
          Log.i("KPI-6PA-AT-2", SystemClock.uptimeMillis() + " enter ActivityThread.handlePauseActivity() : " + activityInfo);
        }
        break;
      }

      case AT3: {
        Object token = parms[0];
        if (DEBUG_6PA_KPI >= KPI_LOG_LEVEL_4) {
          Log.i("KPI-6PA-AT-3", SystemClock.uptimeMillis() + " enter ActivityManagerNative.activityResumed(): " + token);
        }
        break;
      }

      case AT4: {
        if (DEBUG_6PA_KPI >= KPI_LOG_LEVEL_4) {
          Log.i("KPI-6PA-AT-4", SystemClock.uptimeMillis() + " enter ActivityManagerNative.attachApplication()");
        }
        break;
      }

      case AT5: {
        Object activityInfo = parms[0];
        if (DEBUG_6PA_KPI >= KPI_LOG_LEVEL_1) {
          Log.i("KPI-6PA-AT-5", SystemClock.uptimeMillis() + " enter ApplicationThread.handleLaunchActivity() : " + activityInfo);
        }
        break;
      }

      case AT6: {
        Object activityInfo = parms[0];
        if (DEBUG_6PA_KPI >= KPI_LOG_LEVEL_1) {
          Log.i("KPI-6PA-AT-6", SystemClock.uptimeMillis() + " leave ApplicationThread.handleLaunchActivity() :" + activityInfo);
        }
        break;
      }

      // window manager
      case WMS1A: {
        if (DEBUG_6PA_KPI >= KPI_LOG_LEVEL_4) {
          Log.i("KPI-6PA","" + SystemClock.uptimeMillis() + " Launch Home from hot key");
        }
        break;
      }

      case WMS1B: {
        if (DEBUG_6PA_KPI >= KPI_LOG_LEVEL_4) {
          Log.i("KPI-6PA","" + SystemClock.uptimeMillis() + " Camera button pressed");
        }
        break;
      }

      case WMS2: {
        Object animation = parms[0];
        Object animator = parms[1];
        if (DEBUG_6PA_KPI >= KPI_LOG_LEVEL_1) {
          Log.i("KPI-6PA-WMS-2", SystemClock.uptimeMillis() + " Start mAnimation: " + animation + " in " + animator);
        }
        break;
      }

      case WMS3: {
        Object animation = parms[0];
        Object animator = parms[1];
        if (DEBUG_6PA_KPI >= KPI_LOG_LEVEL_1) {
          Log.i("KPI-6PA-WMS-3", SystemClock.uptimeMillis() + " Finish mAnimation: " + animation + " in " + animator);
        }
        break;
      }

      case WMS4: {
        Object animation = parms[0];
        Object animator = parms[1];
        if (DEBUG_6PA_KPI >= KPI_LOG_LEVEL_4) {
          Log.i("KPI-6PA-WMS-4", SystemClock.uptimeMillis() + " Start mAnimation: " + animation + " in " + animator);
        }
        break;
      }

      case WMS5: {
        Object animation = parms[0];
        Object animator = parms[1];
        if (DEBUG_6PA_KPI >= KPI_LOG_LEVEL_1) {
          Log.i("KPI-6PA-WMS-5", SystemClock.uptimeMillis() + " Finish mAnimation: " + animation + " in " + animator);
        }
        break;
      }

      case WMS6: {
        Object appToken = parms[0];
        if (DEBUG_6PA_KPI >= KPI_LOG_LEVEL_1) {
          Log.i("KPI-6PA-WMS-6", SystemClock.uptimeMillis() + " WindowState.performShowLocked() sends empty message FINISHED_STARTING: " + appToken);
        }
        break;
      }

      case WMS7: {
        Object appToken = parms[0];
        Object win = parms[1];
        if (DEBUG_6PA_KPI >= KPI_LOG_LEVEL_4) {
          Log.i("KPI-6PA-WMS-7", SystemClock.uptimeMillis() + " enter PhoneWindowManager.removeStartingWindow(): " + appToken + ": " + win);
        }
        break;
      }

      case WMS8: {
        Object session = parms[0];
        Object win = parms[1];
        if (DEBUG_6PA_KPI >= KPI_LOG_LEVEL_4) {
          Log.i("KPI-6PA-WMS-8", SystemClock.uptimeMillis() + " enter WindowManagerService.removeWindow() " + session + win);
        }
        break;
      }

      // zygote
      case ZY2: {
        Object pid = parms[0];
        if (DEBUG_6PA_KPI >= KPI_LOG_LEVEL_4) {
           Log.i("KPI-6PA-ZY-2", SystemClock.uptimeMillis() + " result.pid = sZygoteInputStream.readInt() = " + pid);
        }
        break;
      }

      case ZY3: {
        if (DEBUG_6PA_KPI >= KPI_LOG_LEVEL_4) {
          Log.i("KPI-6PA-ZY-3", SystemClock.uptimeMillis() + " enter ZygoteConnection.runOnce()");
        }
        break;
      }

      case ZY6: {
        if (DEBUG_6PA_KPI >= KPI_LOG_LEVEL_1) {
          Log.i("KPI-6PA-ZY-6", SystemClock.uptimeMillis() + " enter ActivityThread.main()");
        }
        break;
      }
    }
  }
}
