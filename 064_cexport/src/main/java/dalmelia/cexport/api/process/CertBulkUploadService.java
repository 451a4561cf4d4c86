/*
 * Runs each uploaded certificate document through OCR, stores it in S3 and tries to match its VIN
 * to a company vehicle in the BEFORE_CERTIFICATE stage, completing that vehicle's CertApplication
 * when one exists. Files that cannot be matched are saved as attachment rows with no
 * CertApplication id, and their S3 key is returned so that manualAttach can later find the row by
 * company and key and bind it to a chosen vehicle. Each public method runs in one transaction, so
 * all database changes in a batch commit or roll back together.
 */
package dalmelia.cexport.api.process;

import dalmelia.cexport.api.process.dto.response.CertBulkItemResult;
import dalmelia.cexport.api.process.dto.response.CertDocOcrResponse;
import dalmelia.cexport.domain.process.CertApplication;
import dalmelia.cexport.domain.process.CertApplicationAttachment;
import dalmelia.cexport.domain.vehicle.Vehicle;
import dalmelia.cexport.domain.vehicle.VehicleStage;
import dalmelia.cexport.global.aws.S3Upload;
import dalmelia.cexport.global.error.BusinessException;
import dalmelia.cexport.global.error.ErrorCode;
import dalmelia.cexport.repository.CertApplicationAttachmentRepository;
import dalmelia.cexport.repository.CertApplicationRepository;
import dalmelia.cexport.repository.VehicleRepository;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;

import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.transaction.interceptor.TransactionAspectSupport;
import org.springframework.util.StringUtils;
import org.springframework.web.multipart.MultipartFile;

@Slf4j
@Service
@RequiredArgsConstructor
public class CertBulkUploadService {

    private final CertDocOcrService certDocOcrService;
    private final VehicleRepository vehicleRepository;
    private final CertApplicationRepository certApplicationRepository;
    private final CertApplicationAttachmentRepository attachmentRepository;
    private final S3Upload s3Upload;

    /** 다중 파일 일괄 처리. 각 파일별로 독립적으로 성공/실패 결과 반환. */
    @Transactional
    public List<CertBulkItemResult> analyzeAndProcess(Long companyId, List<MultipartFile> files, String uploadedBy) {
        // A null or empty list is rejected before any OCR or upload happens.
        if (files == null || files.isEmpty()) {
            throw new BusinessException(ErrorCode.INVALID_INPUT, "업로드된 파일이 없습니다.");
        }
        List<CertBulkItemResult> results = new ArrayList<>(files.size());
        for (MultipartFile file : files) {
            // Null or empty parts are skipped without a result entry, so the result list can be
            // shorter than the file list.
            if (file == null || file.isEmpty()) continue;
            String fileName = StringUtils.hasText(file.getOriginalFilename())
                    ? file.getOriginalFilename() : "cert-doc";
            // Each file has its own try, so one failure yields a FAILED entry and the loop goes
            // on, unless the failure left the transaction rollback-only, in which case the whole
            // batch fails. OCR runs before the S3 upload, so a file whose OCR throws is never stored.
            try {
                // 1) OCR
                CertDocOcrResponse ocr = certDocOcrService.parse(file);

                // 2) S3 업로드 — 어떤 매칭 결과든 일단 S3에 보관
                String s3Key = s3Upload.uploadCertDoc(companyId, file);
                // A blank key gives a FAILED entry that still carries the OCR fields; no
                // attachment row is saved, so the file cannot be attached by hand later.
                if (!StringUtils.hasText(s3Key)) {
                    results.add(fail(fileName, ocr, "S3 업로드 실패"));
                    continue;
                }

                // 3) VIN 매칭 — BEFORE_CERTIFICATE 단계 차량 한정
                String vin = StringUtils.hasText(ocr.getVin()) ? ocr.getVin() : null;
                // The lookup is limited to the company and to the BEFORE_CERTIFICATE stage, so a
                // vehicle with the same VIN in any other stage counts as no match.
                Vehicle vehicle = (vin != null)
                        ? vehicleRepository.findByCompanyIdAndVinAndStage(companyId, vin,
                                VehicleStage.BEFORE_CERTIFICATE).orElse(null)
                        : null;

                // The row is saved with a null certApplicationId; the s3Key in the UNMATCHED
                // result is the tempS3Key that manualAttach uses to find this row again.
                if (vehicle == null) {
                    // 미매칭 — 첨부만 저장하고 수동 매칭 대기
                    attachmentRepository.save(CertApplicationAttachment.of(
                            companyId, null, file, s3Key, uploadedBy));
                    results.add(unmatched(fileName, s3Key, ocr,
                            vin == null ? "VIN 추출 실패" : "VIN과 일치하는 차량 없음"));
                    continue;
                }

                // 4) 매칭됨 — CertApplication 조회. 없으면 미매칭으로 처리
                CertApplication certApp = certApplicationRepository.findByVehicleId(vehicle.getId()).orElse(null);
                // A vehicle that matches but has no CertApplication is handled like a miss: an
                // unlinked row plus an UNMATCHED result.
                if (certApp == null) {
                    attachmentRepository.save(CertApplicationAttachment.of(
                            companyId, null, file, s3Key, uploadedBy));
                    results.add(unmatched(fileName, s3Key, ocr,
                            "CertApplication 누락 — 수동 매칭 필요"));
                    continue;
                }

                // 5) certApplicationId 연결된 첨부 저장
                CertApplicationAttachment att = CertApplicationAttachment.of(
                        companyId, certApp.getId(), file, s3Key, uploadedBy);
                att.markCertDoc();
                attachmentRepository.save(att);

                // 6) 신고필증 키 연결 후 완료 처리
                certApp.attachCertDocKey(s3Key);
                // Null sale amounts default to zero; the last two arguments are always zero on
                // this path.
                BigDecimal zero = BigDecimal.ZERO;
                certApp.complete(
                        ocr.getCertNo(),
                        parseOcrDate(ocr.getCertDate()),
                        certApp.getSaleAmountUsd() != null ? certApp.getSaleAmountUsd() : zero,
                        certApp.getSaleAmountKrw() != null ? certApp.getSaleAmountKrw() : zero,
                        zero, zero);

                results.add(matched(fileName, s3Key, ocr, vehicle));
            } catch (Exception e) {
                log.warn("[CertBulkUpload] {} 처리 실패: {}", fileName, e.getMessage());
                // Once the transaction is rollback-only a commit would fail anyway, so the
                // exception is rethrown (checked ones wrapped in IllegalStateException) and
                // earlier matched files in the batch are rolled back too.
                if (TransactionAspectSupport.currentTransactionStatus().isRollbackOnly()) {
                    throw (e instanceof RuntimeException) ? (RuntimeException) e : new IllegalStateException(e);
                }
                // Passing null drops any OCR fields already read, and the FAILED entry has no
                // s3Key.
                results.add(fail(fileName, null, e.getMessage()));
            }
        }
        return results;
    }

