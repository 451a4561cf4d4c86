/*
 * Exposes two endpoints that hand their work to CertBulkUploadService, taking the company id from
 * the authenticated principal so that every lookup is limited to the caller's company. The upload
 * endpoint returns one result per non-empty file. An UNMATCHED entry carries an S3 key, which the
 * client sends back with a chosen vehicle id to the manual-attach endpoint.
 */
package dalmelia.cexport.api.process;

import dalmelia.cexport.api.process.dto.response.CertBulkItemResult;
import dalmelia.cexport.global.security.UserPrincipal;

import io.swagger.v3.oas.annotations.Operation;
import io.swagger.v3.oas.annotations.tags.Tag;

import java.util.List;
import java.util.Map;

import lombok.RequiredArgsConstructor;

import org.springframework.http.MediaType;
import org.springframework.http.ResponseEntity;
import org.springframework.security.core.annotation.AuthenticationPrincipal;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestPart;
import org.springframework.web.bind.annotation.RestController;
import org.springframework.web.multipart.MultipartFile;

/**
 * 신고필증(수출신고필증) 일괄 업로드 + VIN 기반 자동 매칭.
 *
 * Flow:
 *  1) 업로드: N개 파일을 한 번에 던지면 각각 OCR (VIN/신고번호/신고일자) 추출
 *  2) 자동매칭: VIN으로 BEFORE_CERTIFICATE 차량을 찾아 신고필증 첨부 + 완료 처리
 *  3) 미매칭: 결과로 unmatched 리스트를 돌려주고, 수동 매칭 가능하도록 첨부를 유지
 */
@Tag(name = "신고필증 일괄 업로드", description = "OCR로 VIN 자동 매칭 후 일괄 완료 처리")
@RestController
@RequestMapping("/api/v1/cert-applications/bulk")
@RequiredArgsConstructor
public class CertBulkUploadController {

    /**
     * Holds all the processing logic; the controller only unpacks request data and wraps the
     * returned results in 200 responses.
     */
    private final CertBulkUploadService service;

    @Operation(summary = "신고필증 다중 파일 업로드 + 자동 매칭",
            description = "여러 PDF/이미지를 받아 각각 OCR → VIN으로 BEFORE_CERTIFICATE 차량 자동 매칭. "
                    + "매칭된 건은 즉시 완료 처리, 미매칭 건은 결과에서 status=UNMATCHED로 반환됨.")
    @PostMapping(value = "/upload", consumes = MediaType.MULTIPART_FORM_DATA_VALUE)
    public ResponseEntity<List<CertBulkItemResult>> bulkUpload(
            @AuthenticationPrincipal UserPrincipal principal,
            @RequestPart("files") List<MultipartFile> files) {
        // The principal's email is stored as uploadedBy on every attachment row that the batch
        // creates.
        return ResponseEntity.ok(service.analyzeAndProcess(
                principal.getCompanyId(), files, principal.getEmail()));
    }

    @Operation(summary = "미매칭 신고필증을 수동으로 차량에 매칭",
            description = "body: { vehicleId, tempS3Key, certNo }")
    @PostMapping("/manual-attach")
    public ResponseEntity<CertBulkItemResult> manualAttach(
            @AuthenticationPrincipal UserPrincipal principal,
            @RequestBody Map<String, Object> body) {
        // vehicleId must be present and numeric: a missing key throws a NullPointerException and a
        // non-number throws a ClassCastException, both before the service runs.
        Long vehicleId = ((Number) body.get("vehicleId")).longValue();
        String tempS3Key = String.valueOf(body.get("tempS3Key"));
        // certNo and certDate are optional and reach the service as null when absent; certDate is
        // read even though the endpoint description lists only three fields.
        String certNo = body.get("certNo") == null ? null : String.valueOf(body.get("certNo"));
        String certDate = body.get("certDate") == null ? null : String.valueOf(body.get("certDate"));
        return ResponseEntity.ok(service.manualAttach(
                principal.getCompanyId(), vehicleId, tempS3Key, certNo, certDate));
    }
}
