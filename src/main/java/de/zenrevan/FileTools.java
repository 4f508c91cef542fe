/*
 * Static helpers for reading and writing text and bytes, turning absolute paths into relative
 * ones, searching directories with '*' patterns and formatting errors. Read and write failures
 * surface as AppException values built from ErrorCode. The file streams opened by readFileText,
 * writeTextFile and readBytes are released through closeQuietly in finally blocks. findFiles
 * converts its pattern to a regex and hands it to collectFiles, which walks the tree and lets
 * addIfMatches test each name. readFile and writeFile delegate to readFileText and writeTextFile
 * with no progress listener.
 */
package de.zenrevan;

import android.os.NetworkOnMainThreadException;

import de.zenrevan.AppException.ErrorCode;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.StringReader;
import java.io.StringWriter;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

// ------------------------------------------------------------------------------------------------
public abstract class FileTools
// ================================================================================================
{
    public abstract static class ProgressListener   { }

    public static final Charset UTF8 = Charset.forName("UTF-8");

    /**
     * Reads until end of stream into a GrowableBytes that starts at 10000 bytes and doubles
     * whenever it is full, so a 25000-byte stream grows it to 20000 and then 40000. Each read
     * fills the free space between the current length and the capacity. The stream is not closed
     * here, and any failure is rethrown as ERR_FILELOAD naming streamSource.
     */
    public static GrowableBytes readStreamFully(InputStream stream, String streamSource) throws AppException {
        // ---------- Internal vars ---------------------------------------------------------
        GrowableBytes bytes;
        int count;
        // ---------- Parameter validation --------------------------------------------------
        assert stream != null;
        assert streamSource != null;
        // ---------- Implementation --------------------------------------------------------
        try {
            bytes = new GrowableBytes(10000);
            while (true) {
                count = stream.read(bytes.getBytes(), bytes.getLength(), bytes.capacity() - bytes.getLength());
                if (count == -1)  break;
                bytes.setLength(bytes.getLength() + count);
                // Interruption is checked after each chunk. The ERR_INTERRUPTED exception thrown
                // here is caught by the catch below and reaches the caller wrapped as
                // ERR_FILELOAD.
                if (Thread.currentThread().isInterrupted())
                    throw ErrorCode.ERR_INTERRUPTED.toException();
                // Growing only when full keeps the next read's length above zero; a zero-length
                // read returns 0 instead of -1 and would never end the loop.
                if (bytes.getLength() == bytes.capacity())  bytes.ensureCapacity(bytes.getLength() * 2);
            }
        } catch (Throwable e) {
            throw ErrorCode.ERR_FILELOAD.withCause(e, streamSource);
        }
        return bytes;
    }

    public static boolean isBlank(String text) {
        // A null or empty text, or one of only spaces, tabs and line breaks, counts as blank.
        return text == null || StrUtil.indexOfAnyBut(text, " \t\n\r") < 0;
    }

    public static boolean isNullOrEmpty(String value) {
        return value == null || value.length() == 0;
    }

    // Replaces the extension of the file name; an empty extension just strips it
    public static File withExtension(File file, String newExtension) {
        // ---------- Internal vars ---------------------------------------------------------
        String parent;
        String baseName;
        int i;
        // ---------- Parameter validation --------------------------------------------------
        if (file == null)  return null;
        // ---------- Implementation --------------------------------------------------------
        parent = file.getParent();
        baseName = file.getName();
        // Only the last dot counts, so "a.tar.gz" with "zip" gives "a.tar.zip". A name without a
        // dot is kept whole, and a name like ".cfg" becomes empty before the new extension is
        // added.
        i = baseName.lastIndexOf('.');
        if (i >= 0)  baseName = baseName.substring(0, i);
        if (!isNullOrEmpty(newExtension)) {
            // A missing leading dot is supplied, so "txt" and ".txt" give the same name.
            baseName += newExtension.charAt(0) != '.' ? '.' + newExtension : newExtension;
        }
        // A bare name has no parent, so the result stays a bare relative name.
        if (parent == null)  return new File(baseName);
        return new File(parent, baseName);
    }

    /**
     * Reads all text from a reader.
     *
     * @param fullSource Used for error reporting
     */
    public static String readAllLines(
        BufferedReader textReader, String fullSource, ProgressListener progressIndica
    ) throws AppException {
        // ---------- Internal vars ---------------------------------------------------------
        StringBuilder text;
        String line;
        // ---------- Parameter validation --------------------------------------------------
        assert textReader != null;
        assert fullSource != null;
        // ---------- Implementation --------------------------------------------------------
        text = new StringBuilder(10000);
        // Every line is followed by '\n' whatever its original terminator, so "a\r\nb" yields
        // "a\nb\n", and a final newline appears even when the input had none. The reader is not
        // closed here; readFileText closes its own.
        try {
            while (true) {
                line = textReader.readLine();
                if (line == null)  break;
                text.append(line);
                text.append('\n');
            }
        } catch (Throwable e) {
            throw ErrorCode.ERR_FILELOAD.withCause(e, fullSource);
        }
        return text.toString();
    }

    public static String readFile(String path) throws AppException {
        return readFileText(path, null);
    }

    public static String readFileText(String fname, ProgressListener progressInd) throws AppException {
        // ---------- Internal vars ---------------------------------------------------------
        File file;
        String content;
        BufferedReader fil;
        // ---------- Parameter validation --------------------------------------------------
        assert ! isNullOrEmpty(fname);
        // ---------- Implementation --------------------------------------------------------
        file = new File(fname);
        // A missing or unreadable file fails early as ERR_FILEOPEN. Later failures, including an
        // AppException from readAllLines, are rewrapped as ERR_FILELOAD. The reader gets no
        // charset argument, so the platform default charset decodes the bytes.
        if (! file.canRead())  throw ErrorCode.ERR_FILEOPEN.withArgs(fname);
        fil = null;
        try {
            fil = new BufferedReader(new InputStreamReader(new FileInputStream(file.getAbsolutePath())));
            content = readAllLines(fil, fname, progressInd);
        } catch (Throwable e) {
            throw ErrorCode.ERR_FILELOAD.withCause(e, fname);
        } finally {
            closeQuietly(fil);
        }
        return content;
    }

    /**
     * Try to figure out a path to some file relative to some base directory.
     *
     * @param baseDir Expected to point to a directory which need not exist; defaults to the base directory.
     * @param absPath The to be transformed path.
     * @param maxLevelsUp Maximum number of levels to go up; beyond that absPath is returned unchanged.
     */
    public static String relativePath(String baseDir, String absPath, int maxLevelsUp) {
        // ---------- Internal vars ---------------------------------------------------------
        ImmutableArray parts;
        ImmutableArray targetParts;
        int common;
        int limit;
        int i;
        StringBuilder relative;
        boolean isTrailingSlash;
        // ---------- Parameter validation --------------------------------------------------
        if (isNullOrEmpty(baseDir))  baseDir = SdkApplication.getStorageDirectory().getAbsolutePath();
        assert ((! isNullOrEmpty(baseDir)) && (!isNullOrEmpty(absPath)));
        // ---------- Implementation --------------------------------------------------------
        if (
            baseDir.length() >= 2 && absPath.length() >= 2
            && baseDir.charAt(1) == ':' && absPath.charAt(1) == ':'
            && baseDir.charAt(0) != absPath.charAt(0)
        ) {
            return absPath;  // Different drive letters
        }
        // A trailing separator of the base directory is ignored
        parts = StrUtil.split(
            "\\/".indexOf(baseDir.charAt(baseDir.length() - 1)) >= 0
                ? baseDir.substring(0, baseDir.length() - 1)
                : baseDir,
            "\\/"
        );
        targetParts = StrUtil.split(absPath, "\\/");
        // Remembered so that a trailing separator on absPath is reproduced at the end of the
        // result.
        isTrailingSlash = StrUtil.lastIndexOfAny(absPath, "\\/") == absPath.length() - 1;
        // First drop common prefix
        limit = Math.min(parts.size(), targetParts.size());
        for (common = 0; common < limit; ++ common) {
            if (! ((String) parts.get(common)).equals(targetParts.get(common)))  break;
        }
        // Each unshared base component costs one "..". With 4 base components and 2 shared, two
        // levels are needed, so a maxLevelsUp of 1 returns absPath unchanged.
        if (parts.size() - common > maxLevelsUp)  return absPath;
        // Then add ".." for the remaining base path parts
        relative = new StringBuilder(1000);
        // Worked example: base components a, b, c and target components a, x, y.txt share one
        // component. That leaves two levels, giving "../../", then "x/" and finally "y.txt", for
        // "../../x/y.txt" with '/' as separator.
        for (i = parts.size() - common; i > 0; -- i) {
            relative.append("..");
            relative.append(File.separatorChar);
        }
        // Then add trailing parts of target
        for (i = common; i < targetParts.size() - 1; ++ i) {
            relative.append((String) targetParts.get(i));
            relative.append(File.separatorChar);
        }
        if (! ((String) targetParts.last()).isEmpty()) {
            relative.append((String) targetParts.last());
            if (isTrailingSlash)  relative.append(File.separatorChar);
        }
        return relative.toString();
    }

    /**
     * The first argument serves as the base directory and the second as the target, allowing at
     * most two levels up.
     */
    public static String relativeTo(String absPath, String path) {
        return relativePath(absPath, path, 2);
    }

    public static String stackTraceToString(Throwable e) {
        // ---------- Internal vars ---------------------------------------------------------
        StringWriter writer;
        // ---------- Parameter validation --------------------------------------------------
        // ---------- Implementation --------------------------------------------------------
        writer = new StringWriter(1000);
        e.printStackTrace(new PrintWriter(writer));
        return writer.toString();
    }

    /**
     * Searches a directory for files whose names match a simple '*' wildcard pattern.
     */
    public static ArrayList<File> findFiles(String baseDir, String globPatterns, boolean isRecursive) {
        // ---------- Internal vars ---------------------------------------------------------
        final boolean                       fINTERACTIVE_CALLER;
        ArrayList<File>                     matches;
        Pattern                             pattern;
        String                              patt;
        StringBuilder                       plainPattern;
        char                                c;
        long                                start;
        // ---------- Parameter validation --------------------------------------------------
        // ---------- Implementation --------------------------------------------------------
        matches = new ArrayList<File>();
        // Build RegExp from non-regexp pattern (only '*' is supported as wildcard).
        pattern = null;
        if (! isNullOrEmpty(patt = globPatterns)) {
            // Each '*' becomes a run of any characters except , < > * ? " and '. Everything else
            // passes through as regex syntax, so "*.log" becomes that run followed by ".log".
            patt = patt.replaceAll("\\*", "[^,<>\\*\\?\"']*");
            // Only '$' is escaped, so a pattern such as "$*" matches a literal dollar sign
            // followed by the run.
            if (patt.indexOf('$') >= 0) {
                // Escape '$' so it is matched literally
                plainPattern = new StringBuilder(patt.length() + 100);
                for (int i = 0; i < patt.length(); ++ i) {
                    c = patt.charAt(i);
                    if (c == '$')  plainPattern.append('\\');
                    plainPattern.append(c);
                }
                pattern = Pattern.compile(plainPattern.toString());
            } else {
                pattern = Pattern.compile(patt);
            }
        }
        // The search is timed. When it takes over 1000 ms and DeviceServices.isInteractive() was
        // true before it began, a warning gives the time in seconds, e.g. 1500 ms as "1.5s".
        start = System.currentTimeMillis();
        fINTERACTIVE_CALLER = DeviceServices.isInteractive();
        try {
            if (false)  throw new IOException();
            // narrowOnDirs is false, so only files are matched; directories are just descended
            // into when isRecursive is set. A null pattern, which comes from an empty
            // globPatterns, accepts every file.
            return collectFiles(matches, new File(baseDir), isRecursive, pattern, false);
        } catch (IOException _e) {
            Logger.warn("FXtools", describeError(_e));
            return matches;
        } finally {
            start = System.currentTimeMillis() - start;
            if (start > 1000 && fINTERACTIVE_CALLER) {
                Logger.warnFormat(
                    "FXtools", "Need %.1fs to search for '%s' files in '%s'!",
                    start * .001, globPatterns, baseDir
                );
            }
        }
    }

    /**
     * Walks dir's children depth-first, appending matches to result and returning that same list.
     * With narrowOnDirs only directories are tested against the pattern, otherwise only files;
     * subdirectories are descended into either way when isRecursive is set. If listFiles returns
     * null or an empty array, as for a plain file or an unreadable directory, result is left
     * unchanged.
     */
    public static ArrayList<File> collectFiles(final ArrayList<File> result, File dir, boolean isRecursive, Pattern pattern, boolean narrowOnDirs) {
        // ---------- Internal vars ---------------------------------------------------------
        File[]                              children;
        // ---------- Parameter validation --------------------------------------------------
        if (isEmptyArray(children = dir.listFiles()))  return result;
        for (File child : children) {
            if (child.isDirectory()) {
                if (narrowOnDirs)  addIfMatches(result, child, pattern);
                if (isRecursive)  collectFiles(result, child, isRecursive, pattern, narrowOnDirs);
            } else if (! narrowOnDirs) {
                addIfMatches(result, child, pattern);
            }
        }

        return result;
    }

    /**
     * Describes this throwable in a single line.
     */
    public static String describeError(final Throwable e) {
        // ---------- Internal vars ---------------------------------------------------------
        String                              dump;
        String                              msg;
        // ---------- Implementation --------------------------------------------------------
        if (e == null)  return null;
        if (e instanceof AppException)  return ((AppException)e).getMessage();
        dump = e.toString();
        msg = e.getMessage();
        // An AppException gives its own message. Otherwise the message is appended only when
        // toString does not already contain it, so IOException("disk full") gives
        // "java.io.IOException: disk full" with the message once, not twice. A null throwable
        // yields null.
        if (isNullOrEmpty(msg) || dump.contains(msg))  return dump;
        return dump + ": " + msg;
    }

    public static void writeFile(String fname, String text) throws AppException {
        writeTextFile(fname, text, null);
    }

    /**
     * Splits the text into lines and writes each one followed by the platform line separator via
     * newLine. So "a\nb" and "a\r\nb" both give a, separator, b, separator, and empty text gives
     * an empty file. FileOutputStream without append replaces an existing file, and the default
     * charset encodes the text. Failures become ERR_FILESAVE.
     */
    public static void writeTextFile(String fname, String text, final ProgressListener progressInd) throws AppException {
        // ---------- Internal vars ---------------------------------------------------------
        BufferedWriter outputfil;
        BufferedReader inputBuffer;
        File file;
        String oneLine;
        // ---------- Parameter validation --------------------------------------------------
        assert ! isNullOrEmpty(fname);
        assert text != null;
        // ---------- Implementation --------------------------------------------------------
        file = new File(fname);
        outputfil = null;
        try {
            outputfil = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(file.getAbsolutePath())));
            inputBuffer = new BufferedReader(new StringReader(text));
            while (true) {
                oneLine = inputBuffer.readLine();
                if (oneLine == null) break;
                outputfil.write(oneLine, 0, oneLine.length());
                outputfil.newLine();
            }
            outputfil.flush();
        } catch (Throwable e) {
            throw ErrorCode.ERR_FILESAVE.withCause(e, fname);
        } finally {
            closeQuietly(outputfil);
        }
    }

    /**
     * A null pattern accepts every name. Otherwise only the first match found is checked, and it
     * must end at the name's last character. Its start is not anchored, so a pattern built from
     * "b*" also accepts "ab".
     */
    public static void addIfMatches(ArrayList<File> result, File name, Pattern pattern) {
        // ---------- Implementation --------------------------------------------------------
        if (pattern == null)  result.add(name);
        else {
            Matcher matcher = pattern.matcher(name.getName());
            if (matcher.find()) {
                if (matcher.end() == name.getName().length()) {
                    result.add(name);
                }
            }
        }
    }

    public static boolean isEmptyArray(Object[] array) {
        return array == null || array.length == 0;
    }

    /**
     * Sizes the array from the file length at call time, cast to int, and fills it with one read
     * call. An unreadable file fails as ERR_FILEOPEN naming only the file name; other failures
     * fail as ERR_FILELOAD.
     */
    public static byte[] readBytes(File sourceFile) throws AppException {
        // ---------- Internal vars ---------------------------------------------------------
        FileInputStream fil;
        byte[] octets;
        int noRead;
        // ---------- Parameter validation --------------------------------------------------
        assert sourceFile != null;
        // ---------- Implementation --------------------------------------------------------
        if (! sourceFile.canRead())  throw ErrorCode.ERR_FILEOPEN.withArgs(sourceFile.getName());
        fil = null;
        try {
            fil = new FileInputStream(sourceFile.getAbsolutePath());
            int fileLen = (int)sourceFile.length();
            octets = new byte[fileLen];
            noRead = fil.read(octets);
            assert noRead == fileLen;
        } catch (Throwable e) {
            throw ErrorCode.ERR_FILELOAD.withCause(e, sourceFile.getName());
        } finally {
            closeQuietly(fil);
        }
        return octets;
    }

    /**
     * Deletes children depth-first before the directory itself, and a plain file goes straight to
     * delete. Only the final delete's result is returned, so a child that could not be removed
     * shows up as false while the directory is still non-empty.
     */
    public static boolean deleteRecursively(File dir) {
        // ---------- Internal vars ---------------------------------------------------------
        // ---------- Parameter validation --------------------------------------------------
        assert dir != null;
        // ---------- Implementation --------------------------------------------------------
        if (dir.isDirectory()) {
            for (File child : dir.listFiles()) {
                if (child.isDirectory())  deleteRecursively(child);
                else  child.delete();
            }
        }
        return dir.delete();
    }

    /**
     * Re-sets the interrupt flag after an interrupted sleep, so a later isInterrupted() check,
     * like the one in readStreamFully, still sees it.
     */
    public static void sleep(int milliseconds) {
        try {
            Thread.sleep(milliseconds);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    /**
     * A null stream is ignored, and every close failure is swallowed.
     */
    public static void closeQuietly(final Closeable stream) {
        // ---------- Internal vars ---------------------------------------------------------
        // ---------- Parameter validation --------------------------------------------------
        // ---------- Implementation --------------------------------------------------------
        if (stream == null)  return;
        try {
            stream.close();
        } catch (Throwable e) {
            // NetworkOnMainThreadException arises when a network stream is closed on the main
            // thread, so the close is retried on a new thread. Failures of the retry are swallowed
            // too.
            if (e instanceof NetworkOnMainThreadException) {
                new Thread("FXtools.close()") {
                    @Override
                    public void run() {
                        closeQuietly(stream);  // Retry off the main thread
                    }
                }.start();
            }
        }
    }
}
// ================================================================================================
// end class FileTools
