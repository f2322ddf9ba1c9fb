package com.evdaro.psdg.android.logging;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.Context;
import android.os.Environment;

import com.evdaro.psdg.android.commons.Prefs;
import com.evdaro.psdg.android.handler.SprintExceptionHandler;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.Predicate;
import java.util.zip.GZIPInputStream;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowStatFs;

@RunWith(RobolectricTestRunner.class)
public class LoggingTest {

    private final Context mContext = RuntimeEnvironment.getApplication();

    @Test
    public void logsToLogcatWithTheTagPrefixAndToTheFileWithItsPattern() throws Exception {
        // Level INFO, file app.log, the default pattern, and "Zone:" as the logcat tag prefix.
        Log4JConfigurer.configure(mContext, Level.INFO, "app.log", Log4JConfigurer.DEFAULT_FILEPATTERN, "Zone:");
        Logger log = Logger.getLogger("zone.Test");
        log.info("hello");
        log.debug("not at INFO");

        // The logcat tag is the prefix followed by the logger name.
        List<ShadowLog.LogItem> logcat = ShadowLog.getLogsForTag("Zone:zone.Test");
        // The DEBUG line is below INFO and reaches neither logcat nor the file.
        assertEquals(1, logcat.size());
        assertEquals("hello", logcat.get(0).msg.trim());
        List<String> lines = Files.readAllLines(new File(mContext.getFilesDir(), "app.log").toPath());
        assertEquals(1, lines.size());
        // Date, time, level, then the calling class; the caller is this test class, not the logger
        // name.
        assertTrue(lines.get(0), lines.get(0).matches(
                "\\d{4}-\\d\\d-\\d\\d [\\d:,]+ - \\[INFO\\]:\\[" + LoggingTest.class.getName() + "\\] - hello"));
    }

    @Test
    public void logcatOnlyWritesNoFile() {
        Log4JConfigurer.configureLogcatOnly(mContext, Level.INFO, "Zone:");
        Logger.getLogger("zone.Test").warn("careful");

        assertEquals("careful", ShadowLog.getLogsForTag("Zone:zone.Test").get(0).msg.trim());
        assertFalse(new File(mContext.getFilesDir(), "app.log").exists());
    }

    @Test
    public void aLoggerLevelFromTheMapOutlastsTheConfiguration() throws Exception {
        // The root level is INFO, but zone.Quiet is held at WARN.
        Log4JConfigurer.configure(mContext, Level.INFO, true, true, Collections.singletonMap("zone.Quiet", Level.WARN),
                "app.log", Log4JConfigurer.DEFAULT_FILEPATTERN, "Zone:", false);
        Logger.getLogger("zone.Quiet").info("hidden");
        Logger.getLogger("zone.Quiet").warn("shown");

        List<String> lines = Files.readAllLines(new File(mContext.getFilesDir(), "app.log").toPath());
        assertEquals(1, lines.size());
        assertTrue(lines.get(0), lines.get(0).endsWith(" - shown"));
    }

    private static JsonArray waitForLogs(File file, Predicate<JsonArray> done) throws InterruptedException {
        // Polls every 20 ms for up to 20 s; a missing or half-written file fails to parse and is
        // tried again.
        for (long end = System.nanoTime() + 20_000_000_000L; System.nanoTime() < end; Thread.sleep(20)) {
            try (InputStreamReader in = new InputStreamReader(new GZIPInputStream(new FileInputStream(file)), "UTF-8")) {
                JsonObject json = JsonParser.parseReader(in).getAsJsonObject();
                // Every read must come from the ERROR channel.
                assertEquals("ERROR", json.getAsJsonObject("logHeader").get("channel").getAsString());
                JsonArray logs = json.getAsJsonArray("logs");
                if (done.test(logs)) {
                    return logs;
                }
            } catch (Exception notYetWritten) {
            }
        }
        fail("timed out");
        return null;
    }

    /**
     * The crash happens on its own thread, so the default handler gets it; join returns only after
     * the handler has run there.
     */
    private static void crash(RuntimeException e) throws InterruptedException {
        Thread t = new Thread(() -> {
            throw e;
        });
        t.start();
        t.join();
    }

    private static String time(JsonArray logs, int i) {
        return logs.get(i).getAsJsonObject().get("timeStamp").getAsString();
    }

    private static String desc(JsonArray logs, int i) {
        return logs.get(i).getAsJsonObject().getAsJsonObject("detail").get("desc").getAsString();
    }

    @Test
    public void uncaughtExceptionsGoToTheErrorChannelFileOncePerKind() throws Exception {
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 1000, 1000, 1000);
        Log4JConfigurer.configure(mContext, Level.INFO, "app.log", null, "Zone:");
        List<Throwable> chained = new ArrayList<>();
        Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
        // Set first, so the handler installed next finds it as the default one and passes every
        // crash on; chained counts them.
        Thread.setDefaultUncaughtExceptionHandler((t, e) -> chained.add(e));
        try {
            Thread.setDefaultUncaughtExceptionHandler(new SprintExceptionHandler(new Prefs(mContext)));
            RuntimeException boom = new IllegalStateException("boom");
            // The file the ERROR channel is expected to write.
            File file = new File(mContext.getFilesDir(), "ERROR/ERROR_1.log.gz");

            crash(boom);
            JsonArray logs = waitForLogs(file, l -> l.size() == 1);
            assertTrue(desc(logs, 0).startsWith("java.lang.IllegalStateException: boom"));
            assertEquals(1, chained.size());

            // The same crash again is merged into its entry (its time moves on), another one is added
            String first = time(logs, 0);
            Thread.sleep(1100); // the stored time has whole seconds
            crash(boom);
            // Waits until the first entry's time has changed, i.e. the repeat was merged.
            waitForLogs(file, l -> !first.equals(time(l, 0)));
            crash(new UnsupportedOperationException("other"));
            logs = waitForLogs(file, l -> l.size() > 1);
            assertEquals(2, logs.size());
            assertEquals(1, logs.get(0).getAsJsonObject().getAsJsonObject("detail").get("numberOfTimes").getAsInt());
            assertTrue(desc(logs, 1).startsWith("java.lang.UnsupportedOperationException: other"));
            // Every crash, merged or not, reached the earlier handler: three in all.
            assertEquals(3, chained.size());
        } finally {
            // Restored so later tests in the same JVM do not get this handler.
            Thread.setDefaultUncaughtExceptionHandler(previous);
        }
    }
}
