/*
 * Imports one file as a background job: the importer gets the shared LongTask so it can report its
 * own progress, and the task ends with succeedWithOutput carrying the importer's XML, or with
 * failWithException.
 */
package com.zenrano.xapiserver;

import acme.AppContext;
import acme.DataAccess;

import com.zenrano.xcommon.CLocalization;
import com.zenrano.xcommon.utils.CTraceUtils;

import java.io.File;
import java.util.Vector;

/**
 * Task for importing file in background.
 * 
 */
class ImportFileTask implements Runnable {

	// attributes
	final LongTask progress;
	final File file;
	final String userName;
	final int folderId;
	final String specificationId;
	final String revisionId;

	final short importMode;
	final String importPath;
	final Vector objects;

	final CLocalization localization;

	/**
	 * Basic constructor.
	 */
	ImportFileTask(final LongTask progress, final File file, final String userName, final int folderId,
			final String specificationId, final String revisionId, final short importMode,
			final String importPath, final Vector objects, final CLocalization localization) {

		this.progress = progress;
		this.file = file;
		this.userName = userName;
		this.folderId = folderId;
		this.specificationId = specificationId;
		this.revisionId = revisionId;

		this.importMode = importMode;
		this.importPath = importPath;
		this.objects = objects;

		this.localization = localization;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void run() {
		try {
			// let's start
			progress.setProgress(1);

			// exec command
			String xml = "";

			try {
				// The specification and revision ids are parsed as shorts here, so a non-numeric
				// value fails the task through the inner catch.
				xml = DataAccess.getImporter().importFile(file, userName, folderId, 
												Short.parseShort(specificationId),
												Short.parseShort(revisionId),
												importMode, 
												progress, 
												importPath,
												objects,
												localization);
			} catch (Exception e) {
				// Leaves a trace line before failing.
				CTraceUtils.trace((short) 1, AppContext.traceLevel, true, "[disp attach   ]  ",
						"couldn't import file");
				progress.failWithException(e);
				return;
			}

			// done
			progress.succeedWithOutput(xml);
		} catch (Exception e) {
			// Catches failures outside the import call, such as those thrown by setProgress or
			// succeedWithOutput.
			progress.failWithException(e);
		}
	}
}
