/*
 * Writes files and directory trees into a zip archive at best deflate compression. zipFiles walks
 * the given files, recursing through directories with addDirectory, and addFile streams each plain
 * file into its own entry. Any failure becomes ERR_FILEWRITE with the archive file as argument,
 * and the output stream is closed in every case.
 */
package de.zenrevan;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.zip.Deflater;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public abstract class ZipUtils {
	
	public static void zipToFile(File zipFile, File dir) throws AppException {
		if (zipFile.exists()) {
			zipFile.delete();
		}
		// Passing dir as both base and file names every entry relative to dir.
		zipFiles(zipFile, dir, null, dir);
	}
	
	public static void zipFiles(File zipFile, File baseDir, String zipFileName, File ... files) throws AppException {
		ZipOutputStream out = null;
		try {
			out = new ZipOutputStream(new FileOutputStream(zipFile));
			out.setMethod(ZipOutputStream.DEFLATED);
			out.setLevel(Deflater.BEST_COMPRESSION);
			
			for (File file : files) {
				// With no base, each file is its own base, so a directory's entries are named
				// relative to that directory.
				File baseDir1 = baseDir == null ? file : baseDir;
				
				if (file.isDirectory()) {
					addDirectory(baseDir1, file, out);
				} else {
					// A non-null zipFileName renames every top-level plain file; putNextEntry
					// rejects a second entry with the same name by throwing ZipException.
					addFile(baseDir1, file, out, zipFileName);
				}
			}
			
		} catch (Throwable t) {
			throw AppException.ErrorCode.ERR_FILEWRITE.withCause(t, zipFile);
		} finally {
			FileTools.closeQuietly(out);
		}
	}
	
	public static void addDirectory(File baseDir, File dir, ZipOutputStream out) throws IOException {
		assert dir.isDirectory();
		
		for (File child : dir.listFiles()) {
			if (child.isDirectory()) {
				addDirectory(baseDir, child, out);
			} else {
				// Files found inside directories always get relative names, never zipFileName.
				addFile(baseDir, child, out, null);
			}
		}
	}
	
	public static void addFile(File baseDir, File f, ZipOutputStream out, String zipFileName) throws IOException {
		
		ZipEntry zipEntry = new ZipEntry(zipFileName == null ? FileTools.relativeTo(baseDir.getAbsolutePath(), f.getAbsolutePath()) : zipFileName);
		long lastModified = f.lastModified();
		zipEntry.setTime(lastModified);
		zipEntry.setComment("lm:" + Long.toString(lastModified));
		// For DEFLATED entries closeEntry compares this size with the bytes written and throws
		// ZipException if the file changed length meanwhile.
		zipEntry.setSize(f.length());
		out.putNextEntry(zipEntry);
		
		FileInputStream in = new FileInputStream(f);
		try {
			byte[] buf = new byte[8192];
			int len;
			while ((len = in.read(buf)) > 0) {
				out.write(buf, 0, len);
			}
		} finally {
			in.close();
		}
		out.closeEntry();
	}

	
}
