/*
 * Keeps an in-memory ring of formatted log lines and mirrors it to a private file while
 * diagnostics are switched on in a dedicated SharedPreferences file. init builds the store and
 * binds the enabled flag to the preference through a change listener. i and e always log through
 * Timber, and append to the store only while the flag is set. Each append triggers a debounced
 * flush on one daemon thread, which rewrites the whole file from a snapshot of the ring.
 * setEnabled, isEnabled, getLogFile and shutdown rely on init having run first.
 */
package org.velrolia.meteorgram.common;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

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
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import timber.log.Timber;

public class DiagnosticsLogger {

    private static final String PREF_KEY_DIAGNOSTICS = "diagnostics";
    private static DiagnosticsStore diagnosticsStore;
    private static boolean enabled;
    private static SharedPreferences prefs;
    /**
     * Kept in a static field because SharedPreferences holds registered listeners only weakly; a
     * lambda referenced nowhere else could be collected and stop updating the flag.
     */
    private static SharedPreferences.OnSharedPreferenceChangeListener onSharedPreferenceChangeListener;

    public static class DiagnosticsStore {
        private final int capacity;
        private final int maxLineChars;
        private final long flushDebounceMs;
        /**
         * Written by the flusher thread and read by callers of append, hence volatile.
         */
        private volatile long lastFlushMs = 0;
        private final ArrayDeque<String> buffer;
        private final Object lock = new Object();
        private final ScheduledExecutorService scheduler =
                Executors.newSingleThreadScheduledExecutor(r -> {
                    Thread t = new Thread(r, "diag-flusher");
                    t.setDaemon(true);
                    return t;
                });
        private final File file;
        private ScheduledFuture<?> pendingFlush;
        /**
         * SimpleDateFormat is not thread-safe, so append formats only while holding a lock on this
         * instance.
         */
        private final SimpleDateFormat iso = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ", Locale.US);

        public DiagnosticsStore(Context ctx, int capacity, int maxLineChars, long flushDebounceMs) {
            this.capacity = capacity;
            this.maxLineChars = maxLineChars;
            this.flushDebounceMs = flushDebounceMs;
            this.buffer = new ArrayDeque<>(capacity);
            File dir = new File(ctx.getFilesDir(), "diagnostics");
            dir.mkdirs();
            this.file = new File(dir, "diagnostics.log");
        }

        public void append(String level, String tag, String msg) {
            // The suffix is added after cutting, so a truncated line ends up slightly longer than
            // maxLineChars.
            if (msg != null && msg.length() > maxLineChars) {
                msg = msg.substring(0, maxLineChars) + "\u2026(truncated)";
            }
            String ts;
            synchronized (iso) {
                ts = iso.format(new Date());
            }
            // Produces lines such as timestamp|I|main|Net|loaded, with NoTag and an empty message
            // standing in for nulls.
            String line = ts
                    + "|" + level
                    + "|" + Thread.currentThread().getName()
                    + "|" + (tag != null ? tag : "NoTag")
                    + "|" + (msg != null ? msg : "");
            synchronized (lock) {
                // Drops the oldest line once the buffer is full, so the store keeps the newest
                // capacity lines.
                if (buffer.size() == capacity) buffer.removeFirst();
                buffer.addLast(line);
            }
            debounceFlush();
        }

        private void debounceFlush() {
            long now = System.currentTimeMillis();
            synchronized (lock) {
                // If the last flush began at least 5 s ago, a flush runs at once. Otherwise any
                // pending flush is cancelled and a new one is scheduled flushDebounceMs later, so
                // a burst of appends yields a single write once it settles.
                if (now - lastFlushMs >= 5_000) {
                    scheduler.execute(this::flushBlocking); // immediate

                } else {
                    if (pendingFlush != null) pendingFlush.cancel(false);
                    pendingFlush = scheduler.schedule(this::flushBlocking, flushDebounceMs, TimeUnit.MILLISECONDS);
                }
            }
        }

        private void flushBlocking() {
            // Recorded at the start of the write, so the 5 s window counts from when a flush
            // began.
            lastFlushMs = System.currentTimeMillis();
            List<String> snapshot = snapshot();
            StringBuilder sb = new StringBuilder(Math.max(256, snapshot.size() * 80));
            for (String s : snapshot) sb.append(s).append('\n');
            Log.e("diag", "flushing diagnostics");
            // Opened without append, so the file always matches the current ring and never grows
            // past capacity lines; write errors are dropped.
            try (FileOutputStream fos = new FileOutputStream(file, false)) {
                fos.write(sb.toString().getBytes(StandardCharsets.UTF_8));
                Log.e("diag", "flushing diagnostics DONE");
            } catch (Exception ignore) {
            }
        }

        public List<String> snapshot() {
            synchronized (lock) {
                return new ArrayList<>(buffer);
            }
        }

        public String readText() {
            List<String> lines = snapshot();
            if (lines.isEmpty()) return "";
            StringBuilder sb = new StringBuilder(Math.max(256, lines.size() * 80));
            for (String s : lines) sb.append(s).append('\n');
            return sb.toString();
        }

        public File getFile() {
            return this.file;
        }

        public void shutdown() {
            scheduler.shutdown();
        }

    }

    public static void init(Context ctx) {
        // Keeps 2000 lines of at most 1024 characters each, and flushes 1000 ms after the last
        // append in a burst.
        diagnosticsStore = new DiagnosticsStore(ctx, 2000, 1024, 1000);
        prefs = ctx.getSharedPreferences("diagnostics", Context.MODE_PRIVATE);
        onSharedPreferenceChangeListener = (sharedPreferences, key) -> {
            if (PREF_KEY_DIAGNOSTICS.equals(key)) {
                manageEnabling();
            }
        };

        prefs.registerOnSharedPreferenceChangeListener(onSharedPreferenceChangeListener);
        // Reads the stored value once here, since the listener fires only on later changes.
        manageEnabling();
    }

    private static void manageEnabling() {
        DiagnosticsLogger.enabled = prefs.getBoolean(PREF_KEY_DIAGNOSTICS, false);
    }

    public static void i(String tag, String format, Object... args) {
        Timber.tag(tag).i(format, args);
        // Before init the store is null, so calls made then reach only Timber.
        if (enabled && diagnosticsStore != null) {
            diagnosticsStore.append("I", tag, String.format(format, args));
        }
    }

    public static void e(Throwable ex, String tag, String format, Object... args) {
        Timber.tag(tag).e(ex, format, args);
        if (enabled && diagnosticsStore != null) {
            // ex must be non-null because its class name is read; the line ends with
            // ex=Type:message.
            diagnosticsStore.append("E", tag, String.format(format, args)+" ex="+ex.getClass().getSimpleName()+":"+ex.getMessage());
        }
    }

    public static File getLogFile() {
        return diagnosticsStore.getFile();
    }

    public static void setEnabled(boolean enabled) {
        // apply writes asynchronously, and the listener then updates the enabled flag.
        prefs.edit().putBoolean(PREF_KEY_DIAGNOSTICS, enabled).apply();
    }

    public static boolean isEnabled() {
        // Reads the preference itself rather than the cached flag.
        return prefs.getBoolean(PREF_KEY_DIAGNOSTICS, false);
    }

    public static void shutdown() {
        diagnosticsStore.shutdown();
    }
}
