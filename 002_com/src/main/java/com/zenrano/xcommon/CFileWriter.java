package com.zenrano.xcommon;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

public class CFileWriter {

	/** Writes the text to the file (replacing it); false when it can't be written. */
	public static boolean write(File file, String content) {
		try {
			if (file.getParentFile() != null) file.getParentFile().mkdirs();
			Files.write(file.toPath(), (content == null ? "" : content).getBytes(StandardCharsets.UTF_8));
			return true;
		} catch (IOException e) {
			return false;
		}
	}
}
