/*
 * Static helpers for files and paths built on java.io.File and NIO: deleting and re-creating files
 * or folders, copying a file or a whole folder tree, reading files and streams as UTF-8 text, and
 * taking path strings apart. They share no state. copyFiles walks folders recursively and hands
 * each plain file to copyFileToFile, and deleteAndTouchFolder relies on the recursive removal in
 * deleteFile. Most methods report a failure as false or null rather than throwing.
 */
package com.zenrano.xcommon.utils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

/** File and path helpers. */
public class CFileUtils {

	/** Quotes a path for a command line when it holds a space. */
	public static String quoteFilePath(String path) {
		if (path == null) return null;
		// A path that already starts with a quote is returned as is, so it is never quoted twice;
		// "C:\My dir" becomes "\"C:\My dir\"".
		if (path.indexOf(' ') < 0 || path.startsWith("\"")) return path;
		return "\"" + path + "\"";
	}

	/** Deletes the file (if any) and creates it again, empty. */
	public static boolean deleteAndTouchFile(File file) {
		try {
			if (file.exists() && !file.delete()) return false;
			// Missing parent folders are created so createNewFile can succeed; the mkdirs result
			// is ignored because the folder may already exist.
			if (file.getParentFile() != null) file.getParentFile().mkdirs();
			return file.createNewFile();
		} catch (IOException e) {
			return false;
		}
	}

	/** Deletes the folder with its content and creates it again, empty. */
	public static boolean deleteAndTouchFolder(File folder) {
		deleteFile(folder);
		// deleteFile's result is not checked, but if the folder survived, mkdirs finds it present
		// and returns false.
		return folder.mkdirs();
	}

	/** Deletes a file or a folder with its content. */
	public static boolean deleteFile(File file) {
		if (file == null || !file.exists()) return true;
		File[] children = file.listFiles();
		// Children go first because File.delete fails on a non-empty folder; listFiles gives null
		// for a plain file, which ends the recursion.
		if (children != null) for (File child : children) deleteFile(child);
		return file.delete();
	}

	/** Copies a file, or a folder's content, to the destination. */
	public static boolean copyFiles(File source, File destination, boolean override) throws IOException {
		if (source.isDirectory()) {
			destination.mkdirs();
			boolean ok = true;
			File[] children = source.listFiles();
			// &= does not short-circuit, so every child is still tried after a failure, and ok
			// ends true only if all copies succeeded.
			if (children != null) for (File child : children) ok &= copyFiles(child, new File(destination, child.getName()), override);
			return ok;
		}
		// A plain file copied onto an existing folder lands inside it under its own name;
		// otherwise destination is the target path itself.
		File target = destination.isDirectory() ? new File(destination, source.getName()) : destination;
		return copyFileToFile(source, target, override);
	}

	public static boolean copyFileToFile(File source, File destination, boolean override) {
		// An existing target is kept and reported as false unless override is set, in which case
		// REPLACE_EXISTING lets Files.copy overwrite it.
		if (destination.exists() && !override) return false;
		try {
			if (destination.getParentFile() != null) destination.getParentFile().mkdirs();
			Files.copy(source.toPath(), destination.toPath(), StandardCopyOption.REPLACE_EXISTING);
			return true;
		} catch (IOException e) {
			return false;
		}
	}

	public static String getFilePathWithValidSeparator(String path) {
		if (path == null) return null;
		return path.replace('/', File.separatorChar).replace('\\', File.separatorChar);
	}

	public static String FileToString(File file) {
		try {
			return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
		} catch (IOException e) {
			return null;
		}
	}

	/** The file name without its extension. */
	public static String getBasename(File file) {
		String name = file.getName();
		int dot = name.lastIndexOf('.');
		// dot > 0 keeps a leading-dot name whole: ".profile" stays ".profile", and "a.tar.gz"
		// gives "a.tar".
		return dot > 0 ? name.substring(0, dot) : name;
	}

	/** The extension (without the dot), or null. */
	public static String getExtension(File file) {
		String name = file.getName();
		int dot = name.lastIndexOf('.');
		// A trailing dot gives null: "a." is null, "a.txt" gives "txt", ".profile" gives
		// "profile".
		return dot >= 0 && dot < name.length() - 1 ? name.substring(dot + 1) : null;
	}

	public static String streamToString(InputStream stream) {
		if (stream == null) return null;
		// The try-with-resources closes the caller's stream as well.
		try (InputStream in = stream) {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			in.transferTo(out);
			return out.toString(StandardCharsets.UTF_8);
		} catch (IOException e) {
			return null;
		}
	}

	public static boolean streamToFile(InputStream stream, File file) {
		try (InputStream in = stream; OutputStream out = new FileOutputStream(file)) {
			in.transferTo(out);
			return true;
		} catch (IOException e) {
			return false;
		}
	}

	public static String removeEndingSlashOrBackslashInPath(String path) {
		if (path == null) return null;
		while (path.length() > 1 && (path.endsWith("/") || path.endsWith("\\"))) path = path.substring(0, path.length() - 1);
		return path;
	}

	/** A file of that name in the temporary folder. */
	public static File createTmpFile(String name) {
		return new File(System.getProperty("java.io.tmpdir"), name);
	}

	public static File createTmpRandomFile(String prefix) {
		try {
			return File.createTempFile(prefix, ".tmp");
		} catch (IOException e) {
			// The fallback only names a file in the temporary folder, made distinct by nanoTime;
			// the file itself is not created.
			return createTmpFile(prefix + System.nanoTime() + ".tmp");
		}
	}

	public static String getParentPath(String path, char separator) {
		int index = path.lastIndexOf(separator);
		// Index 0 counts as no parent: "a/b" gives "a", "/a" and "a" give "".
		return index > 0 ? path.substring(0, index) : "";
	}

	public static String getFilenameOutOfAPath(String path, char separator) {
		if (path == null) return null;
		// Both the given separator and the platform one are searched; with neither, index is -1
		// and the whole path is returned.
		int index = Math.max(path.lastIndexOf(separator), path.lastIndexOf(File.separatorChar));
		return path.substring(index + 1);
	}
}
