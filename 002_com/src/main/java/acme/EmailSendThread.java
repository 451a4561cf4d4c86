package acme;

import com.zenrano.xcommon.CXmlDocumentFactory;
import com.zenrano.xcommon.thread.CThread;
import com.zenrano.xcommon.thread.IConstantsThread;

import java.io.File;
import java.util.Vector;

import javax.swing.SwingWorker;

import org.w3c.dom.Document;

/** Builds the user password reset email and hands it to a background worker.*/
public class EmailSendThread extends CThread implements AcmeMarker,ApiService,IConstantsThread {
  /** Background worker created by start().*/
  private SwingWorker worker;
  final String userEmail;
  final Vector recipients;
  /** User name read from the properties XML.*/
  final String username;
  /** Token read from the properties XML.*/
  private final String token;
  private final boolean notifyOnly;
  /** Flag indicating if primary email templates should be used instead of fallback templates.*/
  private final boolean usePrimaryTemplates;
  /** Email body content (HTML formatted), built using either primary or fallback templates.*/
  final String emailBody;
  /** Folder holding the extracted template resources.*/
  File exportDir;

  /**
   * xmlDataRaw must be element content: it is wrapped in a properties root carrying the web base
   * URL, and username and token are read from that root.
   */
  public EmailSendThread(String usrEmail,Vector newRecipients,boolean newNotifyOnly,boolean primaryTemplates,String xmlDataRaw) {
    userEmail=usrEmail;
    recipients=newRecipients;
    notifyOnly=newNotifyOnly;
    usePrimaryTemplates=primaryTemplates;

    StringBuffer xmlData=new StringBuffer();
    xmlData.append("<?xml version=\"1.0\" encoding=\"UTF-8\" ?>");
    xmlData.append("<properties xstudioWebBaseUrl=\""+ServerConfig.webBaseUrl+"\">");
    xmlData.append(xmlDataRaw);
    xmlData.append("</properties>");

    Document doc=CXmlDocumentFactory.createXMLDoc(xmlData.toString());
    username=CXmlDocumentFactory.getNodeStringValueFromXPath(doc,"properties/username");
    token=CXmlDocumentFactory.getNodeStringValueFromXPath(doc,"properties/token");

    String exportDirRegexpRegex="^export|resources|css|images|xsl$";
    String filesRegex="^(email.*\\x2exslt)|(email_Lib\\x2exslt)|(.*\\x2egif)|(.*\\x2ecss)$";

    // The two regexes select the template folders and files to look for; a null folder leaves a
    // fixed error page as the body.
    exportDir=usePrimaryTemplates?EmailTemplatePrimary.findExportDir(exportDirRegexpRegex,filesRegex):EmailTemplateFallback.findExportDir(exportDirRegexpRegex,filesRegex);
    if (exportDir==null) {
      emailBody="<html><body><h1>Email construction failed - Please contact Acme Support</h1></body></html>";
      return;
    }

    emailBody=(usePrimaryTemplates
              ?EmailTemplatePrimary.buildEmail(xmlData.toString(),exportDir+"/export/xsl/email_user_password_reset.xslt",new File(exportDir+"/export"))
              :EmailTemplateFallback.buildEmail(xmlData.toString(),exportDir+"/export/xsl/email_user_password_reset.xslt",new File(exportDir+"/export")));
  }

  @Override
  public void stop() {
    // worker is assigned only in start(), so stop() must not be called first. cancel(true) may
    // interrupt a send in progress.
    worker.cancel(true);
  }

  @Override
  public void start() {
    this.worker=new EmailSendWorker(this);
    worker.execute();
  }
}
