/*
 * Opens a read-only window with the text of xstudio.conf, read from the working directory when the
 * window is built and again on each refresh.
 */
package acme;

import com.zenrano.xcommon.utils.CFileUtils;
import java.io.File;
import javax.swing.JFrame;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

/** Shows the application settings the agent runs with (its xstudio.conf). */
public class ApplicationSettingsScreen extends JFrame {

	private static final long serialVersionUID = 1L;

	private final JTextArea settingsArea = new JTextArea(25, 80);

	public ApplicationSettingsScreen() {
		super("Application settings");
		settingsArea.setEditable(false);
		getContentPane().add(new JScrollPane(settingsArea));
		refresh();
		pack();
	}

	/** Re-reads the settings file. */
	public void refresh() {
		File conf = new File("xstudio.conf");
		// A missing file shows where it was looked for, for example "xstudio.conf not found in
		// /opt/agent".
		settingsArea.setText(conf.exists() ? CFileUtils.FileToString(conf) : "xstudio.conf not found in " + new File("").getAbsolutePath());
	}
}
