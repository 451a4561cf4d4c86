package acme;

import java.util.Vector;

import javax.swing.SwingWorker;

import com.zenrano.xcommon.utils.CTraceUtils;

/** Sends the mail an EmailSendThread built (to the user, the recipients in copy) in the background. */
class EmailSendWorker extends SwingWorker<Boolean, Void> {

	private final EmailSendThread mail;

	EmailSendWorker(EmailSendThread mail) {
		this.mail = mail;
	}

	@SuppressWarnings("unchecked")
	@Override
	protected Boolean doInBackground() {
		if (AppContext.mailFactory == null) {
			CTraceUtils.trace((short) 1, AppContext.traceLevel, true, "[mail          ]  ", "no SMTP server configured: the mail to " + mail.userEmail + " isn't sent");
			return false;
		}
		return AppContext.mailFactory.sendMail(mail.userEmail, mail.recipients == null ? new Vector<String>() : mail.recipients, "Password reset for " + mail.username, mail.emailBody);
	}
}
