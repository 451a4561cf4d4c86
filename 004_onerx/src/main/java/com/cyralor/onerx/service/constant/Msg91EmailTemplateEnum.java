/*
 * Lists outbound email templates, each with its template id and the variable names its body
 * expects.
 */
package com.cyralor.onerx.service.constant;

import java.util.Arrays;
import java.util.List;

public enum Msg91EmailTemplateEnum {
    ONE_TIME_PASSCODE("1rx_one_time_passcode", Arrays.asList("first_name","OTP")),
    ONERX_PASSWORD_RESET_LINK("onerx_password_reset_link", Arrays.asList("full_name", "login_email", "link")),
    ONERX_USER_ACTIVATION_LINK("onerx_user_activation_link", Arrays.asList("full_name", "login_email", "link")),
    FRAUD_ALERT_EMAIL("fraud_alert_email",
        Arrays.asList("auditor_name", "pharmacy_id", "client_name", "reason"));

    Msg91EmailTemplateEnum(String templateId, List<String> messageVariables) {
        this.templateId = templateId;
        this.messageVariables = messageVariables;
    }

    private String templateId;
    private List<String> messageVariables;

    public String getTemplateId() {
        return templateId;
    }

    /**
     * Returns the shared Arrays.asList list itself, which is fixed-size: set works but add or
     * remove throw, and any change is seen by every caller.
     */
    public List<String> getMessageVariables(){
        return this.messageVariables;
    }
}
