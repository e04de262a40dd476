/*
 * Accumulates one day of Wi-Fi station statistics in a key-value store reached through
 * MhsDailyStats, and turns them into a CheckinEvent. The statistics cover connect and disconnect
 * counts, connected time, traffic byte deltas, failure counters, disconnect reason codes, scan
 * sources, the apps that connect or disconnect, and per-access-point channel times. Most recording
 * methods read a key, update it and write it back, so counters and packed strings build up across
 * calls until cleandB resets every key the event reports. fillCheckinData copies only the nonzero
 * numbers and non-blank strings into the event. recordStaConnected must run before
 * recordStaDisconnected, because the disconnect's byte counts are taken as differences from the
 * stats saved at connect. updateBSSIDOUI keeps the current access point, channel and connect time
 * in fields between calls, so connect and disconnect events must reach it in the order they
 * happen.
 */
package com.motorola.android.wifi;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.os.Build;
import android.os.SystemProperties;
import android.util.Log;

import com.motorola.android.provider.CheckinEvent;

import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * record daily stats for wifi connect events
 *
 */
public class StaDailyStats extends StaAbstractClass {
    private String TAG = "StaDailyStats";
    /**
     * True on any build whose ro.build.type is not "user"; it gates some of the logging below.
     */
    private static final boolean DEBUG =
            !SystemProperties.get("ro.build.type").equals("user");

    private Context mContext;
    /**
     * Stats saved at the last connect. recordStaDisconnected subtracts its byte counts from the
     * disconnect's, so it must be set before the first disconnect.
     */
    private MotoWifiMetrics.WifiConnStats mWifiConnStats;
    /**
     * Default for absent long keys and the value cleandB resets them to.
     */
    private long mLongZero = 0;
    /**
     * Comma-separated scan sources not yet merged into the stored scan_by string. They are held
     * only in memory until more than 10 are buffered.
     */
    private String mScanTrigger = "";
    /**
     * Access point of the session tracked by updateBSSIDOUI; null means no session is open.
     * Together with mLastConnectedtime (in seconds, 0 when none) and mLastConnectedChannel (-1
     * when none), it lets the next event give elapsed time to the right BSSID and channel.
     */
    private String mLastBssid = null;

    private long mLastConnectedtime = 0;
    private int mLastConnectedChannel = -1;
    /**
     * Packages left out of the ds_con_pkg and ds_dcon_pkg strings.
     */
    private final List<String> mKnownPkgs = Arrays.asList("Default",
            "com.android.settings",
            "com.android.systemui",
            "com.motorola.autosmoke.wifiping",
            "com.android.providers.settings",
            "com.motorola.droid.settings.extensions",
            "com.motorola.setupwizard.controller",
            "com.motorola.tmops");

    /**
     * Backing store for every key; it is reached only through the four private helpers at the end.
     */
    private MhsDailyStats mMhsDailyStats;
    /**
     * Creates the store and sets sta_daily_time to 0 only when the store reports no such key, so
     * an existing value survives re-creation. Other keys keep their stored values.
     */
    public StaDailyStats(Context context) {
        super(context);
        mContext = context;
        mMhsDailyStats = new MhsDailyStats(mContext);
        if (!mMhsDailyStats.isKey("sta_daily_time")){
            setLongKey("sta_daily_time", mLongZero);
        }
        mScanTrigger = "";
    }

    @Override
    public void clean() {
        cleandB();
    }

    /**
     * Absent keys read as 0, so a zero counter and a missing one both stay out of the event.
     */
    private void checkAndSetLongKey(String KeyName, CheckinEvent event) {
        long value = getLongKey(KeyName, mLongZero);
        if(value !=0) {
            event.setValue(KeyName, value);
        }
    }

    /**
     * Absent keys read as a single space, which the blank check drops, just as it drops the " "
     * that cleandB writes.
     */
    private void checkAndSetStringKey(String KeyName, CheckinEvent event) {
        String value = getStringKey(KeyName, " ");
        if(value == null || value.trim().length() == 0){
            return;
        }
        // ';' becomes '$' in every reported string. For example, ";home:3,1;" from
        // ds_dcon_code_ssid is sent as "$home:3,1$".
        value = value.replace(';','$');
        // Only the access-point string also swaps brackets for parentheses: "54:26:96[1,20,1]" is
        // sent as "54:26:96(1,20,1)".
        if(KeyName != null && KeyName.equals("ds_con_bssid")) {
            value = value.replace(']', ')');
            value = value.replace('[', '(');
        }
        event.setValue(KeyName, value);
    }


