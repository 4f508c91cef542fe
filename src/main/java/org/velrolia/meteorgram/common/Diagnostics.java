/*
 * Keeps a diagnostics log. info and error calls always go to Timber and, while the "diagnostics"
 * preference is on, are also formatted into a bounded in-memory buffer of lines. Each buffered
 * line triggers a flush on one background thread, which rewrites the whole log file under the
 * app's files directory with the current buffer contents. init must run first: it builds the
 * buffer, opens the preference file and registers a listener that keeps the cached enabled flag in
 * step with the preference.
 */
package org.velrolia.meteorgram.common;

import android.content.Context;
import android.content.SharedPreferences;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import timber.log.Timber;

public abstract class Diagnostics {

    public static class DiagnosticsBuffer  {
        private final int maxEntries;
        private final int maxMessageLength;

        // Ring buffer (lines)
        private final ArrayDeque<String> entries;

        // Single shared executor + timestamp formatter (allocated once)
        private final ScheduledExecutorService flusher;
        private final SimpleDateFormat timestampFormat;

        private final Object lock = new Object(); // protects entries

        /**
         * Set when a flush starts; scheduleFlush compares against it to choose between an
         * immediate and a delayed flush.
         */
        private volatile long lastFlushTime = 0;
        private final long flushDelayMillis; // ms to wait before batch flush
        /**
         * The delayed flush currently scheduled; guarded by lock and replaced, with the old one
         * cancelled, whenever another line arrives inside the throttle window.
         */
        private ScheduledFuture pendingFlush;


        // Where to write
        private final File logFile;

        public DiagnosticsBuffer(Context context, int maxEntries, int maxMessageLength, long flushDelayMillis) {
            this.maxEntries = maxEntries;
            this.maxMessageLength = maxMessageLength;
            this.flushDelayMillis = flushDelayMillis;

            this.entries = new ArrayDeque<>(maxEntries);

            // A daemon thread, so a pending flush never keeps the process alive; with a single
            // thread, flushes run one after another and never write the file at the same time.
            this.flusher = Executors.newSingleThreadScheduledExecutor(runnable -> {
                Thread t = new Thread(runnable, "diag-flusher");
                t.setDaemon(true);
                return t;
            });

            // SimpleDateFormat is NOT thread-safe, so every use is synchronized on it.
            this.timestampFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ", Locale.US);

            File baseDir = new File(context.getFilesDir(), "diagnostics");
            //noinspection ResultOfMethodCallIgnored
            baseDir.mkdirs();
            this.logFile = new File(baseDir, "diagnostics.log");
        }

        public void log(String level, String tag, String message) {
            String safeMsg = message;
            // With the default limit of 1024, a 1500-character message keeps its first 1024
            // characters followed by the truncation marker.
            if (safeMsg != null && safeMsg.length() > maxMessageLength) {
                safeMsg = safeMsg.substring(0, maxMessageLength) + "…(truncated)";
            }
            String threadName = Thread.currentThread().getName();
            String safeTag = (tag == null) ? "NoTag" : tag;

            String timestamp;
            synchronized (timestampFormat) {
                timestamp = timestampFormat.format(new Date());
            }
            // Line format is timestamp|level|thread|tag|message; a null message leaves the last
            // field empty.
            String line = timestamp + "|" + level + "|" + threadName
                    + "|" + safeTag + "|" + (safeMsg == null ? "" : safeMsg);

            synchronized (lock) {
                // Drops the oldest line when full, so with 2000 entries the 2001st line evicts the
                // first.
                if (entries.size() == maxEntries) {
                    entries.removeFirst();
                }
                entries.addLast(line);
            }

            // Schedule a batched flush (no new threads per call)
            scheduleFlush();
        }

        private void scheduleFlush() {
            long now = System.currentTimeMillis();
            synchronized (lock) {
                if (now - lastFlushTime < 5000) { // throttle: delay the flush if last flush <5s ago
                    Future previous = pendingFlush;
                    // cancel(false) does not interrupt a flush that is already writing.
                    if (previous != null) previous.cancel(false);
                    pendingFlush = flusher.schedule(this::flushToFile, flushDelayMillis, TimeUnit.MILLISECONDS);
                } else {
                    flusher.execute(this::flushToFile);
                }
            }
        }

        // Flush all buffered entries to file
        private void flushToFile() {
            List<String> lines;
            lastFlushTime = System.currentTimeMillis();
            // Copies under the lock, so logging can go on while the file is written.
            lines = snapshot(); // returns oldest→newest
            StringBuilder sb = new StringBuilder(Math.max(256, lines.size() * 80));
            for (String line : lines) sb.append(line).append('\n');

            // Overwrite entire log (use append=true if you want history)
            try (FileOutputStream fos = new FileOutputStream(logFile, /* append */ false)) {
                fos.write(sb.toString().getBytes(StandardCharsets.UTF_8));
            } catch (Exception ignore) {
            }
        }

        public List<String> snapshot() {
            synchronized (lock) {
                return new ArrayList<>(entries);
            }
        }
    }

    private static DiagnosticsBuffer buffer;
    private static SharedPreferences prefs;
    private static boolean enabled;

    /**
     * Held in a static field so it stays reachable, because SharedPreferences keeps only weak
     * references to registered listeners.
     */
    private static SharedPreferences.OnSharedPreferenceChangeListener prefsListener;
    private static final String enabledPrefName = "diagnostics";


    public static void error(final Throwable throwable, final String tag, final String message, final Object... args) {
        Timber.tag(tag).e(throwable, message, args);
        if (enabled && buffer != null) {
            // Formats with String.format and appends the exception's simple class name and
            // message, e.g. "ex=IOException:closed".
            String line = String.format(message, args)
                    + " ex=" + throwable.getClass().getSimpleName() + ":" + throwable.getMessage();
            buffer.log("E", tag, line);
        }
    }
    public static File getLogFile() {
        // Requires init to have run; before that, buffer is null.
        return buffer.logFile;
    }

    public static void info(final String tag, final String message, final Object... args) {
        Timber.tag(tag).i(message, args);
        if (enabled && buffer != null) {
            String line = String.format(message, args);
            buffer.log("I", tag, line);
        }
    }

    public static void init(final Context context) {
        // Keeps 2000 lines, at most 1024 characters per message, with a 1000 ms delay for batched
        // flushes.
        buffer = new DiagnosticsBuffer(context, 2000, 1024, 1000); // default params
        prefs = context.getSharedPreferences(enabledPrefName, Context.MODE_PRIVATE);

        prefsListener = (sp, key) -> {
            if (enabledPrefName.equals(key) ) {
                refreshEnabled();
            }
        };

        prefs.registerOnSharedPreferenceChangeListener(prefsListener);
        // Reads the current value once, since the listener only fires on later changes.
        refreshEnabled();
    }

    public static boolean isEnabled() {
        // Reads the preference directly, whereas logging checks the cached enabled field.
        return prefs.getBoolean(enabledPrefName, false);
    }

    private static void refreshEnabled() {
        enabled = prefs.getBoolean(enabledPrefName, false);
    }

    public static void setEnabled(boolean state) {
        // apply writes asynchronously; the change listener then updates the cached flag that info
        // and error check.
        prefs.edit().putBoolean(enabledPrefName,  state).apply();
    }
}
