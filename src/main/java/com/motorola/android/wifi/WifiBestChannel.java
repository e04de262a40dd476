/*
 * Listens for Wi-Fi scan-complete broadcasts and, after each scan, recommends one channel in the
 * 2.4 GHz band and one in the 5 GHz band from how many access points were heard on each channel
 * and how strongly. initialize registers the receiver. Each broadcast rebuilds two shared static
 * tables indexed by a frequency's position in channelsFrequency: one counts access points and one
 * sums a signal-strength load. It then runs the 5 GHz selectors and the 2.4 GHz selector over
 * those tables. The selectors write their answers to public static fields, so results are shared
 * by all instances and replaced on every scan; cleanUp unregisters the receiver.
 */
package com.motorola.android.wifi;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.provider.Settings;
import android.util.Log;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Each instance holds only its context, manager handle and receiver; the tables, band levels and
 * chosen channels are static, so several instances share and overwrite one set of results.
 */
public class WifiBestChannel {

    /**
     * The same context registers the receiver in initialize and unregisters it in cleanUp, and
     * also supplies the Wi-Fi system service and the settings resolver.
     */
    private Context mContext;

    /**
     * Set in initialize just after the receiver is registered; the receiver reads scan results
     * through it.
     */
    private WifiManager mWifiManager;

    private static final String TAG = "WifiBestChannel";

    private static final boolean DBG = false;

    /**
     * Stays null until initialize runs, so cleanUp called without initialize skips the unregister
     * call.
     */
    private WifiReceiver mWifiReceiver = null;

    /**
     * Interference level of the upper 5 GHz group from the last scan, as one of the level
     * constants below. It is -1 from the reset at the start of a scan until the upper selector
     * runs; a smaller number means fewer access points were found there.
     */
    private static int fiveGhzLevelUpperBand;

    /**
     * Same as the upper level but for the 36–48 group; reset to -1 at each scan and then set by
     * computeChannelforFiveGhzLowerband.
     */
    private static int fiveGhzLevelLowerBand;

    /**
     * Channel picked for the upper group. It is not reset at scan start and keeps the previous
     * pick until the selector overwrites it; getBestChannelofFiveGhz reads it instead of the
     * selector's return value.
     */
    private static int fiveGhzLevelUpperBandBestChannel;

    /**
     * Channel picked for the lower group, read by getBestChannelofFiveGhz in the same way as the
     * upper one.
     */
    private static int fiveGhzLevelLowerBandBestChannel;

    /**
     * Final 5 GHz pick, rebuilt by every getBestChannelofFiveGhz call.
     */
    private static int fiveGhzBandOverAllBestChannel;

    /**
     * Added to every counted RSSI, so a level between -100 and -10 dBm adds 1 to 89 to the load.
     * For example, -70 dBm adds 30, which makes a stronger neighbour weigh more than a weak one.
     */
    private static final int rssiBaseLineFactor = 100;

    /**
     * Levels given by the 5 GHz selectors. Zero means all four channels of a group are empty. One
     * means one adjacent pair is empty. Two means both pairs are occupied but one pair has fewer
     * access points or contains an empty channel. Three means the chosen pair has access points on
     * both channels.
     */
    private static final int channelInterferneceLevelZERO = 0;

    private static final int channelInterferneceLevelONE = 1;

    private static final int channelInterferneceLevelTWO = 2;

    private static final int channelInterferneceLevelTHREE = 3;

    /**
     * A count of zero in numOfAPonChannel marks a channel with no access point.
     */
    private static final int noAccessPointPresent = 0;

    /**
     * Published results. They are 0 before the first scan, and 200 is the fallback when no rule
     * picks a channel. A scan with null results leaves them unchanged.
     */
    public static int fiveBestChannel = 0, fiveBestUpperChannel = 0, fiveBestLowerChannel = 0,
            overallBestTwoFourChannel = 0;

    /**
     * Records which 2.4 GHz rule produced overallBestTwoFourChannel: 4, 3 or 2 for a run of that
     * many free channels, 1 for a single free gap, 0 when every channel is busy. It keeps its old
     * value when the fallback 200 is used.
     */
    public static int levelOFPriorityChecked = -1;

    /**
     * Holds the global Wi-Fi band setting read in initialize, or auto when the setting is absent.
     */
    private static int supportedWiFiBand = -1;

    /**
     * A frequency's position in this list is the index used by both tables. Position 0 is a
     * placeholder, so positions 1–14 hold 2.4 GHz channels 1–14 in standard numbering. Positions
     * 15–18 hold 5180–5240 MHz (channels 36–48) and 19–23 hold 5745–5825 MHz (channels 149–165).
     */
    private static final ArrayList<Integer> channelsFrequency = new ArrayList<Integer>(
            Arrays.asList(0, 2412, 2417, 2422, 2427, 2432, 2437, 2442, 2447, 2452,
                    2457, 2462, 2467,
                    2472, 2484, 5180, 5200,
                    5220, 5240, 5745, 5765,
                    5785, 5805, 5825));

    /**
     * Access point count per position of channelsFrequency, 24 slots. Each scan replaces it with a
     * fresh zeroed list, so callers must read it again after a scan instead of keeping the
     * reference.
     */
    public static ArrayList<Integer> numOfAPonChannel = new ArrayList<Integer>(Arrays.asList(0,
            0, 0, 0, 0, 0, 0, 0, 0,
            0, 0, 0, 0, 0, 0, 0, 0,
            0, 0, 0, 0, 0, 0, 0));

    /**
     * rssi load on a channel is sum of rssiValue + rssiBaseLineFactor
     * */
    private static ArrayList<Integer> rssiLoadOfAP = new ArrayList<Integer>(Arrays.asList(0,
            0, 0, 0, 0, 0, 0, 0, 0,
            0, 0, 0, 0, 0, 0, 0, 0,
            0, 0, 0, 0, 0, 0, 0));

    /**
     * Only stores the context; nothing is registered and no manager is fetched until initialize is
     * called.
     */
    public WifiBestChannel(Context context) {
        mContext = context;
    }

    public void initialize() throws Exception {
        mWifiReceiver = new WifiReceiver();
        IntentFilter mIntentFilter = new IntentFilter();
        // Nothing here starts a scan; tables and results are refreshed only when a scan-results
        // broadcast arrives.
        mIntentFilter.addAction(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION);
        mContext.registerReceiver(mWifiReceiver, mIntentFilter);
        mWifiManager = (WifiManager)mContext.getSystemService(Context.WIFI_SERVICE);
        // Read once here, so a later change to the setting is not seen until initialize runs
        // again.
        supportedWiFiBand = Settings.Global.getInt(mContext.getContentResolver(),
                Settings.Global.WIFI_FREQUENCY_BAND, WifiManager.WIFI_FREQUENCY_BAND_AUTO);

    }