    /**
     * Create a record and set values in it
     */
    @Override
    public CheckinEvent fillCheckinData() {
        CheckinEvent event = new CheckinEvent("MOT_WIFI_L1",
                "STA_DAILY", "1.3",
                System.currentTimeMillis());
        checkAndSetLongKey("dur_conn", event);
        checkAndSetLongKey("dur_idle", event);
        checkAndSetLongKey("wlan_tx_cnt", event);
        checkAndSetLongKey("wlan_rx_cnt", event);
        checkAndSetLongKey("p2p_tx_cnt", event);
        checkAndSetLongKey("p2p_rx_cnt", event);
        checkAndSetLongKey("con_cnt", event);
        checkAndSetLongKey("dcon_cnt", event);
        checkAndSetStringKey("ds_dcon_code",event);
        checkAndSetStringKey("ds_dcon_pkg",event);
        checkAndSetStringKey("ds_con_pkg",event);
        // The per-SSID reason string is reported only on debuggable builds, the same condition
        // under which recordStaDisconnected records it.
        if(Build.IS_DEBUGGABLE) {
            checkAndSetStringKey("ds_dcon_code_ssid",event);
        }
        checkAndSetLongKey("dfc", event);
        checkAndSetLongKey("drf", event);
        checkAndSetStringKey("ds_con_bssid",event);
        checkAndSetLongKey("arc", event);
        checkAndSetLongKey("rfc", event);
        checkAndSetLongKey("ipr", event);
        checkAndSetLongKey("fpd", event);
        checkAndSetLongKey("dbdc_cnt", event);
        checkAndSetLongKey("dbdc_suc_rt", event);
        checkAndSetStringKey("scan_by", event);
        checkAndSetLongKey("pno_cnt", event);
        checkAndSetLongKey("aj_cnt", event);
        checkAndSetLongKey("mn_wlan_dur", event);

        return event;
    }

    /**
     * increament the counter for scan trigger and record the source.
     * Triggers are buffered and written to the db once more than 10 are collected.
     * @param singlePackageName source of the scan
     */
    public void recordScanTrigger(String singlePackageName) {
        if(singlePackageName == null) {
            return;
        }
        // The trailing comma leaves an empty last piece that split drops, so packages.length
        // counts the buffered names. The 11th call is therefore the first to get past the check
        // below.
        mScanTrigger = mScanTrigger.concat(singlePackageName +",");
        String[] packages = mScanTrigger.split(",");
        if (packages.length <= 10) {
            return ;
        }
        // The stored format is "pkg,count" entries joined by ':', e.g. "a,3:b,1".
        String packstr = getStringKey("scan_by", "");
        if(DEBUG) Log.d(TAG,"  scan trigger string from db "+packstr + " for " + mScanTrigger);
        // Each buffered name adds one to its count, so a name buffered twice adds two. Example:
        // stored "a,3:b,1" with buffer "a,c," gives "a,4:b,1:c,1".
        for (String packagename : packages) {
            // With nothing stored, the first name starts the string, and later names in this loop
            // go through the matching below.
            if(packstr == null || (packstr.trim().length() == 0)) {
                packstr = packagename+","+1;
                continue;
            }
            // A name matches only a whole entry, at the start or after ':'.
            String regex = "(^|:)" + Pattern.quote(packagename) + "," + "([0-9]+)";
            Pattern p = Pattern.compile(regex);
            Matcher m =  p.matcher(packstr);
            if(!m.find()) {
                packstr = packstr.concat(":"+ packagename +","+1);
            }else {
                // [0-9]+ is greedy, so the whole count is read, e.g. 35 from "a,35".
                int count = Integer.parseInt(m.group(2));
                if(count <=0) {
                    if(DEBUG) Log.d(TAG, " something went wrong. scan trigger count is -ve");
                }
                // $1 keeps the ':' or the start anchor. quoteReplacement stops a '$' or '\' in the
                // name from being read as a group reference.
                packstr = m.replaceFirst("$1" + Matcher.quoteReplacement(
                        packagename +","+Integer.toString(count+1)));
            }
        }
        if(DEBUG) Log.d(TAG," adding scan trigger string to db" + packstr);
        setStringKey("scan_by", packstr);
        // The buffer is cleared only after a flush, so names collected since the last flush reach
        // the store only once the count passes 10.
        mScanTrigger = "";
    }

