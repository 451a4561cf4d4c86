/*
 * Builds MSG91 template emails from notification data, hands each one to the msg91Repository bean
 * and logs the response text it returns. Each method creates one message with a single Recipients
 * block that holds the addresses and a map of template variables. The keys of that map come from
 * the template enum's variable list by position. The two link senders share sendLinkEmail. The
 * fraud alert alone catches and logs any exception, so its callers never see a failure, while the
 * other senders let errors propagate.
 */
package com.cyralor.onerx.service.notification;

import com.cyralor.onerx.service.constant.Msg91EmailTemplateEnum;
import com.cyralor.onerx.service.pojo.BaseNotification;
import com.cyralor.onerx.service.pojo.EmailContact;
import com.cyralor.onerx.service.pojo.Msg91EmailMessage;
import com.cyralor.onerx.service.pojo.Recipients;
import com.cyralor.onerx.service.repository.notification.Msg91Repository;

import java.util.Set;

import javax.annotation.Resource;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.springframework.stereotype.Component;

@Component
public class EmailSender implements NotificationSender {

  private static final Logger log = LogManager.getLogger(EmailSender.class);

  /**
   * Injected by bean name, so a bean named msg91Repository must exist for this component to start.
   */
  @Resource(name = "msg91Repository")
  private Msg91Repository msg91Repository;

  @Override
  public void sendForgotPasswordNotification(BaseNotification baseNotification) {
    Msg91EmailMessage emailMessage = new Msg91EmailMessage();
    Recipients emailContact = new Recipients();
    EmailContact recipient = new EmailContact(baseNotification.getTo(), baseNotification.getToName());
    emailContact.getTo().add(recipient);
    // Variable keys are taken by index, so the order of ONE_TIME_PASSCODE's variable list decides
    // which key gets the name and which gets the OTP.
    emailContact.getVariables()
        .put(Msg91EmailTemplateEnum.ONE_TIME_PASSCODE.getMessageVariables().get(0),
            baseNotification.getEmailData().get("name"));
    // The "otp" value is the one that NotificationMapper.toBaseNotification stores.
    emailContact.getVariables()
        .put(Msg91EmailTemplateEnum.ONE_TIME_PASSCODE.getMessageVariables().get(1),
            baseNotification.getEmailData().get("otp"));
    emailMessage.setTemplate_id(Msg91EmailTemplateEnum.ONE_TIME_PASSCODE.getTemplateId());
    emailMessage.getRecipients().add(emailContact);
    // The repository's response string is only logged, and nothing here checks it for failure.
    String emailResponse = msg91Repository.sendEmail(emailMessage);
    log.info("forgot password email sent response: {}", emailResponse);
  }

  @Override
  public void sendPasswordResetLinkNotification(BaseNotification baseNotification) {
    // The label only appears in the log line.
    sendLinkEmail(baseNotification, Msg91EmailTemplateEnum.ONERX_PASSWORD_RESET_LINK, "password reset link");
  }

  @Override
  public void sendUserActivationLinkNotification(BaseNotification baseNotification) {
    sendLinkEmail(baseNotification, Msg91EmailTemplateEnum.ONERX_USER_ACTIVATION_LINK, "user activation link");
  }

  /**
   * Sends the fraud alert to the addresses in {@code emails}. Logs exceptions and continues.
   *
   * @param emails       the destinations
   * @param pharmacyId   the pharmacy id
   * @param clientName   the client name
   * @param errorMessage the failure reason
   */
  public void sendFraudAlertEmail(final Set<EmailContact> emails, final String pharmacyId, final String clientName, final String errorMessage) {
    // Message building also sits inside the try, so a bad template variable list is logged instead
    // of thrown, just like a repository error.
    try {
      Msg91EmailTemplateEnum msg91EmailTemplateEnum = Msg91EmailTemplateEnum.FRAUD_ALERT_EMAIL;
      Msg91EmailMessage emailMessage = new Msg91EmailMessage();
      Recipients recipientsToBeEmailed = new Recipients();
      // All given contacts share one Recipients block, so they all receive identical variable
      // values.
      recipientsToBeEmailed.getTo().addAll(emails);
      // The greeting is the fixed text "User" rather than a recipient name, because one variable
      // map serves every address in the block.
      recipientsToBeEmailed.getVariables().put(msg91EmailTemplateEnum.getMessageVariables().get(0), "User");
      recipientsToBeEmailed.getVariables().put(msg91EmailTemplateEnum.getMessageVariables().get(1), pharmacyId);
      recipientsToBeEmailed.getVariables().put(msg91EmailTemplateEnum.getMessageVariables().get(2), clientName);
      recipientsToBeEmailed.getVariables().put(msg91EmailTemplateEnum.getMessageVariables().get(3), errorMessage);
      emailMessage.setTemplate_id(msg91EmailTemplateEnum.getTemplateId());
      emailMessage.getRecipients().add(recipientsToBeEmailed);
      String emailResponse = msg91Repository.sendEmail(emailMessage);
      log.info("fraud alert email sent to {} response: {}", emails, emailResponse);
    } catch (Exception e) {
      log.error("Failed to send fraud alert email to {}", emails, e);
    }
  }

  /**
   * Sends a MSG91 link email (3 template variables: name, email, link) for the given template and logs the outcome. Shared by the user-activation and
   * password-reset senders.
   *
   * @param baseNotification the notification carrying the recipient and template data
   * @param template         the MSG91 template to use
   * @param emailKind        a short label for log lines
   */
  private void sendLinkEmail(final BaseNotification baseNotification, final Msg91EmailTemplateEnum template, final String emailKind) {
    Msg91EmailMessage emailMessage = new Msg91EmailMessage();
    Recipients emailContact = new Recipients();
    EmailContact recipient = new EmailContact(baseNotification.getTo(), baseNotification.getToName());
    emailContact.getTo().add(recipient);
    // Reads "full_name", "login_email" and "link" from the email data and maps them by position to
    // the template's first three variables.
    emailContact.getVariables().put(template.getMessageVariables().get(0), baseNotification.getEmailData().get("full_name"));
    emailContact.getVariables().put(template.getMessageVariables().get(1), baseNotification.getEmailData().get("login_email"));
    emailContact.getVariables().put(template.getMessageVariables().get(2), baseNotification.getEmailData().get("link"));
    emailMessage.setTemplate_id(template.getTemplateId());
    emailMessage.getRecipients().add(emailContact);
    String emailResponse = msg91Repository.sendEmail(emailMessage);
    log.info("{} email sent response: {}", emailKind, emailResponse);
  }
}
