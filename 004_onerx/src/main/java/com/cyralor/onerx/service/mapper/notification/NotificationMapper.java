/*
 * Copies an OTP verification record into a BaseNotification: the id as text, the channel, and the
 * OTP code under the "otp" email-data key, which the forgot-password email later reads.
 */
package com.cyralor.onerx.service.mapper.notification;

import com.cyralor.onerx.service.entity.otp.OtpVerificationEntity;
import com.cyralor.onerx.service.pojo.BaseNotification;

import org.springframework.stereotype.Component;

/**
 * This class contains methods to build notification objects
 */
@Component(NotificationMapper.BEAN_NAME)
public class NotificationMapper {

  public static final String BEAN_NAME = "notificationMapper";

  public BaseNotification toBaseNotification(OtpVerificationEntity entity) {
    BaseNotification baseNotification = new BaseNotification();
    baseNotification.setId(String.valueOf(entity.getId()));
    baseNotification.setChannel(entity.getChannel());
    // Relies on a new BaseNotification already holding a mutable email-data map.
    baseNotification.getEmailData().put("otp", entity.getOtpCode());
    return baseNotification;
  }
}