    /**
     * Does a lookup in the table
     * channelsFrequency
     *
     * @param frequencyValue value to index in table
     * @return The index value, -1 if not found
     */
    private static int getChannelFromFrequency(int frequencyValue) {
        // The int is boxed and matched by value, so 2437 gives 6 and 5745 gives 19. A frequency
        // that is not listed, such as 5260, gives -1.
        return channelsFrequency.indexOf(frequencyValue);
    }

    /**
     * Fill the table numOfAPonChannel with the channel load
     *
     * @param arrayListnumOfAPonChannel the table of the channel load
     * @param arrayListRssiLoadOfAP the table of the rssi load
     * @param index the index in the table
     * @param rssi the RSSI for the AP on the channel
     */
    private static void fillNumberOfApOnSpecificChannel(ArrayList<Integer> arrayListnumOfAPonChannel,
            ArrayList<Integer> arrayListRssiLoadOfAP,
            int index, int rssi) {
        // Update of numOfAPonChannel
        arrayListnumOfAPonChannel.set(index, arrayListnumOfAPonChannel.get(index) + 1);
        // For example, an access point at -60 dBm on 2412 MHz raises the count at position 1 by
        // one and its load by 40.
        arrayListRssiLoadOfAP.set(index, (arrayListRssiLoadOfAP.get(index) + (rssi + rssiBaseLineFactor)));
    }

    /*************************************************************************
     * Receives the scan results and recomputes the best channels for the
     * 2.4Ghz and 5Ghz bands.
     **************************************************************************/
    private class WifiReceiver extends BroadcastReceiver {
        /**
         * Triggered when WifiManager.SCAN_RESULTS_AVAILABLE_ACTION is broadcast
         */
        @Override
        public void onReceive(Context c, Intent intent) {
            List<ScanResult> wifiScanResult;

            // Only the scan-results action is registered, so any other action falls to the else
            // branch and is ignored.
            String intentAction = intent.getAction();

            if (intentAction.equals(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION)) {

                // Look for a good channel for 2.4Ghz band using a weighting
                // technique
                synchronized (numOfAPonChannel) {
                    // The old lists are emptied before new ones replace them, so any caller still
                    // holding the previous public list sees it empty rather than stale.
                    if (numOfAPonChannel != null) {
                        numOfAPonChannel.clear();
                    }
                    if (rssiLoadOfAP != null) {
                        rssiLoadOfAP.clear();
                    }
                    // Both band levels read -1 until the selectors later in this pass set them
                    // again.
                    fiveGhzLevelUpperBand = -1;
                    fiveGhzLevelLowerBand = -1;
                    // Fresh 24-slot zero lists, the same sizes as channelsFrequency, so every
                    // index the selectors read exists.
                    numOfAPonChannel = new ArrayList<Integer>(Arrays.asList(0,
                            0, 0, 0, 0, 0, 0, 0, 0,
                            0, 0, 0, 0, 0, 0, 0, 0,
                            0, 0, 0, 0, 0, 0, 0));
                    rssiLoadOfAP = new ArrayList<Integer>(Arrays.asList(0,
                            0, 0, 0, 0, 0, 0, 0, 0,
                            0, 0, 0, 0, 0, 0, 0, 0,
                            0, 0, 0, 0, 0, 0, 0));

                    // A null list ends the pass with zeroed tables and levels at -1. The published
                    // channels keep the previous scan's values because their reset comes after
                    // this check.
                    wifiScanResult = mWifiManager.getScanResults();

                    if (wifiScanResult == null) {
                        return;
                    }

                    for (int wifiScanResultIterator = 0; wifiScanResultIterator < wifiScanResult
                            .size(); wifiScanResultIterator++) {

                        ScanResult scanResult = wifiScanResult.get(wifiScanResultIterator);

                        // Frequencies absent from channelsFrequency, such as 5 GHz channels
                        // between 48 and 149, are not counted at all.
                        if (getChannelFromFrequency(scanResult.frequency) == -1) {
                            continue;
                        }
                        // Only APs with a level inside this range are counted,
                        // weaker or stronger ones are treated as noise

                        if (scanResult.level < -10 && scanResult.level > -100) {
                            // The lookup repeats the one above and gives the same index, which is
                            // never -1 here.
                            fillNumberOfApOnSpecificChannel(numOfAPonChannel, rssiLoadOfAP,
                                    getChannelFromFrequency(scanResult.frequency), scanResult.level);
                        }
                    }

                    // Cleared first so that none of the three fields carries a value from the
                    // previous scan into this one.
                    fiveBestChannel = 0;
                    fiveBestUpperChannel = 0;
                    fiveBestLowerChannel = 0;
                    // Both selectors read only the freshly filled tables, so neither depends on
                    // the other's output.
                    fiveBestChannel = getBestChannelofFiveGhz();

                    // The return value is always 0; the pick is written to
                    // overallBestTwoFourChannel and the rule used to levelOFPriorityChecked.
                    computeBestChannelFor24Band();
                }

            } else {
                return;
            }
        }
    }

    /**
     * Runs the upper and lower group selectors; each sets its level and picked channel. The group
     * with the smaller interference level wins, and the upper group wins any tie. For example,
     * upper level 2 and lower level 0 returns the lower pick, while both at level 1 returns the
     * upper pick.
     */
    public static int getBestChannelofFiveGhz() {
        // compute 5Ghz UpperBand
        fiveBestUpperChannel = computeChannelforFiveGhzUpperband();
        // The lower selector's return value is published as-is, while the overall choice below
        // reads the field the selector sets.
        fiveBestLowerChannel = computeChannelforFiveGhzLowerband();
        fiveGhzBandOverAllBestChannel = 0;

        // Pick up the best channel for the overall 5 Ghz
        if (fiveGhzLevelUpperBand == 0 && fiveGhzLevelLowerBand == 0) {
            // At every rung, equal levels go to the upper group because the upper test comes
            // first.
            fiveGhzBandOverAllBestChannel = fiveGhzLevelUpperBandBestChannel;
        } else if (fiveGhzLevelUpperBand == 0) {
            fiveGhzBandOverAllBestChannel = fiveGhzLevelUpperBandBestChannel;
        } else if (fiveGhzLevelLowerBand == 0) {
            // The lower group is chosen only when its level is strictly better. For example, upper
            // 2 and lower 1 passes every earlier rung and stops at lower == 1.
            fiveGhzBandOverAllBestChannel = fiveGhzLevelLowerBandBestChannel;
        } else if (fiveGhzLevelUpperBand == 1 && fiveGhzLevelLowerBand == 1) {
            fiveGhzBandOverAllBestChannel = fiveGhzLevelUpperBandBestChannel;
        } else if (fiveGhzLevelUpperBand == 1) {
            fiveGhzBandOverAllBestChannel = fiveGhzLevelUpperBandBestChannel;
        } else if (fiveGhzLevelLowerBand == 1) {
            fiveGhzBandOverAllBestChannel = fiveGhzLevelLowerBandBestChannel;
        } else if (fiveGhzLevelUpperBand == 2 && fiveGhzLevelLowerBand == 2) {
            fiveGhzBandOverAllBestChannel = fiveGhzLevelUpperBandBestChannel;
        } else if (fiveGhzLevelUpperBand == 2) {
            fiveGhzBandOverAllBestChannel = fiveGhzLevelUpperBandBestChannel;
        } else if (fiveGhzLevelLowerBand == 2) {
            fiveGhzBandOverAllBestChannel = fiveGhzLevelLowerBandBestChannel;
        } else if (fiveGhzLevelUpperBand == 3 && fiveGhzLevelLowerBand == 3) {
            fiveGhzBandOverAllBestChannel = fiveGhzLevelUpperBandBestChannel;
        } else if (fiveGhzLevelUpperBand == 3) {
            fiveGhzBandOverAllBestChannel = fiveGhzLevelUpperBandBestChannel;
        } else if (fiveGhzLevelLowerBand == 3) {
            fiveGhzBandOverAllBestChannel = fiveGhzLevelLowerBandBestChannel;
        } else {
            // Used only when neither level is in 0 to 3.
            fiveGhzBandOverAllBestChannel = 200;
        }
        return fiveGhzBandOverAllBestChannel;
    }

