/*
 * Delivers WebSocket notifications and manages stored notification records for prescriptions.
 * Messages go either to every subscriber of a global topic or to one user's private topic through
 * Spring's messaging template. Notification entities are saved, expired, searched, counted and
 * cleared through the repositories, with the user, role and vendor taken from the inherited
 * context. Save and send failures are logged, not rethrown, so notification problems never abort
 * the caller's work.
 */
package com.cyralor.onerx.service.component;

import com.cyralor.onerx.auth.util.DateTimeUtility;
import com.cyralor.onerx.common.exception.model.ForbiddenAccessException;
import com.cyralor.onerx.common.exception.model.UserInputException;
import com.cyralor.onerx.model.DateRangeFilter;
import com.cyralor.onerx.model.WebSocketMessage;
import com.cyralor.onerx.model.notifications.NotificationDetails;
import com.cyralor.onerx.model.notifications.SearchNotificationRequest;
import com.cyralor.onerx.model.search.DataTableResponse;
import com.cyralor.onerx.model.vendor.VendorDetails;
import com.cyralor.onerx.service.constant.LanguageRoutingMode;
import com.cyralor.onerx.service.entity.NotificationEntity;
import com.cyralor.onerx.service.repository.NotificationRepository;
import com.cyralor.onerx.service.repository.SqlRepository;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.annotation.Resource;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.messaging.MessagingException;
import org.springframework.messaging.simp.SimpMessagingTemplate;
import org.springframework.scheduling.annotation.Async;
import org.springframework.stereotype.Component;

@Component(NotificationComponent.BEAN_NAME)
public class NotificationComponent extends UserContext {

    private static final Logger log = LogManager.getLogger(NotificationComponent.class);

    public static final String BEAN_NAME = "notificationComponent";

    /**
     * Injected through the constructor; the other collaborators are field-injected.
     */
    private final SimpMessagingTemplate messagingTemplate;

    @Resource(name = "notificationRepository")
    private NotificationRepository notificationRepository;

    @Resource(name = "sqlRepository")
    private SqlRepository sqlRepository;

    @Resource(name = "1rxCacheManager")
    private OnerxCacheManager onerxCacheManager;

    @Autowired
    public NotificationComponent(final SimpMessagingTemplate messagingTemplate) {
        this.messagingTemplate = messagingTemplate;
    }

    public void sendGlobalNotification(final WebSocketMessage message) {
        messagingTemplate.convertAndSend("/topic/global-notifications", message);
    }

    public void sendPrivateNotification(final String userId, final WebSocketMessage message) {
        try {
            // Spring routes this to the sessions of the given user under its user destination
            // prefix; an already closed session raises an exception here, which is logged at debug
            // level and swallowed.
            messagingTemplate.convertAndSendToUser(userId, "/topic/private-notifications", message);
        } catch (IllegalStateException | MessagingException e) {
            log.debug("Skipped sending message to {} (session closed)", userId);
        }
    }

    /**
     * Runs on a separate thread when called through the Spring proxy, so the caller returns at
     * once and never sees save errors.
     */
    @Async
    public void saveAllNotifications(final List<NotificationEntity> notifications) {
        // Null or empty input returns early without touching the repository.
        if (CollectionUtils.isEmpty(notifications)) {
            log.info("no notification to save");
            return;
        }
        try {
            notificationRepository.saveAll(notifications);
        } catch (Exception e) {
            log.error("Error while saving notifications.", e);
        }
    }

    @Async
    public void expireNotificationByPrescriptionId(final String prescriptionId, final String vendorId) {
        // The current time is passed as the expiry timestamp for all matching notifications of
        // that prescription and vendor.
        notificationRepository.clearNotificationsByPrescriptionId(prescriptionId, vendorId, System.currentTimeMillis());
    }

