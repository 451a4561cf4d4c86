/*
 * Sends one bug notification email on a background thread and, once that work ends, deletes the
 * notification's temporary folder. doInBackground picks a first address list, passed as the first
 * argument of sendMail, and a second list by the notification's kind, then sends with a subject
 * tagged QA or Dev. An address is added to the second list only if neither list holds it yet, so
 * nobody appears twice. Kinds other than 10, 20, 30, 40 and 50 send nothing and are reported as
 * not sent.
 */
package acme;

import com.zenrano.xcommon.utils.CFileUtils;
import com.zenrano.xcommon.utils.CTraceUtils;

import java.util.Iterator;
import java.util.Vector;

import javax.swing.SwingWorker;

/** SwingWorker implementation for sending bug notification emails in the background.*/
class BugMailWorker extends SwingWorker {
  /** Bug notification containing all details for the email to be sent.*/
  final BugNotification notification;

  /**
   * Creates a new BugMailWorker with the given bug notification.
   * @param newNotification Bug notification containing all email details and recipients
   */
  BugMailWorker(BugNotification newNotification) {
    notification = newNotification;
  }

  /**
   * Runs on a worker thread after execute(); it returns null in every case, and a failed send is
   * only reported on standard error.
   */
  @Override
  public Object doInBackground() {
    boolean mailSent=false;
    Vector emailRecipients=new Vector();
    // kinds 20 and 50 notify QA, kinds 10, 30 and 40 notify development
    switch (notification.kind) {
      case 20 :
      case 50 :
        // When QA recipients exist they form the first list, with support, owner and cc going to
        // the second; otherwise the owner alone is the first list and only support and cc are
        // added.
        if (notification.qaRecipients.size()>0) {
          // This is the notification's own Vector, not a copy, so sendMail receives qaRecipients
          // itself.
          Vector smtpServers=notification.qaRecipients;

          // add the support email address
          if (!emailRecipients.contains(ServerConfig.supportEmail)&&!smtpServers.contains(ServerConfig.supportEmail))
            emailRecipients.add(ServerConfig.supportEmail);
          // add the owner and the cc recipients
          if (!emailRecipients.contains(notification.owner)&&!smtpServers.contains(notification.owner))
            emailRecipients.add(notification.owner);
          Iterator iter=notification.ccRecipients.iterator();
          while (iter.hasNext()) {
            String recipient=(String)iter.next();
            if (!emailRecipients.contains(recipient)&&!smtpServers.contains(recipient))
              emailRecipients.add(recipient);
          }
          mailSent=ServerConfig.mailer.sendMail(smtpServers,emailRecipients,"[XStudio Bug Update] [QA] ["+notification.bugId+"] "+notification.title,notification.body,notification.attachments,notification.attachmentNames);
        } else {
          Vector smtpServers=new Vector();
          smtpServers.add(notification.owner);

          // add the support email address
          if (!emailRecipients.contains(ServerConfig.supportEmail)&&!smtpServers.contains(ServerConfig.supportEmail))
            emailRecipients.add(ServerConfig.supportEmail);
          // add cc
          Iterator iter=notification.ccRecipients.iterator();
          while (iter.hasNext()) {
            String recipient=(String)iter.next();
            if (!emailRecipients.contains(recipient)&&!smtpServers.contains(recipient))
              emailRecipients.add(recipient);
          }
          mailSent=ServerConfig.mailer.sendMail(smtpServers,emailRecipients,"[XStudio Bug Update] [QA] ["+notification.bugId+"] "+notification.title,notification.body,notification.attachments,notification.attachmentNames);
        }
        break;
      // For development kinds the owner is the first list; support, then each QA recipient, then
      // cc are added to the second list in that order, skipping duplicates.
      case 10 :
      case 30 :
      case 40 :
        Vector smtpServers=new Vector();
        smtpServers.add(notification.owner);

        // add the support email address
        if (!emailRecipients.contains(ServerConfig.supportEmail)&&!smtpServers.contains(ServerConfig.supportEmail))
          emailRecipients.add(ServerConfig.supportEmail);
        // add the QA recipients
        Iterator qaIter=notification.qaRecipients.iterator();
        while (qaIter.hasNext()) {
          String recipient=(String)qaIter.next();
          if (!emailRecipients.contains(recipient)&&!smtpServers.contains(recipient))
            emailRecipients.add(recipient);
        }
        // add cc
        Iterator iter=notification.ccRecipients.iterator();
        while (iter.hasNext()) {
          String recipient=(String)iter.next();
          if (!emailRecipients.contains(recipient)&&!smtpServers.contains(recipient))
            emailRecipients.add(recipient);
        }
        mailSent=ServerConfig.mailer.sendMail(smtpServers,emailRecipients,"[XStudio Bug Update] [Dev] ["+notification.bugId+"] "+notification.title,notification.body,notification.attachments,notification.attachmentNames);
        break;
    }
    if (!mailSent)
      System.err.println("notification email not sent");
    return null;
  }

  /**
   * SwingWorker calls this after doInBackground ends, whether or not the mail went out and also
   * after cancellation, so an existing temporary folder is removed in each case; a failed delete
   * is only traced.
   */
  @Override
  public void done() {
    CTraceUtils.trace((short) 3, ServerConfig.traceLevel, true, "[utilities     ]  ", "deleting the temporary folder: "+notification.tempFolder);
    if ((notification.tempFolder!=null)&&notification.tempFolder.exists())
      if (!CFileUtils.deleteFile(notification.tempFolder))
        CTraceUtils.trace((short) 1, ServerConfig.traceLevel, true, "[utilities     ]  ", "couldn't delete the temp folder "+notification.tempFolder+"!");
  }
}
