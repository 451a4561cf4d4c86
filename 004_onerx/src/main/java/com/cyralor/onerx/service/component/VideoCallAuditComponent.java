/*
 * Records when a doctor joins and leaves a video call by stamping the audit row found through the
 * room name taken from the call URL. Other statuses, URLs without a room name and rooms with no
 * audit row are skipped, and failures are logged rather than thrown.
 */
package com.cyralor.onerx.service.component;

import com.cyralor.onerx.auth.util.DateTimeUtility;
import com.cyralor.onerx.service.entity.VideoCallAuditEntity;
import com.cyralor.onerx.service.repository.VideoCallAuditRepository;
import com.cyralor.onerx.service.util.OneRxUtil;

import javax.annotation.Resource;

import org.apache.commons.lang3.StringUtils;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.springframework.stereotype.Component;

@Component(value = VideoCallAuditComponent.BEAN_NAME)
public class VideoCallAuditComponent extends UserContext {
    private static final Logger log = LogManager.getLogger(VideoCallAuditComponent.class);

    public static final String BEAN_NAME = "videoCallAuditComponent";

    @Resource(name = "videoCallAuditRepository")
    private VideoCallAuditRepository videoCallAuditRepository;

    public VideoCallAuditComponent() {
    }

    public void updateDoctorCallTiming(final String videoConsultationUrl, final String status) {
        boolean isStartEvent = "DOCTOR_JOINED".equals(status);
        boolean isLeftEvent = "DOCTOR_LEFT".equals(status);

        if (!isStartEvent && !isLeftEvent) {
            return;
        }

        String roomName = OneRxUtil.getRoomNameFromDailyUrl(videoConsultationUrl);
        if (StringUtils.isBlank(roomName)) {
            return;
        }

        try {
            VideoCallAuditEntity entity = videoCallAuditRepository.findByRoomName(roomName).orElse(null);
            if (entity == null) {
                log.warn("No video call audit entry found for room {}; skipping {}", roomName, status);
                return;
            }

            // One clock reading feeds both the formatted timestamp and updateTimeMillis so the two
            // stay consistent.
            long now = System.currentTimeMillis();
            String timeStamp = DateTimeUtility.milliSecsToDateStringFormat(now, "yyyy-MM-dd HH:mm:ss");
            if (isStartEvent) {
                // The first join wins: a later DOCTOR_JOINED for a room that already has a start
                // time leaves the row untouched and unsaved.
                if (StringUtils.isNotBlank(entity.getCallStartTime())) {
                    return;
                }
                entity.setCallStartTime(timeStamp);
            } else {
                // Each DOCTOR_LEFT overwrites the end time, so after two leave events the row
                // holds the later one.
                entity.setCallEndTime(timeStamp);
            }
            entity.setUpdateTimeMillis(now);
            videoCallAuditRepository.save(entity);
        } catch (Exception e) {
            log.error("Error while updating call timing of room {} for {}", roomName, status, e);
        }
    }
}