    /**
     * Examines positions 19–22 (channels 149, 153, 157, 161) as two pairs, 149/153 and 157/161. It
     * returns the picked channel number, also stores it in fiveGhzLevelUpperBandBestChannel, and
     * sets fiveGhzLevelUpperBand.
     */
    public static int computeChannelforFiveGhzUpperband() {
        int bestChannelInThisband = 0;
        // All four channels empty gives 161 at level zero.
        if (numOfAPonChannel.get(22) == noAccessPointPresent
                && numOfAPonChannel.get(21) == noAccessPointPresent
                && numOfAPonChannel.get(20) == noAccessPointPresent
                && numOfAPonChannel.get(19) == noAccessPointPresent) {
            bestChannelInThisband = 161;
            fiveGhzLevelUpperBandBestChannel = 161;
            fiveGhzLevelUpperBand = channelInterferneceLevelZERO;
        } else if (numOfAPonChannel.get(22) == noAccessPointPresent
                && numOfAPonChannel.get(21) == noAccessPointPresent) {
            // The 157/161 pair is tested before 149/153, so when that pair is empty the answer is
            // 161 even though the other pair may be empty too.
            bestChannelInThisband = 161;
            fiveGhzLevelUpperBandBestChannel = 161;
            fiveGhzLevelUpperBand = channelInterferneceLevelONE;

        } else if (numOfAPonChannel.get(20) == noAccessPointPresent
                && numOfAPonChannel.get(19) == noAccessPointPresent) {
            // Reached only when 149/153 is empty and 157/161 is not.
            bestChannelInThisband = 153;
            fiveGhzLevelUpperBandBestChannel = 153;
            fiveGhzLevelUpperBand = channelInterferneceLevelONE;
        } else {
            // From here on, each pair has at least one access point.
            int totalNumApHigher5Ghz = 0, totalNumApLower5Ghz = 0;
            totalNumApHigher5Ghz = numOfAPonChannel.get(22) + numOfAPonChannel.get(21);
            totalNumApLower5Ghz = numOfAPonChannel.get(20) + numOfAPonChannel.get(19);

            // The pair with fewer access points wins, and inside it the channel with fewer wins,
            // with 161 taking ties. For example, counts 149=1, 153=2, 157=0, 161=1 give totals 1
            // against 3, and since 161 has more than 157 the result is 157 at level two.
            if (totalNumApHigher5Ghz < totalNumApLower5Ghz) {
                if (numOfAPonChannel.get(22) <= numOfAPonChannel.get(21)) {
                    bestChannelInThisband = 161;
                    fiveGhzLevelUpperBandBestChannel = 161;
                } else {
                    bestChannelInThisband = 157;
                    fiveGhzLevelUpperBandBestChannel = 157;
                }
                fiveGhzLevelUpperBand = channelInterferneceLevelTWO;
            } else if (totalNumApLower5Ghz < totalNumApHigher5Ghz) {
                // Inside the 149/153 pair, a tie in count goes to 153.
                if (numOfAPonChannel.get(20) <= numOfAPonChannel.get(19)) {
                    bestChannelInThisband = 153;
                    fiveGhzLevelUpperBandBestChannel = 153;
                } else {
                    bestChannelInThisband = 149;
                    fiveGhzLevelUpperBandBestChannel = 149;

                }
                fiveGhzLevelUpperBand = channelInterferneceLevelTWO;
            } else {
                // Equal pair totals are settled by the summed RSSI load. The pair with the smaller
                // load wins, and an equal load goes to the 149/153 pair.
                if ((rssiLoadOfAP.get(22) + rssiLoadOfAP.get(21)) < (rssiLoadOfAP.get(20) + rssiLoadOfAP.get(19))) {
                        // Strictly fewer is needed for 161, so equal counts pick 157.
                        if (numOfAPonChannel.get(22) < numOfAPonChannel.get(21)) {
                            bestChannelInThisband = 161;
                            fiveGhzLevelUpperBandBestChannel = 161;
                        } else {
                            bestChannelInThisband = 157;
                            fiveGhzLevelUpperBandBestChannel = 157;
                        }
                        // When one channel of the pair is empty, the strict comparison above has
                        // already picked it; this branch only fixes the level at two.
                        if (numOfAPonChannel.get(22) == 0 || numOfAPonChannel.get(21) == 0) {
                            if (numOfAPonChannel.get(22) == 0) {
                                bestChannelInThisband = 161;
                                fiveGhzLevelUpperBandBestChannel = 161;
                            } else {
                                bestChannelInThisband = 157;
                                fiveGhzLevelUpperBandBestChannel = 157;
                            }
                            fiveGhzLevelUpperBand = channelInterferneceLevelTWO;
                        } else {
                            // For example, counts of one on all four channels with load 50 on
                            // 157/161 and 80 on 149/153 give 157 at level three.
                            fiveGhzLevelUpperBand = channelInterferneceLevelTHREE;
                        }
                } else {
                    // As in the other pair, 153 needs strictly fewer access points than 149,
                    // otherwise 149 is picked.
                    if (numOfAPonChannel.get(20) < numOfAPonChannel.get(19)) {
                        bestChannelInThisband = 153;
                        fiveGhzLevelUpperBandBestChannel = 153;
                    } else {
                        bestChannelInThisband = 149;
                        fiveGhzLevelUpperBandBestChannel = 149;
                    }
                    // An empty channel here has already been picked by the comparison above, so
                    // only the level changes.
                    if (numOfAPonChannel.get(20) == 0 || numOfAPonChannel.get(19) == 0) {
                        if (numOfAPonChannel.get(20) == 0) {
                            bestChannelInThisband = 153;
                            fiveGhzLevelUpperBandBestChannel = 153;
                        } else {
                            bestChannelInThisband = 149;
                            fiveGhzLevelUpperBandBestChannel = 149;
                        }
                        fiveGhzLevelUpperBand = channelInterferneceLevelTWO;
                    } else {
                        fiveGhzLevelUpperBand = channelInterferneceLevelTHREE;
                    }
                }
            }
        }

        return bestChannelInThisband;
    }

