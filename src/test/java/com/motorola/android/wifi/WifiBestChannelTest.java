/*
 * Feeds scan results to WifiBestChannel through the scan-results broadcast and checks the static
 * fields it recomputes. These are the per-channel AP counts, the best 2.4 GHz channel together
 * with the priority level used to pick it, and the best lower, upper and overall 5 GHz channels.
 * Because these fields are static, setUp resets levelOFPriorityChecked to -1 and calls initialize
 * on a new instance before each test.
 */
package com.motorola.android.wifi;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.Looper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class WifiBestChannelTest {

    private Context context;

    @Before
    public void setUp() throws Exception {
        context = RuntimeEnvironment.getApplication();
        WifiBestChannel.levelOFPriorityChecked = -1;
        new WifiBestChannel(context).initialize();
    }

    /** Delivers a scan of APs given as frequency, level pairs. */
    private void scan(int... freqLevel) {
        List<ScanResult> results = new ArrayList<>();
        // Arguments are read in frequency, level pairs, so their count must be even; with no
        // arguments an empty scan is delivered.
        for (int i = 0; i < freqLevel.length; i += 2) {
            ScanResult result = new ScanResult();
            result.frequency = freqLevel[i];
            result.level = freqLevel[i + 1];
            results.add(result);
        }
        shadowOf(context.getSystemService(WifiManager.class)).setScanResults(results);
        context.sendBroadcast(new Intent(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void scanResults_recomputeCountsAndBestChannels() {
        // There are two APs on 2437 MHz, yet the count for key 6 is expected to be 1, so the entry
        // at -100 is not counted.
        scan(2412, -50, 2437, -60, 2462, -70, 5180, -60, 5785, -70, 2437, -100, 5300, -40);

        assertEquals(1, (int) WifiBestChannel.numOfAPonChannel.get(1));
        assertEquals(1, (int) WifiBestChannel.numOfAPonChannel.get(6));
        assertEquals(1, (int) WifiBestChannel.numOfAPonChannel.get(15));
        assertEquals(1, (int) WifiBestChannel.numOfAPonChannel.get(21));
        assertEquals(8, WifiBestChannel.overallBestTwoFourChannel);
        assertEquals(4, WifiBestChannel.levelOFPriorityChecked);
        assertEquals(48, WifiBestChannel.fiveBestLowerChannel);
        assertEquals(153, WifiBestChannel.fiveBestUpperChannel);
        assertEquals(153, WifiBestChannel.fiveBestChannel);

        // An empty scan sets the counts to 0 instead of keeping the previous ones, and with no 5
        // GHz APs the best channel becomes 161.
        scan();
        assertEquals(0, (int) WifiBestChannel.numOfAPonChannel.get(1));
        assertEquals(161, WifiBestChannel.fiveBestChannel);
    }

    @Test
    public void fourChannelRuns_pickTheRunWithLighterNeighbours() {
        // Free runs 2-5 and 7-10; channel 1 is busier than channel 11.
        scan(2412, -50, 2412, -50, 2412, -50, 2437, -60, 2462, -70);
        // The run 7-10 lies beside the lighter neighbour, so channel 8 from that run wins, decided
        // at priority level 4.
        assertEquals(4, WifiBestChannel.levelOFPriorityChecked);
        assertEquals(8, WifiBestChannel.overallBestTwoFourChannel);
    }

    @Test
    public void lowerFiveGhz_prefersEmptyChannel44() {
        // 48 weakly loaded and 44 empty against a strongly loaded 40 and an empty 36.
        scan(5240, -90, 5200, -50);
        // 44 wins over the equally empty 36, whose pair partner 40 carries the strong -50 AP.
        assertEquals(44, WifiBestChannel.fiveBestLowerChannel);
    }

    @Test
    public void equalTotals_lowerAndUpperHalvesGetTheSameLevel() {
        // 36/40 and 149/153 are the lighter pairs, each with an empty channel.
        scan(5180, -80, 5220, -50, 5745, -80, 5785, -50);
        // Each half's lighter pair has a -80 AP on one channel and nothing on the other, and the
        // empty channels 40 and 153 are picked. With the levels equal, the overall choice goes to
        // the upper channel.
        assertEquals(40, WifiBestChannel.fiveBestLowerChannel);
        assertEquals(153, WifiBestChannel.fiveBestUpperChannel);
        assertEquals(153, WifiBestChannel.fiveBestChannel);
    }
}
