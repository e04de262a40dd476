/*
 * Checks that PerfLog keeps timed samples only once enableOnFileExists finds the named file in the
 * app's files directory, and that flushSamples prints them under the PerfLog log tag. After a
 * "Dumping:" line and one more line, each sample appears as a row of index, duration, two more
 * numbers and its optional info. A statistics line follows the rows. lines gathers the messages
 * captured for that tag.
 */
package com.motorola.android.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

@RunWith(RobolectricTestRunner.class)
public class PerfLogTest {
    private static List<String> lines() {
        return ShadowLog.getLogsForTag("PerfLog").stream().map(l -> l.msg)
                .collect(Collectors.toList());
    }

    @Test
    public void flushPrintsTheSamplesAndTheirStatistics() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        PerfLog log = new PerfLog("scroll");
        log.enableOnFileExists(app, "perf_scroll");
        log.startSample(false);
        log.finishSample();
        log.flushSamples();
        // The file is missing on the first call, so the sample is not kept and flushing prints
        // nothing.
        assertTrue(lines().isEmpty());

        new File(app.getFilesDir(), "perf_scroll").createNewFile();
        log.enableOnFileExists(app, "perf_scroll");
        // A start time 200 ms in the past (nanoTime divided by 1000000 gives milliseconds) makes
        // the first duration at least 200.
        log.startSample(System.nanoTime() / 1000000 - 200, false);
        log.addSampleInfo("fling");
        log.finishSample();
        log.startSample(false);
        log.finishSample();
        log.flushSamples();

        List<String> lines = lines();
        int dump = lines.indexOf("Dumping: scroll");
        Matcher first = Pattern.compile(" +0, +(\\d+), +\\d+, +\\d+, fling\n").matcher(lines.get(dump + 2));
        Matcher second = Pattern.compile(" +1, +(\\d+), +\\d+, +\\d+\n").matcher(lines.get(dump + 3));
        assertTrue(first.matches() && second.matches());
        long d1 = Long.parseLong(first.group(1));
        long d2 = Long.parseLong(second.group(1));
        assertTrue(d1 >= 200);
        // The expected Stddev uses the n-1 form, which for two samples reduces to |d1-d2|/√2. With
        // durations 200 and 0, the mean is 100 and the squared deviations sum to 20000, so the
        // Stddev is sqrt(20000/1) = 141.42.
        assertEquals(String.format("Average=%.2f, Max=%d, Stddev=%.2f : scroll", (d1 + d2) / 2.0,
                Math.max(d1, d2), Math.abs(d1 - d2) / Math.sqrt(2)), lines.get(dump + 4));
    }
}
