/*
 * Checks a token's authz entries against a requested area, time window and application code, and
 * throws VaiUnauthorizedException when access fails. Both public entry points first keep only the
 * entries whose application subscription matches the code. They then test the bounding box of each
 * view context subscription against the request. retrievePermissions also checks time windows
 * parsed from subscription descriptions and collects the permissions of entries that pass both
 * checks. checkAuthorizations instead returns the allowed area as a geometry.
 */
package com.landetia.ds.ltg.auth;

import com.landetia.ds.ltg.dto.LonLatBoundingBox;
import com.landetia.ds.ltg.dto.TimeWindow;
import com.landetia.ds.ltg.util.GeometryUtils;
import com.landetia.platform.auth.resource.VaiUnauthorizedException;
import com.landetia.platform.auth.subscription.api.resource.ViewContext;
import com.landetia.platform.auth.subscription.api.resource.ViewContextSubscription;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedList;
import java.util.List;
import java.util.Optional;
import java.util.stream.Collectors;

import org.locationtech.jts.geom.Geometry;

/**
 * Applying  authorization rules for subscriptions.
 *
 */
public class AuthUtils {

    private AuthUtils() {
    }

    /**
     * Check if the array of {@link AuthzInfo} contains enough entitlement
     * for the requested area and time window.
     *
     * @param authzInfoList  The authz info list
     * @param timeWindow     The requested time window
     * @param requestedBbox  The requested area
     * @param applicationCode The application code to search for authentication
     * @return The permissions details
     * @throws VaiUnauthorizedException thrown if the token doesn't have
     * sufficient authorization
     *
     */
    public static Collection<String> retrievePermissions(List<AuthzInfo> authzInfoList,TimeWindow timeWindow,
            LonLatBoundingBox requestedBbox, String applicationCode) throws VaiUnauthorizedException {

        // This throws when no entry matches the application, so the loop below always sees at
        // least one entry.
        List<AuthzInfo> filteredAuthzInfo = verifyCorrectApplication(applicationCode,authzInfoList);

        // Track whether any subscription matches the requested area and time
        boolean areaIntersects = false;
        boolean timeIntersects = false;

        List<String> permissions = new LinkedList<>();

        // An entry that covers the area but fails the time check still sets areaIntersects, but
        // its permissions are not added.
        for(AuthzInfo authzInfo:filteredAuthzInfo) {
            List<ViewContextSubscription> authzSubscriptions = checkAuthzSubscriptions(authzInfo,requestedBbox);
            if (authzSubscriptions.isEmpty() == false){
                areaIntersects = true;

                if(checkTimeIntersects(timeWindow,authzInfo,authzSubscriptions)){
                    timeIntersects = true;
                    // Permissions are appended for each passing entry without removing duplicates,
                    // so the same name can appear more than once.
                    permissions.addAll(authzInfo.getPermissions());
                }
            }
        }

        // The area failure is reported first, so the time message appears only when some entry
        // covered the area.
        if (areaIntersects == false) {
            throw new VaiUnauthorizedException("Requests are outside the authorized area(s)");
        }

        if (timeIntersects == false){
            throw new VaiUnauthorizedException("Requests are outside the authorized time(s)");
        }
        return permissions;
    }

    /**
     * Keeps the subscriptions whose box contains the requested box. When LonLatBoundingBox.isValid
     * rejects the request, every subscription is kept.
     */
    static List<ViewContextSubscription> checkAuthzSubscriptions(AuthzInfo authzInfo,LonLatBoundingBox requestedBbox){
        List<ViewContextSubscription> viewContextSubscriptions = new ArrayList<>();
        for(ViewContextSubscription subscription: authzInfo.getViewContextSubscriptions()){
            LonLatBoundingBox authzBbox = getViewContextBbox(subscription.getViewViewContext());
            if (LonLatBoundingBox.isValid(requestedBbox) == false || authzBbox.contains(requestedBbox)){
                viewContextSubscriptions.add(subscription);
            }
        }
        return viewContextSubscriptions;
    }

