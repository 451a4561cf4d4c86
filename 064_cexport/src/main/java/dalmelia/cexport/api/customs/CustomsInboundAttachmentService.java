/*
 * Stores a file pushed in from the customs bridge against every CertApplication that an external
 * case id resolves to. It uploads one storage copy and saves one attachment row per application,
 * all inside one transaction. When the push type marks a certificate, the file is read by OCR once
 * up front. The parsed date and number then auto-complete each application whose vehicle has no
 * certificate date yet, and a single notification is queued for the first application.
 * validateAgentToken is a separate check; saveExternalAttachment does no token check itself.
 */
package dalmelia.cexport.api.customs;

import dalmelia.cexport.api.notification.NotificationService;
import dalmelia.cexport.api.process.CertDocOcrService;
import dalmelia.cexport.api.process.dto.response.CertDocOcrResponse;
import dalmelia.cexport.domain.process.CertApplication;
import dalmelia.cexport.domain.process.CertApplicationAttachment;
import dalmelia.cexport.domain.process.CustomsCaseId;
import dalmelia.cexport.global.aws.S3Upload;
import dalmelia.cexport.global.error.BusinessException;
import dalmelia.cexport.global.error.ErrorCode;
import dalmelia.cexport.repository.CertApplicationAttachmentRepository;
import dalmelia.cexport.repository.CertApplicationRepository;

import java.time.LocalDate;
import java.util.List;

import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.web.multipart.MultipartFile;

@Slf4j
@Service
@RequiredArgsConstructor
public class CustomsInboundAttachmentService {

    private final CertApplicationRepository certApplicationRepository;
    private final CertApplicationAttachmentRepository attachmentRepository;
    private final S3Upload s3Upload;
    private final NotificationService notificationService;
    private final CertDocOcrService certDocOcrService;

    /**
     * Empty by default, and while it stays blank validateAgentToken rejects every token, including
     * an empty one.
     */
    @Value("${app.customs-sync.inbound.agent-token:}")
    private String expectedAgentToken;

    public void validateAgentToken(String token) {
        // Both sides are trimmed before comparing, so values that differ only by surrounding
        // spaces still match, and a null on either side becomes empty.
        String expected = expectedAgentToken == null ? "" : expectedAgentToken.trim();
        String provided = token == null ? "" : token.trim();
        if (expected.isBlank() || !expected.equals(provided)) {
            throw new BusinessException(ErrorCode.UNAUTHORIZED, "유효하지 않은 agent token입니다.");
        }
    }

