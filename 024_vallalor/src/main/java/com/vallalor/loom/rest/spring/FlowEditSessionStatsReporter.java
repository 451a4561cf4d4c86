/*
 * Periodically reads active flow-edit session counts per user from the "public"
 * FlowEditSessionStore and reports them as a structured log entry plus instrumentation events and
 * a gauge. reportStats runs on Spring's scheduler, which this configuration enables, and hands its
 * per-user map to instrumentSessionMetrics after logging totals. The bean exists only under the
 * FlowEditorMode condition and the floweditor.newrelic_enabled property check.
 */
package com.vallalor.loom.rest.spring;

import com.vallalor.loom.common.spring.config.ConditionalOnApplicationProperty;
import com.vallalor.loom.floweditor.config.FlowEditorMode;
import com.vallalor.loom.floweditor.session.FlowEditSessionStore;
import com.vallalor.loom.floworchestration.utils.Instrumenter;
import com.vallalor.structuredlogging.EventType;
import com.vallalor.structuredlogging.StructuredLogAttributeMap;
import com.vallalor.structuredlogging.StructuredLogger;
import com.elverel.instrumentation.Instrumentation;

import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.context.annotation.Conditional;
import org.springframework.context.annotation.Configuration;
import org.springframework.scheduling.annotation.EnableScheduling;
import org.springframework.scheduling.annotation.Scheduled;

@Configuration
@EnableScheduling
@Conditional(FlowEditorMode.class)
@ConditionalOnApplicationProperty("floweditor.newrelic_enabled")
public class FlowEditSessionStatsReporter {

  private static final Logger LOGGER = LoggerFactory.getLogger(FlowEditSessionStatsReporter.class);
  private static final StructuredLogger structuredLogger = StructuredLogger.getLogger(FlowEditSessionStatsReporter.class);

  private FlowEditSessionStore flowEditSessionStore;

  @Autowired
  public FlowEditSessionStatsReporter(@Qualifier("public") FlowEditSessionStore flowEditSessionStore) {
    this.flowEditSessionStore = flowEditSessionStore;
    LOGGER.info("FlowEditSessionStatsReporter is initialized");
  }

  /**
   * The placeholder value is joined to the literal 000 to make milliseconds: the default 60 gives
   * 60000 ms, and 30 gives 30000. The first run waits 60 s, and each later run starts that long
   * after the previous one ends.
   */
  @Scheduled(fixedDelayString = "${maestro.instrumenation.sessionStatsReportFrequencySeconds:60}000", initialDelay=60000)
  public void reportStats() {
    Map<Integer, Integer> sessionsPerUser = flowEditSessionStore.getActiveSessionCountByUserId();
    // Example: {7=3, 9=1} gives 4 sessions, 2 users and an average of 2.0.
    int totalSessions = sessionsPerUser.values().stream().reduce(0, Integer::sum);
    int totalUsers = sessionsPerUser.keySet().size();
    double averageSessionsPerUser;
    // With an empty map the division would be 0.0/0, which is NaN, so the average is set to 0
    // instead.
    if (totalUsers == 0) {
      averageSessionsPerUser = 0;
    } else {
      averageSessionsPerUser = ((double) totalSessions) / totalUsers;
    }
    structuredLogger.info(EventType.fromString("pwa-session-stats"),
        StructuredLogAttributeMap.of("total-sessions", totalSessions,
            "total-users", totalUsers,
            "average-sessions-per-user", averageSessionsPerUser));
    instrumentSessionMetrics(totalSessions, sessionsPerUser);
  }

  @Deprecated
  private void instrumentSessionMetrics(int totalSessions, Map<Integer, Integer> sessionsPerUser) {
    Instrumenter.EventBuilder totalSessionsEvent = Instrumenter.createEvent("flow.session.stats")
        .addProp("totalSessions", totalSessions);
    Instrumenter.instrument(totalSessionsEvent);
    Instrumentation.gauge("flow.session.stats.totalSessionsCount", totalSessions);

    // Report the session count of each user too
    sessionsPerUser.forEach((userId, sessionCount) -> {
      Instrumenter.EventBuilder userSessions = Instrumenter.createEvent("flow.session.stats")
          .addProp("userId", userId)
          .addProp("sessionCount", sessionCount);
      Instrumenter.instrument(userSessions);
    });
  }
}
