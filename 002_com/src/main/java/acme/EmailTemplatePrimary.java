package acme;

import java.io.File;

/**
 * The mail templates of the server's installation: an export folder beside the working folder
 * (where the web application's own templates are), used as it is; the mails are built as
 * EmailTemplateFallback builds them.
 */
public class EmailTemplatePrimary {

	/** The folder holding the export folder, when its templates are there; null otherwise. */
	public static File findExportDir(String folderRegex, String fileRegex) {
		for (File folder = new File(com.zenrano.xcommon.utils.CUtils.getCurrentLocation()).getAbsoluteFile(); folder != null; folder = folder.getParentFile()) {
			if (new File(folder, EmailTemplateFallback.MARKER).isFile()) return folder;
		}
		return null;
	}

	public static String buildEmail(String xmlData, String templatePath, File resourcesFolder) {
		return EmailTemplateFallback.buildEmail(xmlData, templatePath, resourcesFolder);
	}
}