    public DataTableResponse<List<NotificationDetails>> search(final SearchNotificationRequest searchNotificationRequest) throws UserInputException, ForbiddenAccessException {
        // Paging and ordering are validated before the request is changed.
        validateLimitOffset(searchNotificationRequest.getLimit(), searchNotificationRequest.getOffset());
        validateOrderBy(searchNotificationRequest.getOrderBy());
        if (!"ROOT".equals(getVendorId())) {
            // For callers whose role id is "3", the search is limited to their own user id and
            // carries a concurrency flag built from the vendor settings.
            if ("3".equals(getRoleId())) {
                searchNotificationRequest.setUserId(getUserId());
                final VendorDetails vendor = onerxCacheManager.getVendor(getVendorId());
                final Integer concurrency = vendor.getConcurrentDoctors();
                // Because && binds tighter than ||, the flag is true when the concurrent-doctor
                // count is positive or the language routing mode reports enabled; a null count
                // counts as not positive.
                searchNotificationRequest.setConcurrencyEnabled(concurrency != null && concurrency > 0 || LanguageRoutingMode.from(vendor.getLanguageRoutingMode()).isEnabled());
            }
            // Non-ROOT callers are always limited to their own vendor; ROOT callers keep whatever
            // vendor filter the request carried.
            searchNotificationRequest.setVendorId(getVendorId());
        }
        // A missing lower bound defaults to the start of today. A missing filter is created; an
        // existing filter keeps its other values.
        if (searchNotificationRequest.getDateRangeFilter() == null || searchNotificationRequest.getDateRangeFilter().getGte() == null) {
            if (searchNotificationRequest.getDateRangeFilter() == null) {
                searchNotificationRequest.setDateRangeFilter(new DateRangeFilter());
            }
            searchNotificationRequest.getDateRangeFilter().setGte(DateTimeUtility.getStartOfTodayInMillis());
        }
        return sqlRepository.searchNotifications(searchNotificationRequest);
    }

    public Set<String> getNotifiedUserIds(final String prescriptionId, final String vendorId) throws UserInputException, ForbiddenAccessException {
        if (StringUtils.isBlank(prescriptionId))
            return Collections.emptySet();
        try {
            // The repository returns one comma-joined string; splitting it into a set removes
            // duplicates, e.g. "u1,u2,u1" gives {u1, u2}.
            final String notifiedUserId = notificationRepository.getNotifiedUserIdsByPrescriptionId(prescriptionId, vendorId);
            if (StringUtils.isBlank(notifiedUserId))
                return Collections.emptySet();
            return new HashSet<>(Arrays.asList(notifiedUserId.split(",")));
        } catch (Exception e) {
            log.error("Error while getting notified user ids for rx {}.", prescriptionId, e);
            return Collections.emptySet();
        }
    }

    public int getNewNotificationCount() throws ForbiddenAccessException {
        // The count covers only the current user's new notifications.
        return notificationRepository.getAllNewNotificationsCountByUserId(getUserId());
    }

    public void clearNotification(final String rxId) throws ForbiddenAccessException {
        // A blank rxId clears every notification of the current user; otherwise only that
        // prescription's notifications are cleared, both stamped with the current time.
        if (StringUtils.isBlank(rxId)) {
            notificationRepository.clearAllByUserId(getUserId(), System.currentTimeMillis());
        } else {
            notificationRepository.clearNotificationsByRxIdAndUserId(rxId, getUserId(), System.currentTimeMillis());
        }
    }

    /**
     * Saves synchronously, unlike saveAllNotifications, but likewise logs and swallows any
     * failure.
     */
    public void save(final NotificationEntity entity) {
        try {
            notificationRepository.save(entity);
        } catch (Exception e) {
            log.error("Error while saving notifications.", e);
        }
    }

    public List<NotificationEntity> getAllNewNotificationByPrescriptionIdAndVendorId(final String prescriptionId, final String vendorId) {

        return notificationRepository.getAllNewNotificationByPrescriptionIdAndVendorId(prescriptionId, vendorId);
    }

}
