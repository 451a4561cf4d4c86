/*
 * Contract for sending the three account emails, each taking a BaseNotification that carries
 * recipient and template data.
 */
package com.cyralor.onerx.service.notification;

import com.cyralor.onerx.service.pojo.BaseNotification;

public interface NotificationSender {

  void sendForgotPasswordNotification(BaseNotification baseNotification);

  void sendPasswordResetLinkNotification(BaseNotification baseNotification);

  void sendUserActivationLinkNotification(BaseNotification baseNotification);
}