    /**
     * Only the subscriptions that matched the area are used. Windows parsed from their
     * descriptions are sorted by ascending priority, and the request passes if any window in the
     * first priority group authorizes it. The window from the application subscription is used
     * only when no subscription window parses.
     */
    static boolean checkTimeIntersects(TimeWindow timeWindow,AuthzInfo authzInfo,List<ViewContextSubscription> authzSubscriptions){
        Optional<AuthzTimeWindow> defaultAuthzTimeWindow = AuthzTimeWindow.fromJson(authzInfo.getApplicationSubscription().getDescription());
        // With no parseable application-level window the fallback result is true, so an entry with
        // no windows at all passes the time check.
        boolean defaultRes = defaultAuthzTimeWindow.map(w -> w.isAuthz(timeWindow)).orElse(true);

        List<AuthzTimeWindow> authzTimeWindows = authzSubscriptions.stream()
                    .map(s -> AuthzTimeWindow.fromJson(s.getDescription()))
                    .filter(Optional::isPresent)
                    .map(Optional::get)
                    .sorted(AuthzTimeWindow.PRIORITY_COMPARATOR)
                    .collect(Collectors.toList());

        if (authzTimeWindows.isEmpty()){
            return defaultRes;
        }

        boolean res = false;
        int currPriority = -1;
        for (AuthzTimeWindow authzTimeWindow: authzTimeWindows){
            // The loop stops at the first change of priority once a non-negative one is set. For
            // example, priorities 1, 1 and 5 test only the two windows with priority 1.
            if (currPriority >= 0 && currPriority != authzTimeWindow.getPriority()){
                break;
            }
            currPriority = authzTimeWindow.getPriority();
            res  = res || authzTimeWindow.isAuthz(timeWindow);
        }
        return res;

    }
    /**
     * Check if the array of {@link AuthzInfo} contains enough entitlement.
     *
     * @param authzInfoList  The authz info list
     * @param requestedBbox  The requested area
     * @param applicationCode The application code to search for authentication
     * @return The {@link Geometry} representing the authorized area in the requested area
     * @throws VaiUnauthorizedException thrown if the token doesn't have
     * sufficient authorization
     */
    public static Geometry checkAuthorizations(List<AuthzInfo> authzInfoList, LonLatBoundingBox requestedBbox, String applicationCode) throws VaiUnauthorizedException {
        List<AuthzInfo> filteredAuthzInfo = verifyCorrectApplication(applicationCode,authzInfoList);

        List<LonLatBoundingBox> authBboxList = new ArrayList<>();

        for(AuthzInfo authzInfo:filteredAuthzInfo) {
            authBboxList.addAll(checkAuthorizations(authzInfo,requestedBbox));
        }

        // An empty list means no subscription contained the request. A single box is returned as
        // its own geometry, and two or more become one multipolygon.
        if (authBboxList.isEmpty()) {
            throw new VaiUnauthorizedException("Requests are outside the authorized area(s)");
        } else if (authBboxList.size() == 1) {
            return authBboxList.get(0).asGeometry();
        }

        Geometry[] polygons = new Geometry[authBboxList.size()];
        for (int i = 0; i < authBboxList.size(); i++) {
            polygons[i] = authBboxList.get(i).asGeometry();
        }

        return GeometryUtils.multiPolygon(polygons);
    }

    /**
     * If the request passes isValid, the requested box itself is added once for each subscription
     * box that contains it, so it can repeat. Otherwise each subscription's own box is added.
     */
    private static List<LonLatBoundingBox> checkAuthorizations(AuthzInfo authzInfo, LonLatBoundingBox requestedBbox) {

        List<LonLatBoundingBox> authBboxList = new ArrayList<>();
        
        for (ViewContextSubscription subscription: authzInfo.getViewContextSubscriptions()){
            LonLatBoundingBox authzBbox = getViewContextBbox(subscription.getViewViewContext());
            
            if (LonLatBoundingBox.isValid(requestedBbox) == false){
                authBboxList.add(authzBbox);
                continue;
            }
            
            if (authzBbox.contains(requestedBbox)) {
                authBboxList.add(requestedBbox);
            }                
        }
        return authBboxList;
    }


    /**
     * Matches application codes ignoring case, so "abc" matches "ABC". Entries without an
     * application subscription are skipped, and a null list counts as empty.
     */
    private static List<AuthzInfo> verifyCorrectApplication(String applicationName,List<AuthzInfo> authz)
            throws VaiUnauthorizedException {
        List<AuthzInfo> validAuthz = new LinkedList<>();
        if (authz != null) {
            for(AuthzInfo authzInfo: authz){
                if (authzInfo.getApplicationSubscription() != null &&
                        applicationName.equalsIgnoreCase(authzInfo.getApplicationSubscription().getApplicationCode())) {
                    validAuthz.add(authzInfo);
                }
            }
        }
        if (validAuthz.isEmpty()) {
            throw new VaiUnauthorizedException(String.format("No authorization found for the (%s) application",applicationName));
        }
        return validAuthz;

    }

    /**
     * The lower-left corner becomes left and bottom, and the upper-right corner becomes right and
     * top.
     */
    public static LonLatBoundingBox getViewContextBbox(ViewContext viewViewContext) {
        return LonLatBoundingBox.builder()
                .left(viewViewContext.getBoundingArea().getLowerLeftX())
                .bottom(viewViewContext.getBoundingArea().getLowerLeftY())
                .right(viewViewContext.getBoundingArea().getUpperRightX())
                .top(viewViewContext.getBoundingArea().getUpperRightY())
                .build();
    }
}