    /**
     * Add counter for framework self PER triggered disconnect
     */
    public void recordFrameworkPERDisconnect() {
        // Each counter method below reads its key (0 when absent), adds to it and writes the sum
        // back.
        setLongKey("fpd", getLongKey("fpd", mLongZero) + 1);
    }

    /**
     * Add counter for assoc reject related failures
     */
    public void recordAssocReject() {
        setLongKey("arc", getLongKey("arc", mLongZero) + 1);
    }

    /**
     * Add counter for roam related failures
     */
    public void recordRoamFailure() {
        setLongKey("rfc", getLongKey("rfc", mLongZero) + 1);
    }

    /**
     * Add counter for DHCP renewal related disconnects
     */
    public void recordDHCPRenewalDisconnect() {
        setLongKey("drf", getLongKey("drf", mLongZero) + 1);
    }

    /**
     * Add counter for DHCP connection failures
     */
    public void recordDHCPConnectionFaiures(long dhcpFailures) {
        // Adds the caller's count instead of one.
        setLongKey("dfc", getLongKey("dfc", mLongZero) + dhcpFailures);
    }

    /**
     * calculate Organizational Unique Identifier (OUI) of the access point and
     * update the connection table. We have to calculate the total time
     * we have been connected to a particular access point for a day. We
     * need to collect OUI, channel and total time here.
     * eg of final string 54:26:96[1,20000,12][11,4000,25]%40:26:96[1,5000,7][11,34000,45]
     * This mean on OUI 54:26:96, I was on channel 1 for 20000 seconds and this was my 12th connect on same channel.
     * I was on channel 11 for 4000 sec and connected the 25th time on same channel.
     * @param isDiscon is the event disconnect.
     * @param wifiInfo        Object containing connection info. During disconnect
     *                        null will be given for this param
     */
    public void updateBSSIDOUI(Boolean isDiscon, WifiInfo wifiInfo){
        // Values for the entry written at the end; -1 and null mean none.
        long updatedDuration = 0;
        int updatedChannel = -1;
        String updatedBssid = null;
        boolean dontUpdate = false;
        // Whole seconds, the same unit used for mLastConnectedtime and for every stored duration.
        long timenow = System.currentTimeMillis()/1000;
        /*
          Each connect table entry(updatedBssid, updatedChannel,updatedDuration, updateCount) and
          next disconnect or connect table entry(updatedBssid, updatedChannel = mLastconnectedChannel
          updatedDuration = timeNow - lastconnectedtime) corresponds to the same coloumn that is updated here.
        */
        if (isDiscon) {
            // A disconnect with no open session writes nothing, but the fields below are still
            // cleared.
            if(mLastBssid == null || mLastConnectedChannel == -1 || mLastConnectedtime == 0) {
                //possibility of framework disconnecting after connect. So no table entry to update.
                dontUpdate = true;
            }else {
                // Example: connected at 1000 on channel 6 and disconnected at 1300 adds 300 to
                // that channel's duration without changing its count.
                updatedDuration = timenow - mLastConnectedtime;
                updatedChannel = mLastConnectedChannel;
                updatedBssid = mLastBssid;
            }
            // Clearing on every disconnect lets the next connect open a fresh session.
            mLastBssid = null;
            mLastConnectedtime = 0;
            mLastConnectedChannel = -1;
        }else {
            // A connect needs a non-null wifiInfo; only disconnects may pass null.
            updatedChannel = MotoWifiMetrics.freqToChannel(wifiInfo.getFrequency());
            updatedBssid = wifiInfo.getBSSID();
            // First connect of a session: it is recorded here and counted once below, with no
            // duration.
            if(mLastBssid == null) {
                updatedDuration = 0;
                mLastConnectedtime = timenow;
                mLastBssid = updatedBssid;
                mLastConnectedChannel = updatedChannel;
            }else if (mLastBssid.equalsIgnoreCase(updatedBssid)) {
                //probably connected to ssid in the same AP. Do not add any new table entry
                dontUpdate = true;
            }else {
                // Moving to a different BSSID closes the old session first, giving its channel the
                // time spent there. It then opens a new session, which is counted below.
                updatedDuration = timenow - mLastConnectedtime;
                updateBSSIDOUIDB(mLastBssid, updatedDuration, mLastConnectedChannel, false);
                mLastBssid = updatedBssid;
                mLastConnectedtime = timenow;
                mLastConnectedChannel = updatedChannel;
            }
        }

        // An empty BSSID or a channel of 0 or less skips the write, but the session fields set
        // above still stand.
        if(dontUpdate || updatedBssid == null || updatedBssid.trim().length() == 0 ||
             updatedChannel <=0){
            if(DEBUG) Log.d(TAG," sanity check dontUpdate = "+dontUpdate+" updatedBssid = "+
                    updatedBssid + " updatedChannel="+updatedChannel);
            return;
        }
        // updateCount is true only for connects, so disconnects add time and connects add one to
        // the count.
        updateBSSIDOUIDB(updatedBssid, updatedDuration, updatedChannel, !isDiscon);
    }