    /**
     * 신고필증 수동 매칭.
     * - CertApplication이 있으면 (BEFORE_REPORT 제외) 업로드 경로와 동일하게 신고필증으로 확정
     * - CertApplication이 없거나 BEFORE_REPORT면 임시 첨부를 지우고 차량에 직접 첨부 후 수동 완료 처리
     */
    @Transactional
    public CertBulkItemResult manualAttach(Long companyId, Long vehicleId, String tempS3Key, String certNo, String certDate) {
        // Both lookups are scoped to the company; the vehicle is checked first, so a wrong vehicle
        // id fails even when the key is valid.
        Vehicle vehicle = vehicleRepository.findByIdAndCompanyId(vehicleId, companyId)
                .orElseThrow(() -> new BusinessException(ErrorCode.VEHICLE_NOT_FOUND));

        var tempAtt = attachmentRepository.findByCompanyIdAndS3Key(companyId, tempS3Key)
                .orElseThrow(() -> new BusinessException(ErrorCode.ENTITY_NOT_FOUND, "임시 업로드된 신고필증 파일을 찾을 수 없습니다."));

        CertApplication certApp = certApplicationRepository.findByVehicleId(vehicle.getId()).orElse(null);
        // Never null: a blank or non-ISO date (anything but yyyy-MM-dd) falls back to today.
        LocalDate certOn = parseCertDate(certDate);

        // On this branch the temporary attachment row is deleted and the S3 key is kept only on
        // the vehicle; certNo is trimmed for the vehicle but returned untrimmed.
        if (certApp == null || vehicle.getStage() == VehicleStage.BEFORE_REPORT) {
            // Fallback 경로(CertApplication 없음 또는 BEFORE_REPORT): 임시 CertApplicationAttachment는 삭제하고
            // 파일 키를 차량에 직접 연결한 뒤 수동 완료 처리한다.
            attachmentRepository.delete(tempAtt);
            vehicle.attachCertDocManual(tempS3Key);
            vehicle.completeCertManually(StringUtils.hasText(certNo) ? certNo.trim() : null, certOn);
            return new CertBulkItemResult(
                    tempAtt.getOriginalName(), tempS3Key, vehicle.getVin(), certNo,
                    certOn.toString(),
                    vehicle.getId(), vehicle.getPlateNo(), "MATCHED", "수동 완료 (필증 저장)");
        }

        CertApplicationAttachment attachment = tempAtt;
        // The row is linked before the query below, so that query can return it; this is why the
        // filter excludes the row by id.
        attachment.assignToCertApplication(certApp.getId());
        // 업로드 경로와 동일하게 certDoc 플래그를 세운다.
        // 같은 신고건의 이전 신고필증 첨부 행은 삭제(파일은 보존)
        attachmentRepository.findByCertApplicationIdAndCompanyIdOrderByUploadedAtDesc(
                        certApp.getId(), companyId).stream()
                .filter(a -> a.isCertDoc() && !a.getId().equals(attachment.getId()))
                .filter(old -> !isLegacyBridgeNonCertDoc(old))
                .forEach(old -> {
                    // Only older rows already flagged as the certificate document, and not legacy
                    // bridge rows, reach here; the row is deleted and its S3 object is left alone.
                    log.info("[CertBulkUpload] 옛 신고필증 표시 해제(파일 보존) vehicleId={} certAppId={} oldKey={}",
                            vehicle.getId(), certApp.getId(), old.getS3Key());
                    attachmentRepository.delete(old);
                });
        attachment.markCertDoc();
        certApp.attachCertDocKey(tempS3Key);

        // An already completed vehicle only gets the new key; complete is not called again and the
        // certDate in the result is null.
        if (vehicle.getStage() == VehicleStage.COMPLETED) {
            return new CertBulkItemResult(
                    attachment.getOriginalName(), tempS3Key, vehicle.getVin(), certNo, null,
                    vehicle.getId(), vehicle.getPlateNo(), "MATCHED", "신고필증 첨부 완료 (이미 완료 상태)");
        }

        // Unlike the fallback branch, the date here comes from parseOcrDate and can be null, so a
        // blank or unparsable certDate completes with no date instead of today.
        BigDecimal zero = BigDecimal.ZERO;
        certApp.complete(
                certNo,
                parseOcrDate(certDate),
                certApp.getSaleAmountUsd() != null ? certApp.getSaleAmountUsd() : zero,
                certApp.getSaleAmountKrw() != null ? certApp.getSaleAmountKrw() : zero,
                zero, zero);

        return new CertBulkItemResult(
                attachment.getOriginalName(), tempS3Key, vehicle.getVin(), certNo, null,
                vehicle.getId(), vehicle.getPlateNo(), "MATCHED", "수동 매칭 완료");
    }