    /**
     * Mirrors the upper selector over positions 15–18 (channels 36, 40, 44, 48). The 44/48 pair
     * takes the role of 157/161 and 36/40 the role of 149/153, with the same levels and tie rules.
     */
    private static int computeChannelforFiveGhzLowerband() {
        int bestChannelInThisband = 0;
        // All of 36 to 48 empty gives 48 at level zero.
        if (numOfAPonChannel.get(18) == noAccessPointPresent
              && numOfAPonChannel.get(17) == noAccessPointPresent
              && numOfAPonChannel.get(16) == noAccessPointPresent
              && numOfAPonChannel.get(15) == noAccessPointPresent) {
              fiveGhzLevelLowerBand = channelInterferneceLevelZERO;
              bestChannelInThisband = 48;
              fiveGhzLevelLowerBandBestChannel = 48;
         }
         else if (numOfAPonChannel.get(18) == noAccessPointPresent
              && numOfAPonChannel.get(17) == noAccessPointPresent) {
              // The 44/48 pair is tested first, so when it is empty the answer is 48 regardless of
              // 36/40.
              bestChannelInThisband = 48;
              fiveGhzLevelLowerBand = channelInterferneceLevelONE;
              fiveGhzLevelLowerBandBestChannel = 48;
         }
         else if (numOfAPonChannel.get(16) == noAccessPointPresent
              && numOfAPonChannel.get(15) == noAccessPointPresent) {
              // Reached only when 36/40 is empty and 44/48 is not.
              bestChannelInThisband = 40;
              fiveGhzLevelLowerBand = channelInterferneceLevelONE;
              fiveGhzLevelLowerBandBestChannel = 40;
         }
         else {
              // From here on, both pairs hold at least one access point.
              int totalNumApHigher5Ghz = 0, totalNumApLower5Ghz = 0;
              totalNumApHigher5Ghz = numOfAPonChannel.get(18) + numOfAPonChannel.get(17);
              totalNumApLower5Ghz = numOfAPonChannel.get(16) + numOfAPonChannel.get(15);

              // The pair with fewer access points wins; inside 44/48 a tie in count goes to 48,
              // and inside 36/40 a tie goes to 40.
              if (totalNumApHigher5Ghz < totalNumApLower5Ghz) {
                   if (numOfAPonChannel.get(18) <= numOfAPonChannel.get(17)) {
                        bestChannelInThisband = 48;
                        fiveGhzLevelLowerBandBestChannel = 48;
                   }
                   else {
                        bestChannelInThisband = 44;
                        fiveGhzLevelLowerBandBestChannel = 44;
                   }
                   fiveGhzLevelLowerBand = channelInterferneceLevelTWO;
              }
              else if (totalNumApLower5Ghz < totalNumApHigher5Ghz) {
                   if (numOfAPonChannel.get(16) <= numOfAPonChannel.get(15)) {
                        bestChannelInThisband = 40;
                        fiveGhzLevelLowerBandBestChannel = 40;
                   }
                   else {
                        bestChannelInThisband = 36;
                        fiveGhzLevelLowerBandBestChannel = 36;

                   }
                   fiveGhzLevelLowerBand = channelInterferneceLevelTWO;
              }
              else {
                   // Equal totals are decided by RSSI load, and an equal load goes to 36/40. For
                   // example, counts 36=1, 40=1, 44=0, 48=2 with load 60 against 70 choose 44/48.
                   // Because 48 is not below 44's zero, 44 is picked at level two.
                   if ((rssiLoadOfAP.get(18) + rssiLoadOfAP.get(17)) < (rssiLoadOfAP.get(16) + rssiLoadOfAP.get(15))) {
                        if (numOfAPonChannel.get(18) < numOfAPonChannel.get(17)) {
                             bestChannelInThisband = 48;
                             fiveGhzLevelLowerBandBestChannel = 48;
                        }
                        else {
                             bestChannelInThisband = 44;
                             fiveGhzLevelLowerBandBestChannel = 44;
                        }
                        if (numOfAPonChannel.get(18) == 0 || numOfAPonChannel.get(17) == 0) {
                             // Only the return value is set in this branch. It agrees with the
                             // field because the strict comparison above already picked the empty
                             // channel.
                             if (numOfAPonChannel.get(18) == 0)
                                  bestChannelInThisband = 48;
                             else
                                  bestChannelInThisband = 44;
                             fiveGhzLevelLowerBand = channelInterferneceLevelTWO;
                        }
                        else {
                             fiveGhzLevelLowerBand = channelInterferneceLevelTHREE;
                        }
                   }
                   else {
                        // Equal counts on 36 and 40 pick 36, since 40 needs strictly fewer.
                        if (numOfAPonChannel.get(16) < numOfAPonChannel.get(15)) {
                             bestChannelInThisband = 40;
                             fiveGhzLevelLowerBandBestChannel = 40;
                        }
                        else {
                             bestChannelInThisband = 36;
                             fiveGhzLevelLowerBandBestChannel = 36;
                        }
                        if (numOfAPonChannel.get(16) == 0 || numOfAPonChannel.get(15) == 0) {
                             if (numOfAPonChannel.get(16) == 0) {
                                  bestChannelInThisband = 40;
                                  fiveGhzLevelLowerBandBestChannel = 40;
                             }
                             else {
                                  bestChannelInThisband = 36;
                                  fiveGhzLevelLowerBandBestChannel = 36;
                             }
                             fiveGhzLevelLowerBand = channelInterferneceLevelTWO;
                        }
                        else {
                             fiveGhzLevelLowerBand = channelInterferneceLevelTHREE;
                        }
                   }
              }
         }
               return bestChannelInThisband;

    }

