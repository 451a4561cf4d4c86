/*
 * Builds one JavaMail session from the SMTP settings when constructed and sends every mail through
 * it. The two-recipient-argument sendMail forwards to the CC variant with an empty copy list, and
 * the last variant wraps the HTML body and the files in a multipart message. Send failures are
 * traced and turned into false, so callers check the result instead of catching.
 */
package com.zenrano.xcommon;

import java.util.Properties;
import java.util.Vector;

import javax.mail.Authenticator;
import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.PasswordAuthentication;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeMessage;

import com.zenrano.xcommon.utils.CTraceUtils;

/** Sends HTML mails through the configured SMTP server. */
public class CMailFactory {

	private final Session session;
	private final String from;

	/**
	 * @param extraProperties further JavaMail settings (may be null)
	 */
	public CMailFactory(Properties extraProperties, String host, String port, String from, String username, String password,
			boolean ssl, boolean tls, String tlsVersion, boolean debug) {
		this.from = from;
		Properties props = new Properties();
		// Copied first so the SMTP keys set below override the same keys in extraProperties.
		if (extraProperties != null) props.putAll(extraProperties);
		props.put("mail.smtp.host", host == null ? "" : host);
		// A null or empty port falls back to 25.
		props.put("mail.smtp.port", port == null || port.isEmpty() ? "25" : port);
		// A null or empty user name means no SMTP login: auth is false and the password is never
		// used.
		boolean auth = username != null && !username.isEmpty();
		props.put("mail.smtp.auth", "" + auth);
		if (ssl) props.put("mail.smtp.ssl.enable", "true");
		if (tls) {
			props.put("mail.smtp.starttls.enable", "true");
			// The protocol list is only set together with STARTTLS; without tls, tlsVersion is
			// ignored.
			if (tlsVersion != null && !tlsVersion.isEmpty()) props.put("mail.smtp.ssl.protocols", tlsVersion);
		}
		// Both values are in milliseconds: 30 s to connect and 30 s per socket read.
		props.put("mail.smtp.connectiontimeout", "30000");
		props.put("mail.smtp.timeout", "30000");
		// JavaMail asks this authenticator for credentials when it connects, and it hands back the
		// user name and password captured here.
		session = auth ? Session.getInstance(props, new Authenticator() {
			protected PasswordAuthentication getPasswordAuthentication() {
				return new PasswordAuthentication(username, password);
			}
		}) : Session.getInstance(props);
		session.setDebug(debug);
	}

	public boolean sendMail(String to, String subject, String body) {
		return sendMail(to, new Vector<String>(), subject, body);
	}

	/** Sends the mail; false (and a trace) when it couldn't be sent. */
	public boolean sendMail(String to, Vector<String> cc, String subject, String body) {
		try {
			MimeMessage message = new MimeMessage(session);
			message.setFrom(new InternetAddress(from));
			// InternetAddress.parse takes a comma-separated list, so to may hold several
			// addresses; a malformed one throws and ends in false.
			message.setRecipients(Message.RecipientType.TO, InternetAddress.parse(to));
			if (cc != null) for (String address : cc) message.addRecipients(Message.RecipientType.CC, InternetAddress.parse(address));
			message.setSubject(subject, "UTF-8");
			message.setContent(body, "text/html; charset=UTF-8");
			Transport.send(message);
			return true;
		} catch (MessagingException e) {
			CTraceUtils.trace((short) 1, (short) 3, true, "[mail          ]  ", "couldn't send the mail to " + to + ": " + e);
			return false;
		}
	}

	/** Sends the mail to the addresses of to (cc to those of cc) with the files attached under their names; false (and a trace) when it couldn't be sent. */
	@SuppressWarnings("rawtypes")
	public boolean sendMail(Vector to, Vector cc, String subject, String body, Vector attachments, Vector attachmentNames) {
		try {
			MimeMessage message = new MimeMessage(session);
			message.setFrom(new InternetAddress(from));
			for (Object address : to) message.addRecipients(Message.RecipientType.TO, InternetAddress.parse(String.valueOf(address)));
			if (cc != null) for (Object address : cc) message.addRecipients(Message.RecipientType.CC, InternetAddress.parse(String.valueOf(address)));
			message.setSubject(subject, "UTF-8");
			javax.mail.internet.MimeMultipart content = new javax.mail.internet.MimeMultipart();
			javax.mail.internet.MimeBodyPart text = new javax.mail.internet.MimeBodyPart();
			text.setContent(body, "text/html; charset=UTF-8");
			content.addBodyPart(text);
			// Files and names are paired by index; a file past the end of attachmentNames keeps
			// the name attachFile gave it. An unreadable file throws IOException, so nothing is
			// sent.
			for (int i = 0; attachments != null && i < attachments.size(); i++) {
				javax.mail.internet.MimeBodyPart file = new javax.mail.internet.MimeBodyPart();
				file.attachFile(new java.io.File(String.valueOf(attachments.get(i))));
				if (attachmentNames != null && i < attachmentNames.size()) file.setFileName(String.valueOf(attachmentNames.get(i)));
				content.addBodyPart(file);
			}
			// The HTML text is always the first part, followed by the files in order.
			message.setContent(content);
			Transport.send(message);
			return true;
		} catch (MessagingException | java.io.IOException e) {
			CTraceUtils.trace((short) 1, (short) 3, true, "[mail          ]  ", "couldn't send the mail to " + to + ": " + e);
			return false;
		}
	}
}
