/*
 * Builds an SMS message addressed to a user's mobile number, carrying the given text and the
 * user's id.
 */
package com.cyralor.onerx.service.mapper;

import com.cyralor.onerx.service.entity.UserEntity;
import com.cyralor.onerx.service.pojo.SMSMessage;

import org.springframework.stereotype.Component;

@Component(SmsMapper.BEAN_NAME)
public class SmsMapper {

    public static final String BEAN_NAME = "smsMapper";

    public SMSMessage toSmsMessage(final UserEntity userEntity, final String message) {
        return SMSMessage.builder()
                .mobileNumber(userEntity.getMobile())
                .message(message)
                .userId(userEntity.getId())
                .build();
    }

}
