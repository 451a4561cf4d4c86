/*
 * Handles relay messages that push a customs certificate document, and is only registered when
 * app.relay.pull-enabled is "true". handle parses the JSON payload, drops messages with no caseNo
 * or from an unknown sender, and resolves the caseNo to application ids. If the message has an
 * attachment and a filename, it downloads the PDF, stores it under a company-specific key and
 * reads the certificate date by OCR. It then hands the ids, certNo, storage key, date and size to
 * CertDocReceivedService.apply. Each early exit only logs and returns, so nothing is applied and
 * no exception reaches the caller.
 */
package dalmelia.cexport.global.relay;

import dalmelia.cexport.api.process.CertDocOcrService;
import dalmelia.cexport.api.process.dto.response.CertDocOcrResponse;
import dalmelia.cexport.domain.process.CertApplication;
import dalmelia.cexport.domain.process.CustomsCaseId;
import dalmelia.cexport.domain.relay.RelayPeerRepository;
import dalmelia.cexport.global.storage.FileStorage;
import dalmelia.cexport.repository.CertApplicationRepository;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.time.LocalDate;
import java.util.List;
import java.util.UUID;

import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.springframework.boot.autoconfigure.condition.ConditionalOnProperty;
import org.springframework.stereotype.Component;
import org.springframework.util.StringUtils;

@Slf4j
@Component
@RequiredArgsConstructor
@ConditionalOnProperty(prefix = "app.relay", name = "pull-enabled", havingValue = "true")
public class CertDocReceivedHandler implements RelayMessageHandler {

    private final ObjectMapper objectMapper;
    private final FileStorage fileStorage;
    private final CertApplicationRepository certApplicationRepository;
    private final CertDocReceivedService certDocReceivedService;
    private final CertDocOcrService certDocOcrService;
    private final LicenseConnectionClient licenseConnectionClient;
    private final RelayProperties relayProperties;
    private final RelayPeerRepository relayPeerRepository;

    @Override
    public String messageType() {
        // The message type string that this handler answers for through the RelayMessageHandler
        // contract.
        return "CERT_DOC_PUSH";
    }

    @Override
    public void handle(RelayClient.RelayInboundMessage msg, RelayClient client) {
        log.info("[CertDocReceivedHandler] 신고필증 수신 messageId={}, from=***{}, attachmentCount={}",
                msg.messageId(), last4(msg.fromLicenseKey()), msg.attachmentCount());

        // 1. payload 파싱
        ParsedPayload parsed = parsePayload(msg.payload());
        // parsePayload returns all nulls for a blank or malformed payload, so those messages also
        // stop here.
        if (!StringUtils.hasText(parsed.caseNo())) {
            log.warn("[CertDocReceivedHandler] caseNo 없음 — messageId={} ack 후 종료", msg.messageId());
            return;
        }
        // 송신자가 연동된 브로커가 아니면 반영하지 않고 종료
        if (!isKnownBroker(msg.fromLicenseKey())) {
            log.warn("[CertDocReceivedHandler] 연동되지 않은 발신자 — 반영 안 하고 ack messageId={}, from=***{}, caseNo={}",
                    msg.messageId(), last4(msg.fromLicenseKey()), parsed.caseNo());
            return;
        }

        // 2. caseNo 해석
        CustomsCaseId.Parsed caseId = CustomsCaseId.parse(parsed.caseNo());
        // parse returns null when the caseNo prefix is not recognised.
        if (caseId == null) {
            log.warn("[CertDocReceivedHandler] 알 수 없는 caseNo prefix: {}", parsed.caseNo());
            return;
        }
        // 태그된 caseNo 는 저장된 외부 케이스 ID 로 신청건을 조회하고, 그 외는 caseNo 에 담긴 신청 ID 를 그대로 사용
        List<Long> applicationIds;
        // A tagged caseNo can match zero, one or several stored applications; an untagged one
        // carries its application ids inside the caseNo itself.
        if (caseId.tagged()) {
            applicationIds = certApplicationRepository.findByExternalCaseId(caseId.caseId()).stream()
                    .map(CertApplication::getId).toList();
        } else {
            applicationIds = caseId.applicationIds();
        }
        // This covers both a lookup that found no rows and an untagged caseNo that yielded no ids.
        if (applicationIds.isEmpty()) {
            log.warn("[CertDocReceivedHandler] 신청건 못 찾음(이름표 해석 실패 또는 저장된 이름표 없음) caseNo={} — ack 후 종료",
                    parsed.caseNo());
            return;
        }

        // 3. 첨부 다운로드 → 회사별 경로로 저장 → 서류 OCR → DB 적용
        String certDocKey = null;
        // With no attachment these defaults stay in place: key and date null, size 0. apply still
        // runs, so certNo is recorded without a PDF.
        LocalDate certDate = null;
        long fileSize = 0L;
        // Both conditions are needed because the filename in the payload is also the name used to
        // download the attachment.
        if (msg.attachmentCount() > 0 && StringUtils.hasText(parsed.certDocFilename())) {
            AttachResult r = saveAttachment(msg, client, parsed.certDocFilename(), applicationIds);
            certDocKey = r.key();
            certDate = r.certDate();
            fileSize = r.fileSize();
        }

        // Also reached when saveAttachment skipped storage for lack of a company; in that case
        // apply gets a null key and records no attachment.
        certDocReceivedService.apply(applicationIds, parsed.certNo(), certDocKey, certDate,
                parsed.certDocFilename(), fileSize);
        log.info("[CertDocReceivedHandler] 처리 완료 messageId={} certNo={} certDocKey={}",
                msg.messageId(), parsed.certNo(), certDocKey);
    }

