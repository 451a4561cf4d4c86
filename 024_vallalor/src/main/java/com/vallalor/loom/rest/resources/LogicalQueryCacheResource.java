/*
 * POST /api/querycache/refresh stores the current time, formatted by DateUtils, under
 * SessionAttrs.LowestQueryCacheTs on the app context's flow edit session through the native API
 * singleton. The MinervaQueryCacheEnabled feature flag gates the whole call; when it is off, the
 * request only logs and returns. The method is void, so the response carries no body either way.
 */
package com.vallalor.loom.rest.resources;

import com.vallalor.loom.common.FeatureFlags;
import com.vallalor.loom.common.security.PrepAppContext;
import com.vallalor.loom.nativeApi.NativeApiSingleton;
import com.vallalor.loom.plugin.utils.DateUtils;
import com.vallalor.loom.rest.spring.EnableRestApiCondition;
import com.vallalor.minerva.utils.SessionAttrs;
import com.elverel.instrumentation.Instrumented;

import io.swagger.v3.oas.annotations.Operation;
import io.swagger.v3.oas.annotations.tags.Tag;

import java.time.Instant;
import java.util.HashMap;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Conditional;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RestController;

@Tag(name = "querycache", description = "Logical Query Cache API")
@RequestMapping("/api/querycache")
@RestController
@Conditional(EnableRestApiCondition.class)

public class LogicalQueryCacheResource {
    private final PrepAppContext appContext;

    /**
     * Static logger shared by all instances, used only for the disabled-flag message.
     */
    private static Logger s_logger = LoggerFactory.getLogger(LogicalQueryCacheResource.class);

    @Autowired
    public LogicalQueryCacheResource(PrepAppContext appContext) {
        this.appContext = appContext;
    }

    @Operation(summary = "refreshLogicalQueryCache", operationId = "refreshLogicalQueryCache")
    @RequestMapping(value = "/refresh", method = RequestMethod.POST)
    @Instrumented("refreshLogicalQueryCache")
    public void refreshLogicalQueryCache() {
        // The flag is read on every request, so toggling it takes effect without restarting.
        if (!FeatureFlags.isFeatureFlagEnabled("MinervaQueryCacheEnabled")) {
            s_logger.info("MinervaQueryCacheEnabled feature flag is disabled, not refreshing logical query cache.");
            return;
        }
        // A fresh map holding a single entry, so this call sends only that one attribute.
        Map<String, String> sessionAttributes = new HashMap<String, String>();
        // The time is taken when the request is handled and formatted by DateUtils as an instant
        // without a zone.
        String dateString = DateUtils.toISOInstantWithoutZone(Instant.now());
        sessionAttributes.put(SessionAttrs.LowestQueryCacheTs, dateString);
        // The session comes from the app context at call time and is passed as is.
        NativeApiSingleton.getInstance().updateSessionAttributes(appContext.getFlowEditSession(), sessionAttributes);
    }
}
