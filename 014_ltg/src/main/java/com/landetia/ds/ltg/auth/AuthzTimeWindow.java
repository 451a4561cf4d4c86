/*
 * Describes, from JSON kept in a subscription description, which request time windows are allowed.
 * The limits are an earliest start date, a latest end date and a lookback period from now. Each is
 * optional, and all present limits must hold. The priority from getPriority decides which windows
 * AuthUtils tests.
 */
package com.landetia.ds.ltg.auth;

import com.landetia.ds.ltg.dto.TimeWindow;
import com.landetia.ds.ltg.util.JsonUtils;

import java.time.LocalDate;
import java.time.Period;
import java.time.ZonedDateTime;
import java.util.Comparator;
import java.util.Optional;

import lombok.Data;
import lombok.NoArgsConstructor;

import org.apache.commons.lang3.StringUtils;

/**
 * Validator for allowed query timeWindows
 *
 */
@NoArgsConstructor
@Data
public class AuthzTimeWindow {

    /**
     * Seconds of slack in the relative check: with a one-day period and now at 12:00, a start at
     * 11:55 the previous day still passes.
     */
    private final static int RELATIVE_BUFFER = 300;
    LocalDate minQueryDate;
    LocalDate maxQueryDate;
    Period relativeDuration;
    Integer priority;
    String description;

    public static final Comparator<AuthzTimeWindow> PRIORITY_COMPARATOR = Comparator.comparing(AuthzTimeWindow::getPriority);

    public Integer getPriority() {
        // Without an explicit priority, a window with any limit ranks MAX_VALUE - 1 and one with
        // none ranks MAX_VALUE, so the ascending comparator puts limited windows first.
        if (priority == null){
            return (minQueryDate==null && maxQueryDate==null && relativeDuration==null)?
                    Integer.MAX_VALUE:
                    Integer.MAX_VALUE - 1;
        }
        else{
            return priority;
        }
    }

    public boolean isAuthz(TimeWindow timeWindow){
        return isAfterMin(timeWindow) && isBeforeMax(timeWindow) && isRelative(timeWindow);
    }

    boolean isAfterMin(TimeWindow timeWindow){
        // Only the start's date in its own zone is compared, so any start time on minQueryDate
        // passes.
        return minQueryDate == null ||
                (minQueryDate.isEqual(timeWindow.getStart().toLocalDate()) ||
                        minQueryDate.isBefore(timeWindow.getStart().toLocalDate()));
    }

    boolean isBeforeMax(TimeWindow timeWindow){
        return maxQueryDate == null ||
                (maxQueryDate.isEqual(timeWindow.getEnd().toLocalDate()) ||
                        maxQueryDate.isAfter(timeWindow.getEnd().toLocalDate()));
    }

    boolean isRelative(TimeWindow timeWindow){
        if (relativeDuration == null){
            return true;
        }
        ZonedDateTime cutOff = ZonedDateTime.now().minus(relativeDuration).minusSeconds(RELATIVE_BUFFER);
        return (cutOff.isEqual(timeWindow.getStart()) || cutOff.isBefore(timeWindow.getStart()));
    }

    public static Optional<AuthzTimeWindow> fromJson(String json){
        AuthzTimeWindow res = null;
        // Only non-blank text starting with an opening brace is parsed, and any other description
        // gives an empty Optional.
        if (StringUtils.isNotBlank(json) && json.startsWith("{")){
            res =  JsonUtils.fromJson(json, AuthzTimeWindow.class);
        }
        return Optional.ofNullable(res);

    }

}