    /**
     * 수신 규칙: 송신자가 설정된 peer, 활성 등록 peer, 또는 ACTIVE 연결의 브로커일 때만 반영한다.
     */
    private boolean isKnownBroker(String fromKey) {
        // The checks run from cheapest to costliest: the configured peer key, then active peers in
        // the repository, and only then the remote connection list. A connection counts only if
        // its status is "ACTIVE" in any letter case and its broker key equals the sender key.
        if (!StringUtils.hasText(fromKey)) return false;
        if (fromKey.equals(relayProperties.getPeerLicenseKey())) return true;
        if (relayPeerRepository.existsByLicenseKeyAndActive(fromKey, true)) return true;
        return licenseConnectionClient.listConnections().stream()
                .anyMatch(c -> "ACTIVE".equalsIgnoreCase(c.status())
                        && fromKey.equals(c.brokerKeyValue()));
    }

    private static String last4(String key) {
        if (key == null) return "";
        // Keeps only the last four characters for logging, so "ABCDEFGH" becomes "EFGH". A key
        // shorter than four characters is returned whole.
        return key.substring(Math.max(0, key.length() - 4));
    }

    private AttachResult saveAttachment(RelayClient.RelayInboundMessage msg, RelayClient client,
                                        String certDocFilename, List<Long> applicationIds) {
        // The download happens before the company lookup, so the bytes are fetched even when they
        // are later discarded.
        byte[] bytes = client.downloadAttachment(msg.messageId(), certDocFilename);
        log.info("[CertDocReceivedHandler] 첨부 다운로드 완료 filename={} size={}bytes",
                certDocFilename, bytes.length);

        // 회사별 경로로 분리 — cert-docs/{companyId}/{yyyy}/{MM}/{uuid}.pdf
        Long companyId = resolveCompanyId(applicationIds);
        // Without a company the storage key cannot be built, so OCR is skipped too. The result
        // carries no key, no date and size 0.
        if (companyId == null) {
            // 경로에 회사를 넣을 수 없으므로 PDF 저장 생략
            log.warn("[CertDocReceivedHandler] companyId 조회 실패 — PDF 저장 생략");
            return new AttachResult(null, null, 0L);
        }
        LocalDate today = LocalDate.now();
        // The month is zero-padded, so month 3 becomes "03". The random UUID keeps repeated
        // replies for the same company and month from overwriting each other.
        String key = "cert-docs/" + companyId + "/" + today.getYear() + "/"
                + String.format("%02d", today.getMonthValue()) + "/" + UUID.randomUUID() + ".pdf";
        // The content type is always PDF, whatever extension the payload filename has.
        fileStorage.put(key, bytes, "application/pdf");
        log.info("[CertDocReceivedHandler] PDF 저장 완료 key={}", key);

        // OCR runs only after the file is stored, so an OCR failure can cost the date but never
        // the stored file.
        LocalDate certDate = ocrCertDate(bytes, certDocFilename);
        return new AttachResult(key, certDate, bytes.length);
    }

    /**
     * 신고필증 면장일 OCR. 실패/날짜 없음은 예외 안 던지고 null(면장일 미저장).
     */
    private LocalDate ocrCertDate(byte[] bytes, String filename) {
        try {
            CertDocOcrResponse ocr = certDocOcrService.parse(bytes, filename);
            if (ocr == null || !StringUtils.hasText(ocr.getCertDate())) return null;
            // Dots become hyphens so that a yyyy.MM.dd reading turns into the ISO form that
            // LocalDate.parse accepts. Any other layout throws and is caught below.
            LocalDate d = LocalDate.parse(ocr.getCertDate().trim().replace('.', '-'));
            log.info("[CertDocReceivedHandler] 회신 면장 OCR 면장일={}", d);
            return d;
        } catch (Exception e) {
            log.warn("[CertDocReceivedHandler] 회신 면장 OCR 실패(면장일 생략): {}", e.getMessage());
            return null;
        }
    }

    private Long resolveCompanyId(List<Long> applicationIds) {
        // Uses the first non-null companyId in the order the repository returns. Ids that have no
        // row are simply absent from the result.
        return certApplicationRepository.findAllById(applicationIds).stream()
                .map(app -> app.getCompanyId())
                .filter(java.util.Objects::nonNull)
                .findFirst()
                .orElse(null);
    }

    private ParsedPayload parsePayload(String payload) {
        if (!StringUtils.hasText(payload)) {
            return new ParsedPayload(null, null, null);
        }
        try {
            JsonNode node = objectMapper.readTree(payload);
            String caseNo = textOrNull(node, "caseNo");
            String certNo = textOrNull(node, "certNo");
            String certDocFilename = textOrNull(node, "certDocFilename");
            return new ParsedPayload(caseNo, certNo, certDocFilename);
        } catch (Exception e) {
            log.warn("[CertDocReceivedHandler] payload parse 실패: {}", e.getMessage());
            return new ParsedPayload(null, null, null);
        }
    }

    private String textOrNull(JsonNode node, String field) {
        JsonNode n = node.get(field);
        // A missing field, an explicit JSON null and a blank string all become null. A non-text
        // node yields Jackson's text form, so the number 123 gives "123".
        if (n == null || n.isNull()) return null;
        String text = n.asText();
        return text.isBlank() ? null : text;
    }

    private record AttachResult(String key, LocalDate certDate, long fileSize) {}

    private record ParsedPayload(String caseNo, String certNo, String certDocFilename) {}
}
