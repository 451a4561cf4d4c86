/*
 * Holds resource paths of the signup and OTP mustache templates, plus an SMS passcode text.
 */
package com.cyralor.onerx.service.constant;

public class EmailAndSmsTemplates {

    public static final String SIGNUP = "templates/signup.mustache";
    public static final String OTP = "templates/otp.mustache";

    /**
     * {0} and {1} are positional placeholders, filled in that order.
     */
    public static final String OTP_SMS_TEMPLATE = "Dear user,\n Your one time passcode for {0} is {1}\n\n-Carewell.";

}
