package acme;

import java.io.File;
import java.util.Vector;

/**
 * A bug's notification mail (BugMailWorker): its kind (10, 30, 40 to development; 20, 50 to QA),
 * the bug, the subject's title and the body, the owner and the QA and cc recipients, the
 * attachments (files and their names) and the temporary folder holding them.
 */
public class BugNotification {

	public int kind;
	public String bugId;
	public String title;
	public String body;
	public String owner;
	@SuppressWarnings("rawtypes")
	public Vector qaRecipients = new Vector(), ccRecipients = new Vector(), attachments = new Vector(), attachmentNames = new Vector();
	public File tempFolder;
}
