/*
 * Tracks the storage file for one named stream per UTC day. refreshDayStart keeps the window from
 * dayStart to dayEnd current and deletes the held file after a large jump in days. fileName and
 * oldFileName build names from the stream name, the TrackingController device id and the day
 * start. prepareFile combines these to pick today's file and report whether it is new. File names
 * call TrackingController.get(), so the controller must be initialized first.
 */
package de.zenrevan;

import java.io.File;
import java.util.Calendar;
import java.util.Locale;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

public final class DailyFileRecord {
    public static final TimeZone UTC;

    static {
        UTC = new SimpleTimeZone(0, "UTC");
    }

    public final String name;
    public final Calendar calendar;
    public long dayStart;
    public long dayEnd;
    public File file;
    /**
     * While set, refreshDayStart returns the stored day start unchanged, so the day and its file
     * stay fixed.
     */
    public boolean pending;
    public int fileVersion;

    public DailyFileRecord(final String name) {
        this.name = name;
        this.calendar = Calendar.getInstance(DailyFileRecord.UTC);
    }

    public final long refreshDayStart() {
        if (this.pending) {
            return this.dayStart;
        }
        final long currentTimeMillis = System.currentTimeMillis();
        long dayStart = this.dayStart;
        // Recomputes only when now lies outside the stored window; the first call always does,
        // since dayStart and dayEnd start at 0.
        if (currentTimeMillis <= dayStart || currentTimeMillis >= this.dayEnd) {
            this.calendar.setTimeInMillis(currentTimeMillis);
            // Calendar fields 14, 13, 12 and 11 are MILLISECOND, SECOND, MINUTE and HOUR_OF_DAY,
            // so this truncates now to midnight UTC.
            this.calendar.set(14, 0);
            this.calendar.set(13, 0);
            this.calendar.set(12, 0);
            this.calendar.set(11, 0);
            final long dayStart2 = dayStart;
            dayStart = this.calendar.getTimeInMillis();
            this.dayStart = dayStart;
            this.dayEnd = dayStart + 86400000L;
            final File file = this.file;
            if (file != null) {
                final long n = dayStart - dayStart2;
                // A forward step of up to three days keeps the file and anything else deletes it:
                // a step of 86400000 keeps it, and -86400000 deletes it.
                if (n < 0L || n > 259200000L) {
                    file.delete();
                }
            }
            return this.dayStart;
        }
        return dayStart;
    }

    public final String fileName(final long n) {
        // The day start is divided by 100000, so 86400000 appears as 864 in the name.
        return String.format(Locale.ROOT, "%s_%s_%d%s", this.name, TrackingController.get().getDeviceId(), n / 100000L, ".nq2");
    }

    public void setPending(final boolean pending) {
        this.pending = pending;
    }

    public File getFile() {
        return this.file;
    }

    public final String oldFileName(final long n) {
        return String.format(Locale.ROOT, "%s_%s_%d_%s%s", this.name, TrackingController.get().getDeviceId(), n / 100000L, "old", ".nq2");
    }

    public String getName() {
        return this.name;
    }

    public long getDayStart() {
        return this.dayStart;
    }

    public boolean prepareFile() {
        final long refreshDayStart = this.refreshDayStart();
        File file = new File(DeviceServices.getStorageDir(), this.fileName(refreshDayStart));
        final boolean exists = file.exists();
        boolean b = !exists;
        // New files get 65. An existing file is opened only while fileVersion is still 0, to read
        // its stored version; an unreadable file counts as 64, so it is moved aside.
        int fileVersion = 65;
        if (exists) {
            if (this.fileVersion == 0) {
                this.fileVersion = 65;
                try {
                    final RecordFormat tryOpen = new BinaryStore().tryOpen(file);
                    fileVersion = tryOpen.getLength();
                    tryOpen.clear();
                } catch (Throwable t) {
                    fileVersion = 64;
                }
            }
        } else {
            this.fileVersion = 65;
        }
        // an existing file with another format version is moved aside and a new one started
        if (this.fileVersion != fileVersion && exists) {
            file.renameTo(new File(DeviceServices.getStorageDir(), this.oldFileName(refreshDayStart)));
            file = new File(DeviceServices.getStorageDir(), this.fileName(refreshDayStart));
            b = true;
        }
        this.file = file;
        this.dayStart = refreshDayStart;
        // True when no file existed or the old one was renamed, meaning the chosen file is new.
        return b;
    }
}
