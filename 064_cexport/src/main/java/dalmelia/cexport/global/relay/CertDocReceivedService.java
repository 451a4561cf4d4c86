/*
 * Applies a certificate reply to each matched application in one transaction. For each one it
 * records the certNo, key and date, and when a key is present it replaces the application's
 * earlier certificate attachments with a new external attachment. After that it sends one
 * notification based on the first application. A notification failure is logged and swallowed, so
 * it does not undo the applied data.
 */
package dalmelia.cexport.global.relay;

import dalmelia.cexport.api.notification.NotificationService;
import dalmelia.cexport.domain.process.CertApplication;
import dalmelia.cexport.domain.process.CertApplicationAttachment;
import dalmelia.cexport.repository.CertApplicationAttachmentRepository;
import dalmelia.cexport.repository.CertApplicationRepository;

import java.time.LocalDate;
import java.util.List;

import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.util.StringUtils;

/**
 * 신고필증 회신을 CertApplication 에 적용하고, 첨부 PDF 기록과 수신 알림을 남긴다.
 */
@Slf4j
@Service
@RequiredArgsConstructor
public class CertDocReceivedService {

    /**
     * Recorded as the uploader on every attachment created here, marking the file as coming from
     * the relay.
     */
    private static final String RELAY_UPLOADER = "customs-relay:CERT";

    private final CertApplicationRepository certApplicationRepository;
    private final CertApplicationAttachmentRepository attachmentRepository;
    private final NotificationService notificationService;

    /**
     * All application updates and attachment deletes and saves share this transaction. The
     * notification exception is caught, so it never propagates out of apply.
     */
    @Transactional
    public void apply(List<Long> applicationIds, String certNo, String certDocKey, LocalDate certDate,
                      String fileName, long fileSize) {
        List<CertApplication> apps = certApplicationRepository.findAllById(applicationIds);
        // findAllById leaves out ids with no row; this only returns when none of them exist.
        if (apps.isEmpty()) {
            log.warn("[CertDocReceivedService] 조회된 CertApplication 없음 ids={}", applicationIds);
            return;
        }

        // 이전 PDF 정리 + 새 PDF 등록을 app 단위로
        apps.forEach(app -> {
            // Runs even when certDocKey and certDate are null, so a reply without a PDF still
            // updates each application.
            app.applyCertFromRelay(certNo, certDocKey, certDate);
            if (StringUtils.hasText(certDocKey)) {
                saveAttachmentForApp(app, certDocKey, fileName, fileSize);
            }
        });

        log.info("[CertDocReceivedService] 신고필증 적용 완료 count={} certNo={} certDocKey={} certDate={}",
                apps.size(), certNo, certDocKey, certDate);

        // 회신 수신 알림 (실패해도 적용은 유지). 첫 건 기준
        try {
            CertApplication first = apps.get(0);
            // Reads certNo after applyCertFromRelay has run. With three applications the message
            // names the first one and adds "외 2건".
            String label = StringUtils.hasText(first.getCertNo()) ? first.getCertNo() : "신규";
            String message = apps.size() > 1
                    ? "신고필증이 회신되었습니다 — " + label + " 외 " + (apps.size() - 1) + "건"
                    : "신고필증이 회신되었습니다 — " + label;
            // Guards against a missing vehicle, so the notification is created with a null vehicle
            // id.
            Long vehicleId = first.getVehicle() != null ? first.getVehicle().getId() : null;
            notificationService.createCertReceived(first.getCompanyId(), message, vehicleId);
        } catch (Exception e) {
            log.warn("[CertDocReceivedService] 알림 적재 실패 ids={}: {}", applicationIds, e.getMessage());
        }
    }

    /**
     * Deletes only the attachments of this application and company that isCertDoc flags, then
     * saves the new one, so other attachment kinds are kept. The new record points at an
     * already-stored key and does not upload bytes here.
     */
    private void saveAttachmentForApp(CertApplication app, String certDocKey, String fileName, long fileSize) {
        // 이전 CERT_DOC 첨부가 있으면 삭제
        attachmentRepository
                .findByCertApplicationIdAndCompanyIdOrderByUploadedAtDesc(app.getId(), app.getCompanyId())
                .stream()
                .filter(CertApplicationAttachment::isCertDoc)
                .forEach(attachmentRepository::delete);

        // 파일명 누락 시 기본 파일명 사용
        String resolvedFileName = StringUtils.hasText(fileName) ? fileName : "신고필증.pdf";

        CertApplicationAttachment attachment = CertApplicationAttachment.ofExternal(
                app.getCompanyId(),
                app.getId(),
                resolvedFileName,
                fileSize,
                "application/pdf",
                certDocKey,
                RELAY_UPLOADER
        );
        attachmentRepository.save(attachment);
        log.info("[CertDocReceivedService] CERT attachment 저장 certAppId={} s3Key={}", app.getId(), certDocKey);
    }
}
