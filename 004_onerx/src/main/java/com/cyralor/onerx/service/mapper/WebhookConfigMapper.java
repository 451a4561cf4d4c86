/*
 * Applies a webhook configuration update request onto an existing entity. It copies matching
 * properties except the secret, which keeps its stored value, and converts the auth header map to
 * the entity's string form.
 */
package com.cyralor.onerx.service.mapper;

import com.cyralor.onerx.model.vendor.WebhookConfigUpdateRequest;
import com.cyralor.onerx.service.entity.WebhookConfigurationEntity;
import com.cyralor.onerx.service.util.OneRxUtil;

import org.springframework.beans.BeanUtils;
import org.springframework.stereotype.Component;

@Component(WebhookConfigMapper.BEAN_NAME)
public class WebhookConfigMapper {

    public static final String BEAN_NAME = "webhookConfigMapper";

    public void requestToWebhookConfigEntity(final WebhookConfigUpdateRequest details, final WebhookConfigurationEntity entity) {
        BeanUtils.copyProperties(details, entity, new String[]{
                "medicineSearchEndPointConfig", "secret", "authHeaders"
        });
        // Auth headers are left out of the bulk copy because the entity holds them as a string
        // built by mapToString.
        entity.setAuthHeaders(OneRxUtil.mapToString(details.getAuthHeaders()));
    }
}