    /**
     * Update the connect table in the db.
     * @param updatedDuration should be non-zero only at disconnect time.
     * @param updateCount should be true for connect only
     */
    private void updateBSSIDOUIDB(String updatedBssid, long updatedDuration,int updatedChannel,
            boolean updateCount) {
        // The same check runs again because the roaming path calls this method directly.
        if(updatedBssid == null || updatedBssid.trim().length() == 0 || updatedChannel <=0){
            if(DEBUG) Log.d(TAG," sanity check updateBSSIDOUIDB updatedBssid = "+updatedBssid +
                    " updatedChannel="+updatedChannel);
            return;
        }
        // Takes the first eight characters, e.g. "54:26:96" from "54:26:96:aa:bb:cc"; the BSSID
        // must be at least that long.
        String Oui = updatedBssid.substring(0,8);
        // Absent reads as " ". The stored form is each OUI followed by its
        // [channel,duration,count] triplets, with OUI groups joined by '%'.
        String OuiStr = getStringKey("ds_con_bssid", " ");
        if(DEBUG) Log.d(TAG,"Adding bssid = "+updatedBssid + " dur="+updatedDuration
              +" chan="+updatedChannel+ " to="+OuiStr);
        // A new channel triplet starts as [channel,0,1] for a connect, and as
        // [channel,duration,0] for a disconnect whose row went away at the daily reset.
        String newTriplet = "[" + updatedChannel + "," + (updateCount ? 0 : updatedDuration) + ","
                + (updateCount ? 1 : 0) + "]";
        if(OuiStr == null || OuiStr.trim().length() == 0) {
             OuiStr = Oui+newTriplet;
        }else {
            // Group 2 captures the whole run of triplets that directly follows this OUI.
            String regex = "(" + Oui + ")" + "((\\[\\d*,\\d*,\\d*\\])*)";
            Pattern p = Pattern.compile(regex);
            Matcher m =  p.matcher(OuiStr);
            if(!m.find()) {
                // An unknown OUI is appended as a new group, e.g. "...%40:26:96[11,0,1]".
                OuiStr = OuiStr.concat("%"+Oui+newTriplet);
            }else {
                String tripletsStr = m.group(2);
                // The leading '[' anchors the channel, so channel 1 does not match a "[11,"
                // triplet.
                String tripletRegex = "\\[(" +updatedChannel + ",)"+"(\\d+),(\\d+)\\]";
                Pattern tripletP = Pattern.compile(tripletRegex) ;
                Matcher tripletM = tripletP.matcher(tripletsStr);
                if (!tripletM.find()) {
                    tripletsStr = tripletsStr.concat(newTriplet);
                }else {
                    // Example: "[1,20000,12]" plus a 500-second disconnect on channel 1 becomes
                    // "[1,20500,12]"; a connect on it instead gives "[1,20000,13]".
                    long dur = Long.parseLong(tripletM.group(2)) +
                            (updateCount ? 0 : updatedDuration);
                    int count = Integer.parseInt(tripletM.group(3)) + (updateCount ? 1 : 0);
                    tripletsStr = tripletM.replaceFirst("["+updatedChannel +","
                            +dur+","+count+"]");
                }
                // The OUI is written back with its rebuilt triplets, and other groups stay
                // unchanged.
                OuiStr = m.replaceFirst(Oui+tripletsStr);
            }
        }
        if(DEBUG) Log.d(TAG,"Writing to db " + OuiStr);
        setStringKey("ds_con_bssid", OuiStr);
    }

