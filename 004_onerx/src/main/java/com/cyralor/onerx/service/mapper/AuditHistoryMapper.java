/*
 * Turns a webhook audit history entity into its details view by copying same-named properties; a
 * null entity yields an empty details object rather than null.
 */
package com.cyralor.onerx.service.mapper;

import com.cyralor.onerx.model.notifications.WebhookHistoryDetails;
import com.cyralor.onerx.service.entity.WebhookAuditHistoryEntity;

import org.springframework.beans.BeanUtils;
import org.springframework.stereotype.Component;

@Component(AuditHistoryMapper.BEAN_NAME)
public class AuditHistoryMapper {
    public static final String BEAN_NAME = "auditHistoryMapper";

    public WebhookHistoryDetails toWebhookHistoryDetails(final WebhookAuditHistoryEntity entity) {
        final WebhookHistoryDetails details = new WebhookHistoryDetails();
        if (null != entity) {
            BeanUtils.copyProperties(entity, details);
        }
        return details;
    }
}
