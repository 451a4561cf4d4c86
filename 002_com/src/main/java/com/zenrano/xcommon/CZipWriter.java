/*
 * Builds one zip archive across several calls. The constructor opens the output stream, each
 * zipFolder call adds a folder tree under the folder's own name, and closeZip finishes the file.
 * Errors are printed to standard error instead of being thrown, and zipFolder also reports them as
 * false.
 */
package com.zenrano.xcommon;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/** Writes a zip file from folders; an optional regular expression selects the file names kept. */
public class CZipWriter {

	private final ZipOutputStream zip;
	private String regexFileNameToInclude;

	public CZipWriter(String zipFilePath) {
		ZipOutputStream out = null;
		try {
			out = new ZipOutputStream(new FileOutputStream(zipFilePath));
		} catch (IOException e) {
			System.err.println("couldn't create " + zipFilePath + ": " + e);
		}
		// When opening fails, zip stays null, and the first file added raises the
		// NullPointerException that zipFolder catches.
		zip = out;
	}

	public void setRegexFileNameToInclude(String regex) {
		this.regexFileNameToInclude = regex;
	}

	public boolean zipFolder(String folderPath) {
		File folder = new File(folderPath);
		try {
			// Entry names start at the folder's own name, so zipping /tmp/logs that holds a.txt
			// gives the entry logs/a.txt.
			add(folder, folder.getName());
			return true;
		} catch (IOException | NullPointerException e) {
			System.err.println("couldn't zip " + folderPath + ": " + e);
			return false;
		}
	}

	private void add(File file, String entryName) throws IOException {
		if (file.isDirectory()) {
			File[] children = file.listFiles();
			if (children != null) for (File child : children) add(child, entryName + "/" + child.getName());
			return;
		}
		// The regex must match the whole file name, not the path, and folders themselves are never
		// filtered.
		if (regexFileNameToInclude != null && !file.getName().matches(regexFileNameToInclude)) return;
		zip.putNextEntry(new ZipEntry(entryName));
		Files.copy(file.toPath(), zip);
		zip.closeEntry();
	}

	public void closeZip() {
		try {
			if (zip != null) zip.close();
		} catch (IOException e) {
			System.err.println("couldn't close the zip: " + e);
		}
	}
}