    @Transactional
    public int saveExternalAttachment(String externalCaseId, String type, String certNo, MultipartFile file) {
        if (file == null || file.isEmpty()) {
            throw new BusinessException(ErrorCode.INVALID_INPUT, "첨부 파일이 비어 있습니다.");
        }

        // CustomsCaseId.parse yields either a tagged case id, looked up by the stored external
        // case id, or a list of application ids; a null result or an untagged one with no ids is
        // rejected before any query.
        CustomsCaseId.Parsed caseId = CustomsCaseId.parse(externalCaseId);
        if (caseId == null || (!caseId.tagged() && caseId.applicationIds().isEmpty())) {
            throw new BusinessException(ErrorCode.INVALID_INPUT,
                    "externalCaseId에서 CertApplication ID를 찾을 수 없습니다: " + externalCaseId);
        }

        List<CertApplication> applications = caseId.tagged()
                ? certApplicationRepository.findByExternalCaseId(caseId.caseId())
                : certApplicationRepository.findAllById(caseId.applicationIds());
        // findAllById returns only the ids that exist, so a partial match goes ahead with fewer
        // applications; only an empty result fails.
        if (applications.isEmpty()) {
            throw new BusinessException(ErrorCode.CERT_NOT_FOUND,
                    "externalCaseId의 CertApplication을 찾을 수 없습니다: " + externalCaseId);
        }

        // A missing type becomes OTHER; otherwise it is trimmed and upper-cased, so " cert "
        // counts as CERT. Both CERT and CUSTOMS_DECLARATION take the certificate path.
        String pushType = type == null ? "OTHER" : type.trim().toUpperCase();
        boolean isCert = "CERT".equals(pushType) || "CUSTOMS_DECLARATION".equals(pushType);

        // 필증 파일인 경우 OCR로 필증번호/필증일 미리 파싱
        LocalDate ocrCertDate = null;
        String ocrCertNo = null;
        // OCR runs once before the loop so every application shares the same parsed values; any
        // failure is only logged, and the file is still stored without auto-completion.
        if (isCert) {
            try {
                CertDocOcrResponse ocr = certDocOcrService.parse(file);
                ocrCertDate = parseOcrDate(ocr.getCertDate());
                ocrCertNo = ocr.getCertNo();
            } catch (Exception e) {
                log.warn("[CustomsInbound] 필증 OCR 실패 externalCaseId={}: {}", externalCaseId, e.getMessage());
            }
        }

        int saved = 0;
        // Each application gets its own upload under its company and id, so three applications
        // store the same file three times. BusinessException is unchecked, so a failed upload
        // rolls back the attachment rows already saved in this transaction.
        for (CertApplication application : applications) {
            String s3Key = s3Upload.uploadAttachment(application.getCompanyId(), "cert-application",
                    application.getId(), file);
            if (s3Key == null) {
                throw new BusinessException(ErrorCode.EXTERNAL_API_ERROR,
                        "스토리지 업로드에 실패했습니다 (companyId=" + application.getCompanyId() + ").");
            }
            // The source tag records the normalized push type, for example customs-bridge:CERT or
            // customs-bridge:OTHER.
            CertApplicationAttachment attachment = CertApplicationAttachment.ofExternal(
                    application.getCompanyId(),
                    application.getId(),
                    file.getOriginalFilename(),
                    file.getSize(),
                    file.getContentType(),
                    s3Key,
                    "customs-bridge:" + pushType
            );
            attachmentRepository.save(attachment);
            saved++;

            // 필증 파일이 들어오면 CertApplication 자동 완료 처리
            if (isCert && ocrCertDate != null && application.getVehicle().getCertDate() == null) {
                try {
                    String resolvedCertNo = (ocrCertNo != null && !ocrCertNo.isBlank())
                            ? ocrCertNo.trim()
                            : (certNo != null && !certNo.isBlank() ? certNo.trim() : null);
                    // Sale amounts are passed back unchanged. A failure is caught per application,
                    // so its attachment row stays and the loop moves on to the next application.
                    application.complete(
                            resolvedCertNo,
                            ocrCertDate,
                            application.getSaleAmountUsd(),
                            application.getSaleAmountKrw(),
                            null, null
                    );
                    log.info("[CustomsInbound] auto-completed CertApplication id={} certNo={} certDate={}",
                            application.getId(), resolvedCertNo, ocrCertDate);
                } catch (Exception e) {
                    log.warn("[CustomsInbound] 자동 완료처리 실패 appId={}: {}", application.getId(), e.getMessage());
                }
            }
        }

        // 필증 수신 시 알림 (첫 번째 application의 vehicle 기준)
        if (isCert && saved > 0) {
            try {
                // The label comes from the first application's certNo, which reflects any
                // auto-completion above, with a fixed fallback label when blank. With saved = 3
                // the message names that label plus a count of 2 others.
                CertApplication first = applications.get(0);
                String resolvedNo = first.getCertNo();
                String label = resolvedNo != null && !resolvedNo.isBlank() ? resolvedNo : "신규";
                String message = saved > 1
                        ? "신고필증이 회신되었습니다 — " + label + " 외 " + (saved - 1) + "건"
                        : "신고필증이 회신되었습니다 — " + label;
                notificationService.createCertReceived(first.getCompanyId(), message, first.getVehicle().getId());
            } catch (Exception e) {
                log.warn("[CustomsInbound] 알림 적재 실패 externalCaseId={}: {}", externalCaseId, e.getMessage());
            }
        }

        log.info("[CustomsInbound] attachment received externalCaseId={}, type={}, fileName={}, size={}, appCount={}",
                externalCaseId, pushType, file.getOriginalFilename(), file.getSize(), saved);
        return saved;
    }

    /**
     * Turns dots into dashes and parses the result as ISO year-month-day text. Blank input or any
     * other shape, such as a month without a leading zero, yields null, which disables
     * auto-completion.
     */
    private static LocalDate parseOcrDate(String raw) {
        if (raw == null || raw.isBlank()) return null;
        try { return LocalDate.parse(raw.trim().replace('.', '-')); }
        catch (Exception e) { return null; }
    }
}