    /**
     * Picks a 2.4 GHz channel from 1 to 11 using the counts in numOfAPonChannel, and reads channel
     * 12's count only as a neighbour. It prefers, in order, a run of four free channels, then
     * three, then two, then a free channel between two busy ones, then the least busy channel when
     * all are occupied. Ties are broken by neighbour counts and then RSSI load. The result goes to
     * overallBestTwoFourChannel, or 200 when no rule applies.
     */
    public static int computeBestChannelFor24Band() {
        // Per-rule picks; only the one for the rule that applies is copied to the result.
        int freeBestZeroSpacingChannel = 0;
        int freeBestOneSpacingChannel = 0;
        int freeBestTwoSpacingChannel = 0;
        int freeBestThreeSpacingChannel = 0;
        int freeBestFourSpacingChannel = 0;

        // Each flag becomes 1 once a candidate for that rule is seen and stays -1 otherwise; the
        // decision chain tests them from four down to zero.
        int priorityLevelOneSpacing = -1;
        int priorityLevelTwoSpacing = -1;
        int priorityLevelThreeSpacing = -1;
        int priorityLevelFourSpacing = -1;
        int priorityLevelZeroSpacing = -1;

        // Number of candidates stored in the matching temp array. Channels 2 to 10 give at most
        // nine, so the 12-slot arrays do not overflow.
        int tempOneSpaceArrayIndex = 0;
        int tempTwoSpaceArrayIndex = 0;
        int tempThreeSpaceArrayIndex = 0;
        int tempFourSpaceArrayIndex = 0;
        int tempZeroSpaceArrayIndex = 0;

        // Smallest count seen while scanning occupied channels from channel 1, and how many
        // channels share it when all are occupied.
        int tempLeastLoadAPdetails = 0;
        int indexLeastLoadApChannel = 0;

        // To be used for the end stage manipulation
        ArrayList<Integer> tempZeroSpaceArrayLoad = new ArrayList<Integer>(Arrays.asList(0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0));

        // Channels from 1 to 11 that share the smallest count; unused slots stay 0, which later
        // loops treat as the end.
        ArrayList<Integer> tempZeroSpaceArray = new ArrayList<Integer>(Arrays.asList(0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0));

        // Neighbour count sums for the single-gap candidates, in the same order as
        // tempOneSpaceArray.
        ArrayList<Integer> tempOneSpaceArrayLoad = new ArrayList<Integer>(Arrays.asList(0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0));
        ArrayList<Integer> tempOneSpaceArray = new ArrayList<Integer>(Arrays.asList(0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0));
        ArrayList<Integer> tempTwoSpaceArray = new ArrayList<Integer>(Arrays.asList(0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0));
        ArrayList<Integer> tempThreeSpaceArray = new ArrayList<Integer>(Arrays.asList(0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0));
        ArrayList<Integer> tempFourSpaceArray = new ArrayList<Integer>(Arrays.asList(0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0));

        final ArrayList<Integer> twoFourChannelLoad = new ArrayList<Integer>(Arrays.asList(0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0));
        // Holds c at index c when channel c has no access point and 0 otherwise. Indexes 0, 12 and
        // 13 stay 0, so channel 12 always looks busy. Because of this encoding, a run of free
        // channels shows up as values that rise by exactly one.
        final ArrayList<Integer> twoFourFreeChannel = new ArrayList<Integer>(Arrays.asList(0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0));


        // First pass over channels 1 to 11 fills the free-channel map and finds single free gaps.
        for (int counter = 1; counter <= 11; counter++) {
            // Preparing array with the complete view of load on the channel
            twoFourChannelLoad.set(counter, numOfAPonChannel.get(counter));
            if (numOfAPonChannel.get(counter) == 0)
                twoFourFreeChannel.set(counter, counter);

            // Only channels 2 to 10 have a neighbour on both sides within 1 to 11.
            if (counter >= 2 && counter <= 10) {
            /**
             * Checking the array to find a free channel in between two loaded channels.
             * i.e the lowest possible spacing in between the channels making it an ideal candidate
             * for spacing of 1 */

                if (numOfAPonChannel.get(counter) == 0) {
                    if (numOfAPonChannel.get(counter - 1) != 0
                            && numOfAPonChannel.get(counter + 1) != 0) {
                        priorityLevelOneSpacing = 1;
                        // For example, with channels 5 and 7 busy and 6 empty, 6 is stored as a
                        // single-gap candidate.
                        tempOneSpaceArray.set(tempOneSpaceArrayIndex, counter);
                        tempOneSpaceArrayIndex++;
                    }
                }
            }

        }

            /**
             * Finding the spacing to have the max spaced channel, prior to that we need to
             * find the channel which has the least number of loads */
        tempLeastLoadAPdetails = numOfAPonChannel.get(1);

        // Stops at the first empty channel, so only the unbroken run of busy channels starting at
        // 1 is scanned. tempZeroSpaceArrayIndex ends as that run's length, and 11 means every
        // channel from 1 to 11 has an access point.
        for (int counter = 1; counter <= 11; counter++) {
            if (numOfAPonChannel.get(counter) == 0) {
                break;
            }
            /**
             * Creation of tempZeroSpaceArrayLoad array containing the information of all the APs i.e (
             * prev+current+composite channels)
             */
            tempZeroSpaceArrayIndex++;
            // Load of a channel plus its two neighbours. For channel 1 this includes table
            // position 0, and for channel 11 it includes channel 12's count.
            tempZeroSpaceArrayLoad.set(counter, (numOfAPonChannel.get(counter - 1) + numOfAPonChannel
                    .get(counter) + numOfAPonChannel.get(counter + 1)));

            // Ties also replace the pick, so freeBestZeroSpacingChannel ends as the highest
            // channel holding the smallest count in the scanned run.
            if (tempLeastLoadAPdetails > numOfAPonChannel.get(counter)) {
                /* loaded normal just one channel */
                tempLeastLoadAPdetails = numOfAPonChannel.get(counter);

                /**
                 * To give a minimum spacing of 1 prior to using the coumpound values of OverAllMin
                 * because the AP present with min load might have only one AP. Which later might
                 * become the one highly loaded so checking from the perspective of only this AP,
                 * might not yeild to a resonable result
                 */
                freeBestZeroSpacingChannel = counter;
            }
            else if (tempLeastLoadAPdetails == numOfAPonChannel.get(counter)) {
                tempLeastLoadAPdetails = numOfAPonChannel.get(counter);
                /**
                 * To give a minimum spacing of 1 prior to using the coumpound values of OverAllMin
                 * because the AP present with min load might have only one AP. Which later might
                 * become the one highly loaded so checking from the perspective of only this AP,
                 * might not yeild to a resonable result
                 */
                freeBestZeroSpacingChannel = counter;
            }
        }

        // Only when all of 1 to 11 are occupied is the last-resort rule enabled. No free-run or
        // gap candidate can exist in that case, so the chain below ends in the zero rule.
        if (tempZeroSpaceArrayIndex == 11) {
            priorityLevelZeroSpacing = 1;
            /**
             * The bigger this number will deliver the same charateristic as of the
             * overallMinChannel because the value is by the compound earlier. So depending on the
             * AP on the channel near to it (i.e the adjucent AP with same load, so best disturbance
             * free channel will be from the lower side of the band)
             */

            for (int counter = 1; counter <= 11; counter++) {
                // Collects, in rising order, every channel whose count equals the minimum found
                // above.
                if (tempLeastLoadAPdetails == numOfAPonChannel.get(counter)) {
                    tempZeroSpaceArray.set(indexLeastLoadApChannel, counter);
                    indexLeastLoadApChannel++;
                }
            }
            levelOFPriorityChecked = 5;
        }
        else {
           // Store the free channel as per the priority ahead of multiple AP's
        for (int counter = 2; counter <= 10; counter++) {
            // Matches when c-1, c, c+1 and c+2 are all free; since channel 12 always reads as
            // busy, c+2 can reach at most 11.
            if ((twoFourFreeChannel.get(counter - 1) == (twoFourFreeChannel
                    .get(counter) - 1))
                && ((twoFourFreeChannel.get(counter + 1) - 1) == twoFourFreeChannel
                    .get(counter))
                && (twoFourFreeChannel.get(counter + 2) - 2) == twoFourFreeChannel
                    .get(counter)) {
                    freeBestFourSpacingChannel = counter;
                    priorityLevelFourSpacing = 1;
                    /**
                     * the array of 4 spacing channels which maybe apart.
                     * For furthur manipulation
                     * with the load across it.
                     * (i.e a value less han 5 is inserted to it.)
                     */
                    tempFourSpaceArray.set(tempFourSpaceArrayIndex, counter);
                    tempFourSpaceArrayIndex++;
                }
                else
                    if ((twoFourFreeChannel.get(counter - 1) == (twoFourFreeChannel
                        .get(counter) - 1))
                        && (twoFourFreeChannel.get(counter + 1) - 1) == twoFourFreeChannel
                            .get(counter)) {
                        // Matches when c-1, c and c+1 are free but c+2 is not, so c is the middle
                        // of a run of three.
                        freeBestThreeSpacingChannel = counter;
                        priorityLevelThreeSpacing = 1;
                        tempThreeSpaceArray.set(tempThreeSpaceArrayIndex, counter);
                        tempThreeSpaceArrayIndex++;
                    }
                    else
                        if ((twoFourFreeChannel.get(counter - 1) == (twoFourFreeChannel
                                .get(counter) - 1))) {
                            // Matches when c-1 and c are free and c+1 is busy.
                            freeBestTwoSpacingChannel = counter;
                            tempTwoSpaceArray.set(tempTwoSpaceArrayIndex, counter);
                            priorityLevelTwoSpacing = 1;
                            tempTwoSpaceArrayIndex++;
                        }
                 }
              }

            // start looking for the candidates in discrete levels
            if (priorityLevelFourSpacing == 1) {
                // Now depending on the load of the other AP channels pick one free channel
                overallBestTwoFourChannel = 0;
                // With an empty 2.4 GHz band, candidates are 2 to 9. The first one, 2, satisfies
                // c-1 == 1 below, so the result is channel 1.
                levelOFPriorityChecked = 4;
                int counter, found = 0;
                // Exactly one run of four or more: the pick leans away from whichever busy channel
                // just outside the run has more access points.
                if (tempFourSpaceArrayIndex == 1) {
                    counter = 0;
                    // Compares the channel below the run (c-2) with the one above it (c+3). If the
                    // one below is no busier, the result is c; a tie goes to c only when the lower
                    // RSSI load is strictly smaller. For example, with 4–7 free, 3 holding two
                    // access points and 8 holding one, the result is 6.
                    if (numOfAPonChannel.get(tempFourSpaceArray.get(counter) - 2) <= numOfAPonChannel
                            .get(tempFourSpaceArray.get(counter) + 3)) {
                        freeBestFourSpacingChannel = tempFourSpaceArray.get(counter);
                        if (numOfAPonChannel.get(tempFourSpaceArray.get(counter) - 2) == numOfAPonChannel
                                .get(tempFourSpaceArray.get(counter) + 3)) {
                            // time to check of the rssi
                            if (rssiLoadOfAP.get(tempFourSpaceArray.get(counter) - 2) < rssiLoadOfAP
                                    .get(tempFourSpaceArray.get(counter) + 3)) {
                                freeBestFourSpacingChannel = tempFourSpaceArray.get(counter);
                            }
                            else {
                                freeBestFourSpacingChannel = tempFourSpaceArray.get(counter) + 1;
                            }

                        }
                    }
                    else {
                        freeBestFourSpacingChannel = tempFourSpaceArray.get(counter) + 1;
                    }
                    overallBestTwoFourChannel = freeBestFourSpacingChannel;
                    // Returns early with the same 0 every path returns, after publishing the
                    // result.
                    return 0;
                }
                else {
                    // loop till the claculation is finishes based on the values
                    for (counter = 0; counter < tempFourSpaceArrayIndex; counter++) {
                        // A run ending at channel 11 or starting at channel 1 is taken first, at
                        // that edge channel. The loop stops at the first such candidate.
                        if (tempFourSpaceArray.get(counter) + 2 == 11) {
                            freeBestFourSpacingChannel = 11;
                            found++;
                        }
                        else if (tempFourSpaceArray.get(counter) - 1 == 1) {
                            freeBestFourSpacingChannel = 1;
                            found++;
                        }
                        if (found == 1) {
                            break;
                        }

                    }
                    // Six candidates with no edge match can only be 3 to 8. That means 2 to 10 are
                    // free and 1 and 11 are busy, so the middle channel 6 is taken.
                    if (tempFourSpaceArrayIndex == 6) {
                        if (found == 0) {
                            found = 1;
                            freeBestFourSpacingChannel = 6;
                        }
                    }

                    counter = 0;
                    // Otherwise only the first two candidates are compared, by the summed counts
                    // just outside each run, with RSSI load used to break a tie.
                    if (found == 0) {
                        if ((numOfAPonChannel.get(tempFourSpaceArray.get(counter) - 2) + numOfAPonChannel
                                .get(tempFourSpaceArray.get(counter) + 3)) <= (numOfAPonChannel
                                .get(tempFourSpaceArray.get(counter + 1) - 2) + numOfAPonChannel
                                .get(tempFourSpaceArray.get(counter + 1) + 3))) {
                            // time to check of the rssi
                            freeBestFourSpacingChannel = tempFourSpaceArray.get(counter);
                            if ((numOfAPonChannel.get(tempFourSpaceArray.get(counter) - 2) + numOfAPonChannel
                                    .get(tempFourSpaceArray.get(counter) + 3)) == (numOfAPonChannel
                                    .get(tempFourSpaceArray.get(counter + 1) - 2) + numOfAPonChannel
                                    .get(tempFourSpaceArray.get(counter + 1) + 3))) {
                                if ((rssiLoadOfAP.get(tempFourSpaceArray.get(counter) - 2) + rssiLoadOfAP
                                        .get(tempFourSpaceArray.get(counter) + 3)) < (rssiLoadOfAP
                                        .get(tempFourSpaceArray.get(counter + 1) - 2) + rssiLoadOfAP
                                        .get(tempFourSpaceArray.get(counter + 1) + 3))) {
                                    freeBestFourSpacingChannel = tempFourSpaceArray.get(counter);
                                }
                                else {
                                    freeBestFourSpacingChannel = tempFourSpaceArray.get(counter + 1);
                                }
                            }
                        }
                        else {
                            freeBestFourSpacingChannel = tempFourSpaceArray.get(counter + 1);
                        }
                    }
                }

                overallBestTwoFourChannel = freeBestFourSpacingChannel;

            }
            else {
                if (priorityLevelThreeSpacing == 1) {

                    // Depending on which AP is contributing the load Accordingly i.e
                    // (prev + current) or (current + later)
                    // Chek then whose value is lower and accordinjn that pit
                    // the appropriate channel
                    levelOFPriorityChecked = 3;
                    // Cleared before the three-run rule writes its pick, so the previous scan's
                    // value cannot survive here.
                    overallBestTwoFourChannel = 0;
                    // A single three-run gives its middle channel directly.
                    if (tempThreeSpaceArrayIndex == 1) {
                        freeBestThreeSpacingChannel = tempThreeSpaceArray
                                .get((tempThreeSpaceArrayIndex - 1));
                        overallBestTwoFourChannel = freeBestThreeSpacingChannel;
                    }
                    else {

                        int counter = 0;
                        // Several three-runs: only the first two are compared, by the counts of
                        // the busy channels two away on each side (c-2 and c+2). The smaller sum
                        // wins, and an equal sum goes to the first.
                        if ((numOfAPonChannel.get(tempThreeSpaceArray.get(counter) - 2) + numOfAPonChannel
                                .get(tempThreeSpaceArray.get(counter) + 2)) <= (numOfAPonChannel
                                .get(tempThreeSpaceArray.get(counter + 1) - 2) + numOfAPonChannel
                                .get(tempThreeSpaceArray.get(counter + 1) + 2))) {
                            freeBestThreeSpacingChannel = tempThreeSpaceArray.get(counter);
                            // Here a tie in RSSI load also goes to the first candidate, because
                            // this comparison uses <= where the four-run rule uses <.
                            if ((numOfAPonChannel.get(tempThreeSpaceArray.get(counter) - 2) + numOfAPonChannel
                                    .get(tempThreeSpaceArray.get(counter) + 2)) == (numOfAPonChannel
                                    .get(tempThreeSpaceArray.get(counter + 1) - 2) + numOfAPonChannel
                                    .get(tempThreeSpaceArray.get(counter + 1) + 2))) {
                                // time to check of the rssi
                                if ((rssiLoadOfAP.get(tempThreeSpaceArray.get(counter) - 2) + rssiLoadOfAP
                                        .get(tempThreeSpaceArray.get(counter) + 2)) <= (rssiLoadOfAP
                                        .get(tempThreeSpaceArray.get(counter + 1) - 2) + rssiLoadOfAP
                                        .get(tempThreeSpaceArray.get(counter + 1) + 2))) {
                                    freeBestThreeSpacingChannel = tempThreeSpaceArray.get(counter);
                                }
                                else {
                                    freeBestThreeSpacingChannel = tempThreeSpaceArray.get(counter + 1);
                                }
                            }
                        }
                        else {
                            freeBestThreeSpacingChannel = tempThreeSpaceArray.get(counter + 1);
                        }

                        overallBestTwoFourChannel = freeBestThreeSpacingChannel;
                    }
                }
                else if (priorityLevelTwoSpacing == 1) {
                    // Load the values of num of AP on channels and to then pick up the time
                    // accordingly
                    levelOFPriorityChecked = 2;
                    // Each two-run candidate c means c-1 and c are free and c+1 is busy; the pick
                    // is the free channel next to the lighter busy neighbour.
                    overallBestTwoFourChannel = 0;
                    ArrayList<Integer> tempTwoSpaceArrayLoad = new ArrayList<Integer>(
                            Arrays.asList(0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0));
                    if (tempTwoSpaceArrayIndex == 1) {

                        // Compares c-2 with c+1. If c-2 is no busier, c-1 is picked, and a tie
                        // goes to c-1 only when its RSSI load is strictly lower. For example, with
                        // 5 and 6 free, 4 holding one access point and 7 holding three, the result
                        // is 5.
                        if (numOfAPonChannel.get(tempTwoSpaceArray.get(tempTwoSpaceArrayIndex - 1) - 2) <= numOfAPonChannel
                                .get(tempTwoSpaceArray.get(tempTwoSpaceArrayIndex - 1) + 1)) {
                            freeBestTwoSpacingChannel = tempTwoSpaceArray
                                    .get(tempTwoSpaceArrayIndex - 1) - 1;
                            if (numOfAPonChannel.get(tempTwoSpaceArray.get(tempTwoSpaceArrayIndex - 1) - 2) == numOfAPonChannel
                                    .get(tempTwoSpaceArray.get(tempTwoSpaceArrayIndex - 1) + 1)) {
                                // time to check of the rssi
                                if ((rssiLoadOfAP.get(tempTwoSpaceArray.get(tempTwoSpaceArrayIndex - 1) - 2)) < (rssiLoadOfAP
                                        .get(tempTwoSpaceArray.get(tempTwoSpaceArrayIndex - 1) + 1))) {
                                    freeBestTwoSpacingChannel = tempTwoSpaceArray
                                            .get(tempTwoSpaceArrayIndex - 1) - 1;
                                }
                                else {
                                    freeBestTwoSpacingChannel = tempTwoSpaceArray
                                            .get(tempTwoSpaceArrayIndex - 1);
                                }
                            }
                        }
                        else {
                            freeBestTwoSpacingChannel = tempTwoSpaceArray
                                    .get(tempTwoSpaceArrayIndex - 1);
                        }

                    }
                    else
                    if (tempTwoSpaceArrayIndex > 1) {
                        // Several two-runs: the candidate whose two busy neighbours hold the
                        // fewest access points in total is chosen, then the same rule as the
                        // single case applies.
                        int leastValueSearch = 0, leastValueSearchIndex = 0;

                        for (int counter = 0; counter <= (tempTwoSpaceArrayIndex - 1); counter++) {
                            // Each sum is at least one because c+1 is busy, so the zero-stop loops
                            // below end exactly at the first unused slot.
                            tempTwoSpaceArrayLoad.set(counter,
                                    numOfAPonChannel.get(tempTwoSpaceArray.get(counter) - 2) + numOfAPonChannel
                                            .get(tempTwoSpaceArray.get(counter) + 1));
                        }
                        leastValueSearch = tempTwoSpaceArrayLoad.get(0);
                        for (int counter = 0; (counter <= 11) && (tempTwoSpaceArrayLoad.get(counter) != 0); counter++) {
                            if ((leastValueSearch > tempTwoSpaceArrayLoad.get(counter))) {
                                leastValueSearch = tempTwoSpaceArrayLoad.get(counter);
                            }
                            else if (leastValueSearch == tempTwoSpaceArrayLoad.get(counter)) {

                                leastValueSearch = tempTwoSpaceArrayLoad.get(counter);
                            }
                        }
                        // Takes the last candidate holding the minimum, so equal sums favour the
                        // higher channel.
                        for (int counter = 0; (counter <= 11) && (tempTwoSpaceArrayLoad.get(counter) != 0); counter++) {
                            if (leastValueSearch == tempTwoSpaceArrayLoad.get(counter)) {

                                leastValueSearchIndex = counter;
                            }
                        }

                        if (numOfAPonChannel.get(tempTwoSpaceArray.get(leastValueSearchIndex) - 2) <= numOfAPonChannel
                                .get(tempTwoSpaceArray.get(leastValueSearchIndex) + 1)) {
                            freeBestTwoSpacingChannel = tempTwoSpaceArray
                                    .get(leastValueSearchIndex) - 1;
                            if (numOfAPonChannel.get(tempTwoSpaceArray.get(leastValueSearchIndex) - 2) == numOfAPonChannel
                                    .get(tempTwoSpaceArray.get(leastValueSearchIndex) + 1)) {
                                // time to check of the rssi
                                if ((rssiLoadOfAP.get((tempTwoSpaceArray.get(leastValueSearchIndex) - 2))) < (rssiLoadOfAP
                                        .get(tempTwoSpaceArray.get(leastValueSearchIndex) + 1))) {
                                    freeBestTwoSpacingChannel = tempTwoSpaceArray
                                            .get(leastValueSearchIndex) - 1;
                                }
                                else {
                                    freeBestTwoSpacingChannel = tempTwoSpaceArray
                                            .get(leastValueSearchIndex);
                                }
                            }
                        }
                        else {
                            freeBestTwoSpacingChannel = tempTwoSpaceArray.get(leastValueSearchIndex);
                        }
                    }

                overallBestTwoFourChannel = freeBestTwoSpacingChannel;
                }
                else if (priorityLevelOneSpacing == 1) {
                    // Check the load on satisfying channels and then pic up the right one
                    levelOFPriorityChecked = 1;
                    // Reached only when no run of two or more free channels exists inside 2 to 10.
                    overallBestTwoFourChannel = 0;
                    // A single gap is used directly, since both its neighbours are busy by
                    // construction.
                    if (tempOneSpaceArrayIndex == 1) {
                        freeBestOneSpacingChannel = tempOneSpaceArray
                                .get(tempOneSpaceArrayIndex - 1);
                    }
                    else {
                        // Each sum counts the two busy neighbours, so it is at least two and never
                        // matches an unused zero slot.
                        for (int counter = 0; counter <= (tempOneSpaceArrayIndex - 1); counter++) {
                            tempOneSpaceArrayLoad.set(counter, (numOfAPonChannel
                                    .get(tempOneSpaceArray.get(counter) - 1) + numOfAPonChannel
                                    .get(tempOneSpaceArray.get(counter) + 1)));
                        }
                        int tempValue = 0;
                        tempValue = tempOneSpaceArrayLoad.get(0);
                        // Finds the smallest neighbour sum among the stored gaps.
                        for (int counter = 0; (counter <= 11)
                                && (tempOneSpaceArrayLoad.get(counter) != 0); counter++) {
                            if ((tempValue > tempOneSpaceArrayLoad.get(counter))) {
                                tempValue = tempOneSpaceArrayLoad.get(counter);
                            }
                        }

                        // Takes the first gap holding the minimum, so equal sums favour the lower
                        // channel.
                        for (int counter = 0; counter <= 11; counter++) {
                            if (tempValue == tempOneSpaceArrayLoad.get(counter)) {

                                freeBestOneSpacingChannel = tempOneSpaceArray.get(counter);
                                break;
                            }
                            else
                                continue;
                        }

                    }

                    overallBestTwoFourChannel = freeBestOneSpacingChannel;
                }
                else if (priorityLevelZeroSpacing == 1) {
                    // Reached only when every channel from 1 to 11 is busy, since that is the only
                    // case that sets priorityLevelZeroSpacing.
                    levelOFPriorityChecked = 0;
                    overallBestTwoFourChannel = 0;
                    if (indexLeastLoadApChannel == 0) {
                        Log.d(TAG, "freeBestZeroSpacingChannel : " + freeBestZeroSpacingChannel);
                    }
                    else {
                        // Among the channels sharing the smallest count, picks the one whose own
                        // count plus its neighbours' is smallest, with later channels winning
                        // ties. For example, if 3 and 9 both hold one access point and their
                        // three-channel sums are 5 and 4, the result is 9.
                        int checkLeast = tempZeroSpaceArrayLoad.get(tempZeroSpaceArray.get(0));
                        for (int counter = 0; (counter <= 11)
                                && (tempZeroSpaceArray.get(counter) != 0); counter++) {
                            if (checkLeast > tempZeroSpaceArrayLoad.get(tempZeroSpaceArray
                                    .get(counter))) {
                                freeBestZeroSpacingChannel = tempZeroSpaceArray.get(counter);
                                checkLeast = tempZeroSpaceArrayLoad.get(tempZeroSpaceArray
                                        .get(counter));
                            }
                            else if (checkLeast == tempZeroSpaceArrayLoad.get(tempZeroSpaceArray
                                    .get(counter))) {
                                freeBestZeroSpacingChannel = tempZeroSpaceArray.get(counter);
                                checkLeast = tempZeroSpaceArrayLoad.get(tempZeroSpaceArray
                                        .get(counter));
                            }
                        }
                    }
                    // Otherwise the pick from the occupied-run scan is used as the result.
                    overallBestTwoFourChannel = freeBestZeroSpacingChannel;
                }
                else {
                    // return 200 as a indication to blink all the channels
                    overallBestTwoFourChannel = 200;
                }
            }
        // Always returns 0; callers read the chosen channel from overallBestTwoFourChannel
        // instead.
        return 0;
    }

    /**
     * Unregisters the receiver from the same context that registered it; it does nothing if
     * initialize never ran.
     */
    public void cleanUp() {
        if (mWifiReceiver != null) {
         // Unregister our receiver.
            mContext.unregisterReceiver(mWifiReceiver);
        }

        Log.e(TAG, "onDestroy caleld ");
    }
}//END of main class