    /**
     * 통관 연동(customs-bridge:)으로 남은 신고필증 이외 첨부인지 여부 — 이런 행은 해제하지 않음.
     * 명시적 CERT/CUSTOMS_DECLARATION 은 해당하지 않음.
     */
    private static boolean isLegacyBridgeNonCertDoc(CertApplicationAttachment att) {
        // For example, "customs-bridge:OTHER" returns true and the row is kept, while
        // "customs-bridge:CERT", a null value or a plain email returns false and the row can be
        // deleted.
        String by = att.getUploadedBy();
        return by != null
                && by.startsWith("customs-bridge:")
                && !by.equals("customs-bridge:CERT")
                && !by.equals("customs-bridge:CUSTOMS_DECLARATION");
    }

    private static LocalDate parseCertDate(String s) {
        if (StringUtils.hasText(s)) {
            try { return LocalDate.parse(s.trim()); } catch (Exception ignored) {}
        }
        return LocalDate.now();
    }

    /**
     * certDate is the raw OCR string, not the parsed LocalDate passed to complete.
     */
    private CertBulkItemResult matched(String fileName, String s3Key, CertDocOcrResponse ocr, Vehicle v) {
        return new CertBulkItemResult(fileName, s3Key, ocr.getVin(), ocr.getCertNo(), ocr.getCertDate(),
                v.getId(), v.getPlateNo(), "MATCHED", null);
    }

    /**
     * Keeps the S3 key so the client can request a manual match.
     */
    private CertBulkItemResult unmatched(String fileName, String s3Key, CertDocOcrResponse ocr, String msg) {
        return new CertBulkItemResult(fileName, s3Key, ocr == null ? null : ocr.getVin(),
                ocr == null ? null : ocr.getCertNo(), ocr == null ? null : ocr.getCertDate(),
                null, null, "UNMATCHED", msg);
    }

    /**
     * The s3Key is always null, so a FAILED entry cannot be attached by hand.
     */
    private CertBulkItemResult fail(String fileName, CertDocOcrResponse ocr, String msg) {
        return new CertBulkItemResult(fileName, null, ocr == null ? null : ocr.getVin(),
                ocr == null ? null : ocr.getCertNo(), ocr == null ? null : ocr.getCertDate(),
                null, null, "FAILED", msg);
    }

    private static LocalDate parseOcrDate(String raw) {
        if (raw == null || raw.isBlank()) return null;
        // Dots become dashes, so yyyy.MM.dd parses as yyyy-MM-dd; any other form, such as slashes,
        // returns null.
        try { return LocalDate.parse(raw.trim().replace('.', '-')); }
        catch (Exception e) { return null; }
    }
}
