/*
 * Keeps one Java-serialised object in a named file inside DeviceServices.getStorageDir. write
 * replaces the whole file. read deserialises and casts to the expected class, while readUnchecked
 * returns the object without a cast. A missing file, an empty file or any read error gives null,
 * and errors are logged. The maxAge constructor deletes a file whose last modification is older
 * than maxAge milliseconds.
 */
package de.zenrevan;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

public final class SerialStore {
    public final File file;

    public SerialStore(String fileName) {
        // Before DeviceServices.init the storage directory is null, and File then resolves
        // fileName as a relative path.
        this.file = new File(DeviceServices.getStorageDir(), fileName);
    }

    public SerialStore(String fileName, long maxAge) {
        this.file = new File(DeviceServices.getStorageDir(), fileName);

        if (this.exists()) {
            // For example, with maxAge 60000 and a file modified 90 s ago, 90000 > 60000, so the
            // file is deleted.
            if (System.currentTimeMillis() - this.file.lastModified() > maxAge) {
                this.delete();
            }
        }
    }

    public <T> T read(Class<T> expectedClass) {
        if (!file.exists()) {
            return null;
        }

        FileInputStream fis = null;
        ObjectInputStream is = null;
        try {
            fis = new FileInputStream(file);
            is = new ObjectInputStream(new BufferedInputStream(fis));
            // An object of another type makes cast throw ClassCastException, which the Throwable
            // branch logs before returning null.
            return expectedClass.cast(is.readObject());
        } catch (EOFException f) {
            return null;
        } catch (Throwable e) {
            Logger.info("NCsysHlpSerialData", e);
        } finally {
            FileTools.closeQuietly(is);
            // When the ObjectInputStream constructor failed, is stays null, so the raw file stream
            // is closed here directly.
            if (is == null && fis != null) {
                try {
                    fis.close();
                } catch (IOException ignored) {
                }
            }
        }
        return null;
    }

    public void delete() {
        file.delete();
    }

    public void write(Object o) {
        // A null object is ignored, and any existing file stays as it was.
        if (o != null) {
            // Serialises writes made through the same instance only; reads take no lock.
            synchronized (this) {
                ObjectOutputStream os = null;
                try {
                    // FileOutputStream truncates the file first, so a write that fails can leave
                    // it empty or partial, and read then returns null for it.
                    os = new ObjectOutputStream(new BufferedOutputStream(new FileOutputStream(file)));
                    os.writeObject(o);
                } catch (Throwable e) {
                    Logger.debug("NCsysHlpSerialData", e);
                } finally {
                    FileTools.closeQuietly(os);
                }
            }
        }
    }

    public boolean exists() {
        return file.exists();
    }

    /**
     * Works like read but returns the deserialised object without a type check.
     */
    public Object readUnchecked() {
        if (!file.exists()) {
            return null;
        }

        FileInputStream fis = null;
        ObjectInputStream is = null;
        try {
            fis = new FileInputStream(file);
            is = new ObjectInputStream(new BufferedInputStream(fis));
            return is.readObject();
        } catch (EOFException f) {
            return null;
        } catch (Throwable e) {
            Logger.info("NCsysHlpSerialData", e);
        } finally {
            FileTools.closeQuietly(is);
            if (is == null && fis != null) {
                try {
                    fis.close();
                } catch (IOException ignored) {
                }
            }
        }
        return null;
    }
}