    /**
     * helper function to update 3rd party app connection updates
     * @param startStats current connection stat details ref
     */
    private void recordConPkg(MotoWifiMetrics.WifiConnStats startStats) {
        // Null and known packages are not recorded.
        if(startStats.mPkg == null || mKnownPkgs.contains(startStats.mPkg) ) {
           Log.d(TAG, "Not adding familiar  connecting package name to daily stats" + startStats.mPkg);
           return;
        }
        String connectPkg = getStringKey("ds_con_pkg",null);
        String time = Long.toString(System.currentTimeMillis()/1000);
        // The stored layout is "pkg:t1,t2$pkg2:t3", with times in seconds. A package is found by
        // its whole name followed by ':', at the start or after '$'.
        String pkgStr = startStats.mPkg +":";
        if(connectPkg== null || (connectPkg.trim().length() == 0)) {
            connectPkg = pkgStr + time;
        }else {
            // The '$' prefix lets the first entry match like the rest. Because it shifts both the
            // string and the match by one, pos is the entry's index in connectPkg. Example:
            // "$a:1$b:2" finds "$b:" at 4, which is where "b:" starts in "a:1$b:2".
            int pos = ("$" + connectPkg).indexOf("$" + pkgStr);
            if(pos == -1){
                connectPkg = connectPkg.concat("$" + startStats.mPkg + ":" + time);
             }else {
                 StringBuilder strBuild = new StringBuilder(connectPkg);
                 // The entry ends at the next '$' after its name, or at the end of the string.
                 int end = connectPkg.indexOf('$', pos+pkgStr.length());
                 if(end == -1) {
                     end = connectPkg.length();
                 }
                 String pkgtime = strBuild.substring(pos,end);
                 // Splitting "pkg:t1,t2" on ',' counts its times, so an entry holds at most 25. A
                 // new time goes at the entry's end: "a:100$b:200" plus a at 300 gives
                 // "a:100,300$b:200". Past the cap, the time is dropped but the string is still
                 // written back.
                 if(pkgtime.split(",").length < 25) {
                     strBuild.insert(end, ","+time);
                     connectPkg = strBuild.toString();
                 }else {
                     Log.d(TAG, " More number of connects by app per day. Not adding anymore " + pkgStr);
                 }
            }
        }
        setStringKey("ds_con_pkg", connectPkg);
        Log.d(TAG, "storing 3rd package connection time in db " + connectPkg);
    }

    /**
     * Add count on successful connection
     *
     * @param startStats recent connected data saved so that it can be used while computing final output
     */
    public void recordStaConnected(MotoWifiMetrics.WifiConnStats startStats) {
        // Kept as the baseline for the byte deltas at the next disconnect.
        mWifiConnStats = startStats;
        Log.d(TAG,"recordan sta conn...");
        setLongKey("con_cnt", getLongKey("con_cnt", mLongZero) + 1);
        recordConPkg(startStats);
    }

