/*
 * One SMS to send: country code and mobile number, the text, a nullable promotional flag and the
 * user it belongs to.
 */
package com.cyralor.onerx.service.pojo;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@NoArgsConstructor
@AllArgsConstructor
@Builder(toBuilder = true)
public class SMSMessage {
    private String countryCode;
    private String message;
    private String mobileNumber;
    private Boolean promotional;
    private String userId;
}
