/*
 * Static helpers that create directories, copy a directory tree file by file, write a directory
 * tree into a zip archive and delete a tree from the bottom up. copyDir, addEntries and delete
 * each call themselves on subdirectories, so they walk the whole tree depth-first. Failures are
 * thrown as IOException, because the File calls they wrap report failure only through their return
 * value.
 */
package com.topcmm.core.util;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * File helpers: make, copy, zip and delete files and directory trees.
 */
public final class FileUtil {

	private FileUtil() {
	}

	public static void makeDirs(final String path) throws IOException {
		final File dir = new File(path);
		// mkdirs returns false both on failure and when the directory already exists, so the
		// isDirectory check keeps an existing directory from being treated as an error.
		if (!dir.mkdirs() && !dir.isDirectory()) {
			throw new IOException("cannot create directory " + path);
		}
	}

	public static void copyDir(final String src, final String dst) throws IOException {
		final File[] files = new File(src).listFiles();
		// listFiles returns null when src is not a directory or cannot be read.
		if (files == null) {
			throw new IOException("not a directory: " + src);
		}
		makeDirs(dst);
		for (int i = 0; i < files.length; i++) {
			// Each child keeps its own name under dst, so the copied tree has the same layout as
			// src, and existing files are overwritten by copyFile.
			final String target = dst + File.separator + files[i].getName();
			if (files[i].isDirectory()) {
				copyDir(files[i].getPath(), target);
			} else {
				copyFile(files[i].getPath(), target);
			}
		}
	}

	public static void copyFile(final String src, final String dst) throws IOException {
		Files.copy(new File(src).toPath(), new File(dst).toPath(), StandardCopyOption.REPLACE_EXISTING);
	}

	/**
	 * Zips the directory; entry names start with the directory's own name.
	 */
	public static void zip(final String dir, final String zipPath) throws IOException {
		final File root = new File(dir);
		final ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zipPath));
		try {
			addEntries(out, root, root.getName());
		} finally {
			out.close();
		}
	}

	private static void addEntries(final ZipOutputStream out, final File file, final String entryName) throws IOException {
		if (file.isDirectory()) {
			// A directory gets its own entry ending in "/", so empty directories are kept in the
			// archive.
			out.putNextEntry(new ZipEntry(entryName + "/"));
			out.closeEntry();
			final File[] files = file.listFiles();
			if (files == null) {
				throw new IOException("cannot list " + file);
			}
			for (int i = 0; i < files.length; i++) {
				addEntries(out, files[i], entryName + "/" + files[i].getName());
			}
		} else {
			out.putNextEntry(new ZipEntry(entryName));
			Files.copy(file.toPath(), out);
			out.closeEntry();
		}
	}

	/**
	 * Deletes a file or a directory tree; a missing path is left alone.
	 */
	public static void delete(final String path) throws IOException {
		final File file = new File(path);
		if (!file.exists()) {
			return;
		}
		// Children are deleted first because File.delete fails on a directory that still has
		// entries.
		if (file.isDirectory()) {
			final File[] files = file.listFiles();
			if (files != null) {
				for (int i = 0; i < files.length; i++) {
					delete(files[i].getPath());
				}
			}
		}
		// This also covers a directory whose listing came back null, because delete then fails
		// while entries remain.
		if (!file.delete()) {
			throw new IOException("cannot delete " + path);
		}
	}
}