    /**
     * Add count on successful disconnection and calculate duration, traffic
     * stats and total stats
     *
     * @param endStats Data corresponding to the just finished session
     */
    public void recordStaDisconnected(MotoWifiMetrics.WifiDisConnStats endStats) {
        // The -80 limit is exclusive: an RSSI of -70 counts here, while -80 or -85 does not. The
        // same limit gates both reason strings below.
        if(endStats.mRssi > -80 && endStats.mIPreachFailure) {
            setLongKey("ipr", getLongKey("ipr", mLongZero) + 1);
        }
        if(endStats.mRssi > -80 && Build.IS_DEBUGGABLE) {
            // The format is one ";ssid:code,count:code,count;" entry per SSID, e.g.
            // ";home:3,2:8,1;work:3,1;".
            String reasonStr = getStringKey("ds_dcon_code_ssid",null);
            Log.d(TAG," Adding ssid = " + endStats.mSSID + " reason= "+ endStats.mReasonCode
                    + " to " + reasonStr);
            if(reasonStr == null || reasonStr.trim().length() == 0) {
                Log.d(TAG,"we have nothing start a fresh reason code ssid string");
                reasonStr = ";" + endStats.mSSID+":"+endStats.mReasonCode+","+"1"+";";
            }else {
                // SSID is matched literally so special characters in it don't break the pattern
                String ssidregex = ";" + Pattern.quote(String.valueOf(endStats.mSSID)) +":"+"(.*?)"+";";
                Pattern p = Pattern.compile(ssidregex);
                Matcher m =  p.matcher(reasonStr);
                // The string already ends with ';', so appending "ssid:code,1;" keeps every entry
                // delimited.
                if(!m.find()) {
                    String newEntry =  endStats.mSSID+":"+ endStats.mReasonCode+","+"1"+";";
                    reasonStr = reasonStr.concat(newEntry);
                }else {
                    // Group 1 spans this SSID's codes and counts, between the ':' after the SSID
                    // and the next ';'.
                    int pos = m.start(1);
                    int end = m.end(1);
                    StringBuilder strBuild = new StringBuilder(reasonStr);
                    String singleReasonStr = ":" + endStats.mReasonCode + ",";
                    String reasonPattern = singleReasonStr + "([0-9]+)";
                    Pattern pReason = Pattern.compile(reasonPattern) ;
                    // Searching only from the ':' before group 1 to its end keeps the match inside
                    // this SSID's entry. The ':' in ":code," also stops code 8 from matching
                    // "18,".
                    Matcher mReason = pReason.matcher(reasonStr).region(pos-1, end);
                    if(!mReason.find()) {
                         // A new code goes before the closing ';': ";home:3,2;" with code 8
                         // becomes ";home:3,2:8,1;".
                         strBuild.insert(end, singleReasonStr + "1");
                    }else {
                        int count = Integer.parseInt(mReason.group(1));
                        if(count <=0) {
                             Log.d(TAG, "something went wrong. count is -ve while in ssid string");
                        }
                        pos = mReason.start(1);
                        end = mReason.end(1);
                        // Only the count digits change, e.g. ";home:3,2;" with code 3 becomes
                        // ";home:3,3;".
                        strBuild.replace(pos, end, Integer.toString(count + 1));
                    }
                    reasonStr = strBuild.toString();
                }
            }
            Log.d(TAG, "storing reason code with ssd string in db "+reasonStr);
            setStringKey("ds_dcon_code_ssid", reasonStr);
        }
        if(endStats.mRssi > -80) {
            // The format is "code,count" entries joined by ':', e.g. "3,2:8,1", counted across all
            // SSIDs together.
            String reasonStr = getStringKey("ds_dcon_code",null);
            Log.d(TAG," Adding reason= "+ endStats.mReasonCode + " to " + reasonStr);
            if(reasonStr == null || (reasonStr.trim().length() == 0)) {
                Log.d(TAG,"we have nothing start a fresh reason code ssid string");
                reasonStr = endStats.mReasonCode+","+"1";
            }else {
                String singleReasonStr = endStats.mReasonCode + ",";
                // A code matches only a whole entry, at the start or after ':'.
                String reasonPattern = "(?:^|:)" + singleReasonStr + "([0-9]+)";
                Pattern p = Pattern.compile(reasonPattern) ;
                Matcher m =  p.matcher(reasonStr);
                if(!m.find()) {
                    // Example: "3,2" with code 8 becomes "3,2:8,1".
                    String newEntry = ":" + endStats.mReasonCode+","+"1";
                    reasonStr = reasonStr.concat(newEntry);
                }else {
                    int pos = m.start(1);
                    int end = m.end(1);
                    StringBuilder strBuild = new StringBuilder(reasonStr);
                    int count = Integer.parseInt(m.group(1));
                    if(count <=0) {
                         Log.d(TAG, "something went wrong. count is -ve");
                    }
                    // Replacing only the count keeps the rest: "3,2:8,1" with code 8 becomes
                    // "3,2:8,2".
                    strBuild.replace(pos, end, Integer.toString(count + 1));
                    reasonStr = strBuild.toString();
                }
            }
            Log.d(TAG, "storing reason code string in db "+reasonStr);
            setStringKey("ds_dcon_code", reasonStr);
        }


        // Applies the same layout, 25-time cap and known-package filter as recordConPkg, here to
        // ds_dcon_pkg.
        if(endStats.mPkg != null && !mKnownPkgs.contains(endStats.mPkg)) {
            String disconnectPkg = getStringKey("ds_dcon_pkg",null);
            String time = Long.toString(System.currentTimeMillis()/1000);
            String pkgStr = endStats.mPkg + ":";
            if(disconnectPkg== null || (disconnectPkg.trim().length() == 0)) {
                disconnectPkg = pkgStr + time;
            }else {
                int pos = ("$" + disconnectPkg).indexOf("$" + pkgStr);
                if(pos == -1){
                   disconnectPkg = disconnectPkg.concat("$" + endStats.mPkg + ":" + time);
                }else {
                    StringBuilder strBuild = new StringBuilder(disconnectPkg);
                    int end = disconnectPkg.indexOf('$', pos+pkgStr.length());
                    if(end == -1) {
                       end = disconnectPkg.length();
                    }
                    String pkgtime = strBuild.substring(pos,end);
                    if(pkgtime.split(",").length < 25) {
                        strBuild.insert(end, ","+time);
                        disconnectPkg = strBuild.toString();
                    }else {
                        Log.d(TAG, " More number of disconnects by app per day. Not adding anymore " + pkgStr);
                    }
                }
            }
            setStringKey("ds_dcon_pkg", disconnectPkg);
            Log.d(TAG, "storing 3rd package disconnection time in db " + disconnectPkg);
        }else {
            Log.d(TAG, "Not adding familiar package name to daily stats" + endStats.mPkg);
        }

        // These updates run for every disconnect, whatever the RSSI.
        setLongKey("dcon_cnt", getLongKey("dcon_cnt", mLongZero) + 1);
        setLongKey("dur_conn", getLongKey("dur_conn", mLongZero) + (endStats.mDuration));
        // Each byte count adds the end value minus the value saved at the last connect.
        setLongKey("wlan_tx_cnt", getLongKey("wlan_tx_cnt", mLongZero) + (endStats.mWifiTxBytes - mWifiConnStats.mWifiTxBytes));
        setLongKey("wlan_rx_cnt", getLongKey("wlan_rx_cnt", mLongZero)  + (endStats.mWifiRxBytes - mWifiConnStats.mWifiRxBytes));
        setLongKey("p2p_tx_cnt", getLongKey("p2p_tx_cnt", mLongZero) + (endStats.mP2pTxBytes - mWifiConnStats.mP2pTxBytes));
        setLongKey("p2p_rx_cnt", getLongKey("p2p_rx_cnt", mLongZero) + (endStats.mP2pRxBytes - mWifiConnStats.mP2pRxBytes));
    }

