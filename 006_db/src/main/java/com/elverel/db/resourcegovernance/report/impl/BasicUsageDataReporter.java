/*
 * Logs, at info level, the CPU usage of each transaction that passes a configured filter, together
 * with the user, site and session of the actor that ran it. It receives a map from actor context
 * to that transaction's resource usage, drops the entries the filter rejects, and joins the rest
 * into one bracketed log line. An empty input map produces only a trace message.
 */
package com.elverel.db.resourcegovernance.report.impl;

import com.elverel.db.resourcegovernance.IResourceUsageFilter;
import com.elverel.db.resourcegovernance.ITransactionActorContext;
import com.elverel.db.resourcegovernance.report.IResourceUsageDataConsumer;
import com.elverel.db.resourcegovernance.tx.TransactionResourceUsage;

import java.util.Map;
import java.util.StringJoiner;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class BasicUsageDataReporter implements IResourceUsageDataConsumer {

    private static final Logger s_logger = LoggerFactory.getLogger(BasicUsageDataReporter.class);

    /**
     * Applied to each usage value, not to the actor context; entries for which it returns false
     * are left out of the report.
     */
    private final IResourceUsageFilter m_reportUsageFilter;


    public BasicUsageDataReporter(IResourceUsageFilter filter) {
        m_reportUsageFilter = filter;
    }

    @Override
    public void accept(Map<ITransactionActorContext, TransactionResourceUsage> resourceUsageMap) {
        if (resourceUsageMap.isEmpty()) {
            if (s_logger.isTraceEnabled()) {
                s_logger.trace("There are no pgsql resource usages to report");
            }
            return;
        } else if (s_logger.isTraceEnabled()) {
            s_logger.trace("There are {} potential txresourceusages to report (before filtering)", resourceUsageMap.size());
        }

        // Keys come from an existing map and so are unique, which means toMap never meets a
        // duplicate key. If every entry is filtered out, the joiner below yields "[]" and that
        // empty list is still logged.
        Map<ITransactionActorContext, TransactionResourceUsage> filtered = resourceUsageMap.entrySet().stream()
                .filter(entry -> m_reportUsageFilter.test(entry.getValue()))
                .collect(Collectors.toMap(Map.Entry::getKey, Map.Entry::getValue));

        StringJoiner joiner = new StringJoiner("; ", "[", "]");
        for(Map.Entry<ITransactionActorContext, TransactionResourceUsage> entry : filtered.entrySet()) {
            ITransactionActorContext context = entry.getKey();
            TransactionResourceUsage value = entry.getValue();
            joiner.add(String.format(
                    "[ CPU %04.2f ( txID %s ) User ID/luid %d/%s , Site ID/luid %d/%s , Session ID %s ]",
                    value.getCpuUsage(),
                    value.getTransactionIdentifier(),
                    context.getUserId().orElse(0),
                    context.getUserLuid().orElse("<none>"),
                    context.getSiteId().orElse(0),
                    context.getSiteLuid().orElse("<none>"),
                    context.getSessionId().orElse("<none>")
            ));
        }
        s_logger.info("Current pgsql resource usage: {}", joiner);

    }
}
