package com.zenrano.xcommon.utils.network;

import java.io.File;

/** Attachments kept in a folder of the local file system (the counterpart of CSmbFactory). */
public class CLocalFileFactory {

	private final File root;

	public CLocalFileFactory(String path) {
		this.root = new File(path);
		root.mkdirs();
	}

	public File getRoot() {
		return root;
	}
}
