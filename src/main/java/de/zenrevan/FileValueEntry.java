/*
 * Stores a file path setting in SharedPreferences by wrapping a FilePathHolder. load() hands the
 * stored path string to the holder, and save() writes the holder's description back under the same
 * key. setFromString() replaces the held file with its canonical form and notifies the registry's
 * listeners only when the file changed and publishing was requested.
 */
package de.zenrevan;

import android.content.SharedPreferences;

import java.io.File;
import java.io.IOException;

public final class FileValueEntry extends Setting
{
    public final FilePathHolder valueHolder;

    public final boolean createIfMissing;

    public File currentFile;
    public final String key2;


    public FileValueEntry(FilePathHolder target, boolean createIfMissing, ConfigStore.Key key,
            ConfigStore registry, String key2_)
    {
        super(registry, key, 0, target);

        this.valueHolder = target;
        // Captured once here. setFromString() changes the holder's file but not this field, so
        // load() falls back to the path from construction time.
        this.currentFile = target.getFile();
        this.createIfMissing = createIfMissing;
        this.key2 = key2_;
    }


    public static FileValueEntry create(ConfigStore store, FilePathHolder target, ConfigStore.Key key,
            boolean createIfMissing, String key2)
    {
        FileValueEntry result = new FileValueEntry(target, createIfMissing, key, store, key2);
        result.visit(target);
        return result;
    }


    @Override
    public void load(SharedPreferences prefs) {
        // With no stored value, the path captured in the constructor is used, if there was one.
        String stored = prefs.getString(getKey(), currentFile != null ? currentFile.getAbsolutePath() : null);
        if (stored != null) {
            valueHolder.handle(stored);
        }
    }


    @Override
    public void save(SharedPreferences.Editor editor) {
        editor.putString(getKey(), valueHolder.describe());
    }


    @Override
    public void setFromString(final String newValue, boolean publish) {
        boolean changed;

        FilePathHolder fphValue = this.valueHolder;
        File oldFile = fphValue.getFile();
        File newFile = new File(newValue);
        // Equality is tested on the raw new path, before canonicalization. For example, an old
        // file /data/a and a new value /data/./a count as a change, even though both resolve to
        // the same file.
        if (oldFile != null && oldFile.equals(newFile)) {
            changed = false;
        }
        else {
            changed = true;
            try {
                newFile = newFile.getCanonicalFile();
            }
            catch (IOException ignored) {
                newFile = newFile.getAbsoluteFile();
            }

            fphValue.setFile(newFile);
        }

        if (changed && publish) {
            registry.notifyListeners();
        }
    }


    @Override
    public FilePathHolder getValue() {
        return valueHolder;
    }

}
