/*
 * Decodes base64 image text and writes the bytes to a file, reporting success as a boolean.
 */
package com.zenrano.xcommon.image;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Base64;

public class CImageUtils {

	/** Writes a base64 image (optionally a "data:image/...;base64," URL) to a file. */
	public static boolean base64ToImage(String base64, File file) {
		if (base64 == null) return false;
		// Without a data: prefix the comma index is -1, so the whole text is decoded; the MIME
		// decoder skips line breaks.
		int comma = base64.startsWith("data:") ? base64.indexOf(',') : -1;
		try {
			Files.write(file.toPath(), Base64.getMimeDecoder().decode(base64.substring(comma + 1)));
			return true;
		} catch (IOException | IllegalArgumentException e) {
			return false;
		}
	}
}
