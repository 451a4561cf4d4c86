package acme;

import java.io.File;
import java.io.InputStream;
import java.net.JarURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.Enumeration;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.stream.Stream;

import com.zenrano.xcommon.CXmlDocumentFactory;
import com.zenrano.xcommon.utils.CFileUtils;

/**
 * The mail templates shipped with the server: the class path's export folder (export/xsl/*.xslt,
 * ...), copied into a temporary folder (its folders matching the folder expression, its files the
 * file expression); a mail is its XML data transformed by a template.
 */
public class EmailTemplateFallback {

	static final String MARKER = "export/xsl/email_user_password_reset.xslt";

	/** The temporary folder holding the copy (its export folder inside); null when the templates can't be found. */
	public static File findExportDir(String folderRegex, String fileRegex) {
		try {
			URL marker = EmailTemplateFallback.class.getClassLoader().getResource(MARKER);
			if (marker == null) return null;
			Path target = Files.createTempDirectory("mail-templates");
			if (marker.getProtocol().equals("jar")) {
				try (JarFile jar = new JarFile(new File(((JarURLConnection) marker.openConnection()).getJarFileURL().toURI()))) {
					for (Enumeration<JarEntry> entries = jar.entries(); entries.hasMoreElements();) {
						JarEntry entry = entries.nextElement();
						if (!entry.isDirectory() && entry.getName().startsWith("export/") && wanted(entry.getName(), folderRegex, fileRegex)) {
							try (InputStream in = jar.getInputStream(entry)) {
								copy(in, target.resolve(entry.getName()));
							}
						}
					}
				}
			} else {
				Path root = Paths.get(marker.toURI()).getParent().getParent().getParent();
				try (Stream<Path> files = Files.walk(root.resolve("export"))) {
					for (Path file : (Iterable<Path>) files.filter(Files::isRegularFile)::iterator) {
						String name = root.relativize(file).toString().replace(File.separatorChar, '/');
						if (wanted(name, folderRegex, fileRegex)) {
							try (InputStream in = Files.newInputStream(file)) {
								copy(in, target.resolve(name));
							}
						}
					}
				}
			}
			return target.toFile();
		} catch (Exception e) {
			return null;
		}
	}

	/** Every folder of the path matches the folder expression and its file name the file expression. */
	static boolean wanted(String path, String folderRegex, String fileRegex) {
		String[] parts = path.split("/");
		for (int i = 0; i < parts.length - 1; i++) if (!parts[i].matches(folderRegex)) return false;
		return parts[parts.length - 1].matches(fileRegex);
	}

	static void copy(InputStream in, Path file) throws java.io.IOException {
		Files.createDirectories(file.getParent());
		Files.copy(in, file, StandardCopyOption.REPLACE_EXISTING);
	}

	/** The mail's HTML: the XML data transformed by the template (the folder holds what the template refers to). */
	public static String buildEmail(String xmlData, String templatePath, File resourcesFolder) {
		String template = CFileUtils.FileToString(new File(templatePath));
		return template == null ? null : CXmlDocumentFactory.getTransformedXML(xmlData, template);
	}
}
