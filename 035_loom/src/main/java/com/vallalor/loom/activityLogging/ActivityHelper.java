/*
 * Starts, fails and finishes activity-tracing records around a unit of work. The startActivity
 * overloads all end in the map-based one, which names the activity "<prefix>-<name>" and attaches
 * every attribute whose value is not empty. Callers then either pass the work to
 * callLogAndRethrow, or call failActivity and finishActivity themselves. finishActivity stamps the
 * elapsed time and closes the record, so it belongs after any failActivity call on the same
 * activity.
 */
package com.vallalor.loom.activityLogging;

import static com.vallalor.loom.activityLogging.ActivityAttributeKey.ELAPSED;
import static com.vallalor.loom.activityLogging.ActivityAttributeKey.ERROR_CODE;
import static com.vallalor.loom.activityLogging.ActivityAttributeKey.ERROR_SOURCE;
import static com.vallalor.loom.activityLogging.ContextAttributeKey.SESSION_ID;
import static java.lang.String.format;

import com.google.common.collect.ImmutableMap;
import com.vallalor.loom.common.FlowEditSession;
import com.elverel.art.ActivityBuilder;
import com.elverel.art.ActivityTracer;
import com.elverel.art.IActivity;
import com.elverel.server.status.reporting.IStatusException;
import com.elverel.server.status.reporting.ServerStatusInfo;
import com.elverel.server.status.reporting.TableauRuntimeException;

import java.time.Instant;
import java.time.temporal.ChronoUnit;
import java.util.Map;

public class ActivityHelper {

    public static IActivity startActivity(ActivityPrefix prefix, String activityName, FlowEditSession flowEditSession) {
        // Delegates with an empty attribute map, so only the session context, if any, is attached.
        return startActivity(prefix, activityName, flowEditSession, ImmutableMap.of());
    }

    public static IActivity startActivity(ActivityPrefix prefix, String activityName, FlowEditSession flowEditSession,
            Map<ActivityAttributeKey, String> activityAttributes) {

        // Without a session the context map stays empty and no sessionId attribute is added.
        Map<ContextAttributeKey, String> contextAttributes = ImmutableMap.of();
        if (flowEditSession != null) {
            contextAttributes = ImmutableMap.of(SESSION_ID, flowEditSession.getSessionId());
        }

        return startActivity(prefix, activityName, contextAttributes, activityAttributes);
    }

    public static IActivity startActivity(ActivityPrefix prefix, String activityName,
            Map<ContextAttributeKey, String> contextAttributes, Map<ActivityAttributeKey, String> activityAttributes) {

        // For example, prefix MINERVA_CLIENT with name "query" gives the activity name
        // "prep-minerva-query".
        ActivityBuilder builder = ActivityTracer.instance().getActivityBuilder(format("%s-%s", prefix.getValue(), activityName));

        for (Map.Entry<ContextAttributeKey, String> entry : contextAttributes.entrySet()) {
            // Empty strings are skipped, so blank values never reach the activity builder.
            if (!entry.getValue().isEmpty()) {
                builder = builder.addContextAttributes(entry.getKey().getKeyValue(), entry.getValue());
            }
        }

        for (Map.Entry<ActivityAttributeKey, String> entry : activityAttributes.entrySet()) {
            if (!entry.getValue().isEmpty()) {
                builder = builder.addContextAttributes(entry.getKey().getKeyValue(), entry.getValue());
            }
        }

        return builder.buildAndStartActivity();
    }

    public static void failActivity(final IActivity activity, final Exception e) {

        // append status exception data to activity
        if (e instanceof IStatusException) {
            // Status exceptions carry server status info, and four of its fields are copied onto
            // the activity before the failure is recorded.
            ServerStatusInfo serverStatusInfo = ((IStatusException) e).getServerStatusInfo();
            activity.addActivityAttributes(ERROR_CODE.getKeyValue(), serverStatusInfo.getTableauErrorCode().toString());
            activity.addActivityAttributes(ERROR_SOURCE.getKeyValue(), serverStatusInfo.getTableauErrorSource().name());

            activity.addActivityAttributes(ActivityAttributeKey.GRPC_STATUS_CODE.getKeyValue(),
                    serverStatusInfo.getTableauStatusCode().name());
            // The HTTP code is written as decimal text, so 404 becomes "404".
            activity.addActivityAttributes(ActivityAttributeKey.HTTP_STATUS_CODE.getKeyValue(),
                    Integer.toString(serverStatusInfo.getHttpStatusCode()));
        }

        // Runs for every exception, whether or not status attributes were added above.
        activity.failException(e);
    }

    public static void finishActivity(final IActivity activity) {
        // The millisecond gap is divided by 1000.0 to give seconds with millisecond precision:
        // 1534 ms is stored as "1.534".
        double elapsed = ChronoUnit.MILLIS.between(activity.getStartTime(), Instant.now()) / 1000.0;
        activity.addActivityAttributes(ELAPSED.getKeyValue(), Double.toString(elapsed));
        activity.finish();
    }

    public static <T> T callLogAndRethrow(TableauCallable<T> function, IActivity activity) {
        try {
            // The value is handed back only after the finally block has finished the activity.
            return function.call();
        } catch (TableauRuntimeException e) {
            // Only TableauRuntimeException marks the activity failed. Any other unchecked
            // exception passes through, and the activity is still finished but never failed.
            failActivity(activity, e);
            throw e;
        } finally {
            // Runs on success and failure alike, so a failed call gets failException first and
            // then finish.
            finishActivity(activity);
        }
    }
}