    /**
     * Resets every key the event reports but leaves sta_daily_time alone. Strings are set to " ",
     * which the blank checks in this class treat as empty.
     */
    public void cleandB() {
        // The store is created again if missing, because every write below goes through it.
        if(mMhsDailyStats == null) {
            mMhsDailyStats = new MhsDailyStats(mContext);
        }
        setLongKey("dur_conn", mLongZero);
        setLongKey("dur_idle", mLongZero);
        setLongKey("wlan_tx_cnt", mLongZero);
        setLongKey("wlan_rx_cnt", mLongZero);
        setLongKey("p2p_tx_cnt", mLongZero);
        setLongKey("p2p_rx_cnt", mLongZero);
        setLongKey("con_cnt", mLongZero);
        setLongKey("dcon_cnt", mLongZero);
        setStringKey("ds_dcon_code"," ");
        setStringKey("ds_dcon_pkg"," ");
        setStringKey("ds_con_pkg"," ");
        setStringKey("ds_dcon_code_ssid"," ");
        setStringKey("ds_con_bssid"," ");
        setLongKey("arc", mLongZero);
        setLongKey("rfc", mLongZero);
        setLongKey("ipr", mLongZero);
        setLongKey("fpd", mLongZero);
        setLongKey("drf", mLongZero);
        setLongKey("dfc", mLongZero);
        setStringKey("scan_by"," ");
        setLongKey("dbdc_cnt", mLongZero);
        setLongKey("dbdc_suc_rt", mLongZero);
        setLongKey("pno_cnt", mLongZero);
        setLongKey("aj_cnt", mLongZero);
        setLongKey("mn_wlan_dur", mLongZero);
    }
    /**
     * All four helpers pass straight through to mMhsDailyStats, the only place values are kept.
     */
    private void setLongKey(String mTag, long value) {
        mMhsDailyStats.setLongKey(mTag,value);
    }

    private void setStringKey(String mTag, String value) {
        mMhsDailyStats.setStringKey(mTag,value);
    }

    private long getLongKey(String mTag, long mDefault) {
        return mMhsDailyStats.getLongKey(mTag,mDefault);
    }

    private String getStringKey(String mTag, String mDefault) {
        return mMhsDailyStats.getStringKey(mTag,mDefault);
    }

}
