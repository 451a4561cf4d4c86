/*
 * REST endpoints under /api/v1/process that drive vehicles through deregistration (malso) and the
 * export certificate stage, plus certificate handling for parts and ship-date lookup. Every
 * handler except the certificate OCR parse takes the company id from the authenticated principal
 * and passes it to a service, so each call is scoped to the caller's company. The controller
 * itself only binds and validates parameters, and it turns stored files into HTTP responses. For
 * deregistration, the client first posts the document to /malso/ocr, which returns the parsed
 * fields and an S3 key. It then sends that key back in the body of /malso/{vehicleId}/complete.
 * Most work goes to ProcessService; only certificate apply and resend go to CertSubmitService.
 */
package dalmelia.cexport.api.process;

import dalmelia.cexport.api.process.dto.request.CertApplyRequest;
import dalmelia.cexport.api.process.dto.request.CertBlNoUpdateRequest;
import dalmelia.cexport.api.process.dto.request.CertCompleteRequest;
import dalmelia.cexport.api.process.dto.request.MalsoApplyRequest;
import dalmelia.cexport.api.process.dto.request.MalsoCompleteRequest;
import dalmelia.cexport.api.process.dto.request.ShipDateLookupRequest;
import dalmelia.cexport.api.process.dto.response.CertApplyResult;
import dalmelia.cexport.api.process.dto.response.CertDocOcrResponse;
import dalmelia.cexport.api.process.dto.response.CertPartsDto;
import dalmelia.cexport.api.process.dto.response.CertResendDataDto;
import dalmelia.cexport.api.process.dto.response.CertVehicleDto;
import dalmelia.cexport.api.process.dto.response.MalsoDocOcrResponse;
import dalmelia.cexport.api.process.dto.response.MalsoVehicleDto;
import dalmelia.cexport.api.process.dto.response.ShipDateLookupResult;
import dalmelia.cexport.api.process.shipdate.ShipDateLookupService;
import dalmelia.cexport.domain.company.EditSection;
import dalmelia.cexport.global.aws.S3Upload;
import dalmelia.cexport.global.editlock.EditGuard;
import dalmelia.cexport.global.security.UserPrincipal;

import io.swagger.v3.oas.annotations.Operation;
import io.swagger.v3.oas.annotations.tags.Tag;

import jakarta.validation.Valid;
import jakarta.validation.constraints.Positive;
import jakarta.validation.constraints.PositiveOrZero;

import java.util.List;
import java.util.Map;

import lombok.RequiredArgsConstructor;

import org.springframework.data.domain.Page;
import org.springframework.http.HttpHeaders;
import org.springframework.http.MediaType;
import org.springframework.http.ResponseEntity;
import org.springframework.security.core.annotation.AuthenticationPrincipal;
import org.springframework.validation.annotation.Validated;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PatchMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RequestPart;
import org.springframework.web.bind.annotation.RestController;
import org.springframework.web.multipart.MultipartFile;

@Tag(name = "수출 프로세스", description = "말소 처리 및 신고 필증 관리")
@Validated
@RestController
@RequestMapping("/api/v1/process")
@RequiredArgsConstructor
public class ProcessController {

    /**
     * Handles listing, state transitions, file storage and retrieval, and cancellation for both
     * vehicles and parts.
     */
    private final ProcessService    processService;
    /**
     * Used only by applyCert and resendCert, the two endpoints that build and submit a certificate
     * application from a CertApplyRequest.
     */
    private final CertSubmitService certSubmitService;
    private final MalsoDocOcrService malsoDocOcrService;
    /**
     * Used only by parseCertOcr, which extracts fields without storing anything.
     */
    private final CertDocOcrService  certDocOcrService;
    /**
     * Used here only to store the uploaded deregistration document after a successful OCR parse.
     */
    private final S3Upload          s3Upload;
    private final ShipDateLookupService shipDateLookupService;

    // ── 말소 처리 목록 ───────────────────────────────────────────────────────

    @Operation(summary = "말소 처리 목록 조회",
            description = "status: waiting | in_progress | done, " +
                          "ownerType: personal | sole_tax | sole_waste | sole_exempt | sole_simple | sole_noproof | corp_profit | corp_nonprofit | sole_zero | corp_zero | scrap")
    @GetMapping("/malso")
    public ResponseEntity<Page<MalsoVehicleDto>> getMalsoList(
            @AuthenticationPrincipal UserPrincipal principal,
            @PositiveOrZero @RequestParam(defaultValue = "0")  int page,
            @Positive @RequestParam(defaultValue = "20") int size,
            @RequestParam(required = false) String status,
            @RequestParam(required = false) Long shipperId,
            @RequestParam(required = false) String search,
            @RequestParam(required = false) String month,
            @RequestParam(required = false, defaultValue = "false") boolean byPurchase,
            @RequestParam(required = false, defaultValue = "false") boolean byMalso,
            @RequestParam(required = false, defaultValue = "false") boolean sortAsc,
            @RequestParam(required = false) String managerName,
            @RequestParam(required = false) String ownerType) {
        // Filters go to the service unchanged and in its parameter order. The boolean flags
        // default to false, so an omitted flag arrives as false rather than being absent. The
        // string and id filters stay null when they are not given.
        return ResponseEntity.ok(processService.getMalsoList(
                principal.getCompanyId(), page, size, status, shipperId, search, month, byPurchase, byMalso, sortAsc, managerName, ownerType));
    }

    // ── 말소 서류 출력 신청 ──────────────────────────────────────────────────

    @Operation(summary = "말소 선택 차량 조회",
            description = "vehicleIds 로 지정한 차량만 조회합니다. 목록 페이지네이션(기본 300건)에 걸려 "
                        + "선택 차량을 못 찾는 문제를 피하기 위해 서류 출력 화면에서 사용합니다.")
    @GetMapping("/malso/selected")
    public ResponseEntity<List<MalsoVehicleDto>> getMalsoSelected(
            @AuthenticationPrincipal UserPrincipal principal,
            @RequestParam("ids") List<Long> ids) {
        // The ids parameter is required, so a request without it fails parameter binding with a
        // client error before the service is called. This fetches exactly the chosen vehicles, not
        // a page of the list.
        return ResponseEntity.ok(processService.getMalsoSelected(principal.getCompanyId(), ids));
    }

    @Operation(summary = "말소 서류 출력 신청",
            description = "선택한 차량들의 서류 출력을 기록하고 상태를 '대기 → 진행'으로 전환합니다.")
    @PostMapping("/malso/apply")
    public ResponseEntity<List<MalsoVehicleDto>> applyMalso(
            @AuthenticationPrincipal UserPrincipal principal,
            @Valid @RequestBody MalsoApplyRequest request) {
        // Only the vehicle id list is taken from the validated body; the service performs the
        // status change and returns the updated rows.
        return ResponseEntity.ok(processService.applyMalso(
                principal.getCompanyId(), request.getVehicleIds()));
    }

    // ── 말소증 OCR 파싱 ──────────────────────────────────────────────────────

    @Operation(summary = "말소증 OCR 파싱",
            description = "말소증 이미지/PDF를 업로드하면 말소일자·차대번호를 추출하고, " +
                          "파일을 S3에 저장합니다. dateOnly=true면 말소일만 추출(차대번호/LLM 보정 생략 — 건별 업로드용 속도).")
    @PostMapping(value = "/malso/ocr", consumes = MediaType.MULTIPART_FORM_DATA_VALUE)
    public ResponseEntity<MalsoDocOcrResponse> parseMalsoOcr(
            @AuthenticationPrincipal UserPrincipal principal,
            @RequestPart("file") MultipartFile file,
            @RequestParam(name = "dateOnly", required = false, defaultValue = "false") boolean dateOnly) {
        // 1. OCR — 실패하면 예외 전파
        MalsoDocOcrResponse ocr = malsoDocOcrService.parseMalsoDocument(file, dateOnly, principal.getCompanyId());
        // 2. S3 업로드 — 실패해도 OCR 결과는 반환 (malsoDocKey만 null)
        String malsoDocKey = null;
        // The upload runs only after OCR has returned. An OCR exception therefore propagates
        // before anything is written to S3. Any exception from the upload is swallowed, so the
        // parsed fields are still returned to the client, with a null key.
        try {
            malsoDocKey = s3Upload.uploadMalsoDoc(principal.getCompanyId(), file);
        } catch (Exception ignored) { }
        // The document key is attached to the OCR result so the client can send it back in
        // MalsoCompleteRequest when completing the vehicle.
        return ResponseEntity.ok(ocr.withMalsoDocKey(malsoDocKey));
    }

    // ── 신고필증 OCR 파싱 (직접 업로드용) ───────────────────────────────────

    @Operation(summary = "신고필증 OCR 파싱 (직접 업로드용)",
            description = "신고필증 PDF/이미지에서 신고번호·신고수리일(면장일)·차대번호를 추출만 합니다. " +
                          "저장하지 않습니다 — 저장은 차량 첨부(files/cert-doc)로 별도 수행.")
    @PostMapping(value = "/cert/ocr", consumes = MediaType.MULTIPART_FORM_DATA_VALUE)
    public ResponseEntity<CertDocOcrResponse> parseCertOcr(
            @RequestPart("file") MultipartFile file) {
        // No principal and no storage are involved: the file is only parsed. Saving the
        // certificate is a separate attachment call.
        return ResponseEntity.ok(certDocOcrService.parse(file));
    }

    // ── 말소 완료 처리 ───────────────────────────────────────────────────────

    @Operation(summary = "말소 완료 처리", description = "차량을 BEFORE_REPORT 단계로 전이하고 말소일과 말소증 키를 기록합니다.")
    @PostMapping("/malso/{vehicleId}/complete")
    public ResponseEntity<MalsoVehicleDto> completeMalso(
            @AuthenticationPrincipal UserPrincipal principal,
            @PathVariable Long vehicleId,
            @Valid @RequestBody MalsoCompleteRequest request) {
        // The date, VIN, document key and vehicle info are passed as separate arguments. The
        // document key is normally the value returned by parseMalsoOcr for the same file.
        return ResponseEntity.ok(processService.completeMalso(
                principal.getCompanyId(),
                vehicleId,
                request.getMalsoDate(),
                request.getVin(),
                request.getMalsoDocKey(),
                request.getVehicleInfo()));
    }

    // ── 말소증 파일 다운로드 ─────────────────────────────────────────────────

    @Operation(summary = "말소증 파일 다운로드", description = "차량에 저장된 말소증(S3) 파일을 바이트 스트림으로 반환합니다.")
    @GetMapping("/malso/{vehicleId}/doc")
    public ResponseEntity<byte[]> getMalsoDoc(
            @AuthenticationPrincipal UserPrincipal principal,
            @PathVariable Long vehicleId) {
        // The service returns the stored key together with the bytes, because the key's extension
        // is the only input used below to choose the content type and download name.
        ProcessService.MalsoDocResult result = processService.getMalsoDocWithKey(principal.getCompanyId(), vehicleId);
        // Both a missing result and a result without bytes become 404, so the extension checks
        // below always run with content to send.
        if (result == null || result.bytes() == null) return ResponseEntity.notFound().build();

        String key = result.key();
        MediaType mediaType;
        String    filename;
        // Extensions are compared case-insensitively, and a null key falls through to the generic
        // branch. For example, a key ending in ".JPEG" gives image/jpeg and the name
        // malso-doc.jpg. A key ending in ".tif" gives application/octet-stream and the bare name
        // malso-doc.
        if (key != null && key.toLowerCase().endsWith(".pdf")) {
            mediaType = MediaType.APPLICATION_PDF;
            filename  = "malso-doc.pdf";
        } else if (key != null && (key.toLowerCase().endsWith(".jpg") || key.toLowerCase().endsWith(".jpeg"))) {
            mediaType = MediaType.IMAGE_JPEG;
            filename  = "malso-doc.jpg";
        } else if (key != null && key.toLowerCase().endsWith(".png")) {
            mediaType = MediaType.IMAGE_PNG;
            filename  = "malso-doc.png";
        } else {
            mediaType = MediaType.APPLICATION_OCTET_STREAM;
            filename  = "malso-doc";
        }

        // An inline Content-Disposition asks the browser to display the PDF or image in place
        // rather than save it, while still suggesting a file name.
        return ResponseEntity.ok()
                .header(HttpHeaders.CONTENT_DISPOSITION, "inline; filename=\"" + filename + "\"")
                .contentType(mediaType)
                .body(result.bytes());
    }

    // ── 신고 필증 신청 ───────────────────────────────────────────────────────

    @Operation(summary = "신고 필증 신청", description = "선택 차량을 신고 필증 신청 처리하고 BEFORE_CERTIFICATE 단계로 전이합니다.")
    @PostMapping("/cert/apply")
    public ResponseEntity<CertApplyResult> applyCert(
            @AuthenticationPrincipal UserPrincipal principal,
            @Valid @RequestBody CertApplyRequest request) {
        // The whole validated request goes to CertSubmitService, which carries out the application
        // and returns its CertApplyResult unchanged.
        return ResponseEntity.ok(certSubmitService.apply(principal.getCompanyId(), request));
    }

    // ─────────────────────────────────────────────────────────────────────────
    // 파츠 신고필증 첨부
    // 사용자가 직접 업로드하면 exportedAt 이 마킹되어 '완료' 탭으로 이동.
    // ─────────────────────────────────────────────────────────────────────────

    @Operation(summary = "파츠 신고필증 PDF 업로드",
            description = "진행 행에서 사용자가 신고필증 PDF를 업로드 → S3 저장 + exportedAt 마킹 → 완료 탭으로 이동.")
    @PostMapping(value = "/cert/parts/{id}/cert-doc", consumes = MediaType.MULTIPART_FORM_DATA_VALUE)
    public ResponseEntity<Void> uploadPartsCertDoc(
            @AuthenticationPrincipal UserPrincipal principal,
            @PathVariable Long id,
            @RequestParam("file") MultipartFile file) {
        // The service stores the file and marks the part as exported, which moves it to the done
        // filter of getCertParts. The response is 204 with no body.
        processService.uploadPartsCertDoc(principal.getCompanyId(), id, file);
        return ResponseEntity.noContent().build();
    }

    @Operation(summary = "파츠 신고필증 다운로드",
            description = "업로드해 둔 신고필증 원본을 그대로 내려준다.")
    @GetMapping("/cert/parts/{id}/cert-doc")
    public ResponseEntity<byte[]> downloadPartsCertDoc(
            @AuthenticationPrincipal UserPrincipal principal,
            @PathVariable Long id) {
        // The key is lower-cased once, and all extension checks below use that value.
        ProcessService.PartsCertDocResult result =
                processService.downloadPartsCertDoc(principal.getCompanyId(), id);
        // The extension picks both the media type and the suffix of the download name. For
        // example, id 42 with a key ending ".jpeg" is served as image/jpeg under the name
        // parts-cert-42.jpg. An unrecognised extension gives octet-stream and the name
        // parts-cert-42.
        String key = result.key().toLowerCase();
        MediaType mediaType;
        String ext;
        if (key.endsWith(".pdf")) {
            mediaType = MediaType.APPLICATION_PDF;
            ext = ".pdf";
        } else if (key.endsWith(".jpg") || key.endsWith(".jpeg")) {
            mediaType = MediaType.IMAGE_JPEG;
            ext = ".jpg";
        } else if (key.endsWith(".png")) {
            mediaType = MediaType.IMAGE_PNG;
            ext = ".png";
        } else {
            mediaType = MediaType.APPLICATION_OCTET_STREAM;
            ext = "";
        }
        // Unlike the deregistration download, the file name includes the part id, so several
        // downloaded certificates keep distinct names.
        return ResponseEntity.ok()
                .contentType(mediaType)
                .header(HttpHeaders.CONTENT_DISPOSITION,
                        "inline; filename=\"parts-cert-" + id + ext + "\"")
                .body(result.bytes());
    }

    // ── 신고필증 파츠 목록 ───────────────────────────────────────────────────
    // status=waiting    → certDate IS NULL
    // status=processing → certDate IS NOT NULL AND exportedAt IS NULL
    // status=done       → exportedAt IS NOT NULL

    @Operation(summary = "신고필증 파츠 목록 (status 필터)",
            description = "대기/진행/완료 탭에 노출할 파츠 목록. "
                       + "status=waiting(certDate IS NULL), processing(certDate IS NOT NULL AND exportedAt IS NULL), done(exportedAt IS NOT NULL). "
                       + "미지정 시 waiting. shipperId 를 주면 그 화주 파츠만.")
    @GetMapping("/cert/parts")
    public ResponseEntity<Page<CertPartsDto>> getCertParts(
            @AuthenticationPrincipal UserPrincipal principal,
            @PositiveOrZero @RequestParam(defaultValue = "0") int page,
            @Positive @RequestParam(defaultValue = "100") int size,
            @RequestParam(required = false, defaultValue = "waiting") String status,
            @RequestParam(required = false) String month,
            @RequestParam(required = false, defaultValue = "false") boolean byPurchase,
            @RequestParam(required = false, defaultValue = "false") boolean sortAsc,
            @RequestParam(required = false) Long shipperId) {
        // The status defaults to "waiting" when it is omitted, and the page size defaults to 100
        // rather than the 20 used by the vehicle lists. The parameters are reordered here to match
        // the service signature, with status before page.
        return ResponseEntity.ok(processService.getCertParts(
                principal.getCompanyId(), status, page, size, month, byPurchase, sortAsc, shipperId));
    }

    // ── 신고 필증 목록 ───────────────────────────────────────────────────────

    @Operation(summary = "신고 필증 목록 조회",
            description = "ownerType: personal | sole_tax | sole_waste | sole_exempt | sole_simple | sole_noproof | corp_profit | corp_nonprofit | sole_zero | corp_zero | scrap "
                        + "(파츠에는 차주 유형이 없어 /cert/parts 는 이 필터를 받지 않는다 — 프론트가 파츠를 숨긴다)")
    @GetMapping("/cert")
    public ResponseEntity<Page<CertVehicleDto>> getCertList(
            @AuthenticationPrincipal UserPrincipal principal,
            @PositiveOrZero @RequestParam(defaultValue = "0")  int page,
            @Positive @RequestParam(defaultValue = "20") int size,
            @RequestParam(required = false) String status,
            @RequestParam(required = false) Long shipperId,
            @RequestParam(required = false) String shipType,
            @RequestParam(required = false) String search,
            @RequestParam(required = false) String month,
            @RequestParam(required = false, defaultValue = "false") boolean byPurchase,
            @RequestParam(required = false, defaultValue = "false") boolean byCert,
            @RequestParam(required = false, defaultValue = "false") boolean sortAsc,
            @RequestParam(required = false) String managerName,
            @RequestParam(required = false) String ownerType) {
        // Same pass-through as the deregistration list, with the extra shipType and byCert
        // filters. The ownerType filter applies to vehicles only.
        return ResponseEntity.ok(processService.getCertList(
                principal.getCompanyId(), page, size, status, shipperId, shipType, search, month, byPurchase, byCert, sortAsc, managerName, ownerType));
    }

    // ── 신고필증 다시보내기 프리필 데이터 ─────────────────────────────────────

    @Operation(summary = "신고필증 다시보내기 프리필 데이터", description = "진행 중 신고건의 기존 입력값을 신고 폼에 그대로 채우기 위한 데이터.")
    @GetMapping("/cert/{certApplicationId}/resend-data")
    public ResponseEntity<CertResendDataDto> getCertResendData(
            @AuthenticationPrincipal UserPrincipal principal,
            @PathVariable Long certApplicationId) {
        // Returns the values from the earlier application under certApplicationId, so the form can
        // be filled before calling the resend endpoint with the same id.
        return ResponseEntity.ok(
                processService.getCertResendData(principal.getCompanyId(), certApplicationId));
    }

    // ── 신고필증 다시보내기(수정 후 재전송) ──────────────────────────────────

    @Operation(summary = "신고필증 다시보내기(수정 후 재전송)",
            description = "기존 케이스(같은 externalCaseId)를 수정 값으로 갱신하고 관세사에 재전송합니다. "
                        + "관세사는 upsert(중복 케이스 없음), 재전송은 병합되어 1회만 전송됩니다.")
    @dalmelia.cexport.global.editlock.EditGuard(dalmelia.cexport.domain.company.EditSection.EXPORT)
    @PostMapping("/cert/{certApplicationId}/resend")
    public ResponseEntity<List<CertVehicleDto>> resendCert(
            @AuthenticationPrincipal UserPrincipal principal,
            @PathVariable Long certApplicationId,
            @Valid @RequestBody CertApplyRequest request) {
        // Resend takes the same CertApplyRequest shape as apply, plus the id of the existing
        // application to update. It returns the affected vehicle rows instead of a
        // CertApplyResult. Resend, cancel and the BL number update are the three endpoints here
        // that carry EditGuard for the EXPORT section.
        return ResponseEntity.ok(certSubmitService.resend(principal.getCompanyId(), certApplicationId, request));
    }

    // ── 신고 필증 취하 ───────────────────────────────────────────────────────

    @Operation(summary = "신고 필증 취하",
            description = "신고 신청을 되돌려 대기 상태로 내린다. 면장일·면장번호·필증을 비우고 신청 레코드를 삭제하므로, "
                        + "이후 다시 신청할 수 있다. 응답 sentToBroker=true 면 관세사에 이미 전송된 건이라 "
                        + "관세사 쪽 정리가 별도로 필요하다.")
    @EditGuard(EditSection.EXPORT)
    @PostMapping("/cert/{vehicleId}/cancel")
    public ResponseEntity<Map<String, Boolean>> cancelCert(
            @AuthenticationPrincipal UserPrincipal principal,
            @PathVariable Long vehicleId) {
        // The service's boolean is wrapped in a one-entry JSON object, for example
        // {"sentToBroker": true}. The client uses it to decide whether the broker side also needs
        // clean-up.
        boolean sentToBroker = processService.cancelCert(principal.getCompanyId(), vehicleId);
        return ResponseEntity.ok(Map.of("sentToBroker", sentToBroker));
    }

    // ── 신고 필증 완료 처리 ──────────────────────────────────────────────────

    @Operation(summary = "신고 필증 완료 처리", description = "발급받은 수출신고 필증 번호를 등록하고 차량 상태를 COMPLETED로 전이합니다.")
    @PostMapping("/cert/{vehicleId}/complete")
    public ResponseEntity<CertVehicleDto> completeCert(
            @AuthenticationPrincipal UserPrincipal principal,
            @PathVariable Long vehicleId,
            @Valid @RequestBody CertCompleteRequest request) {
        // The validated request body goes to the service whole, and the updated vehicle row is
        // returned.
        return ResponseEntity.ok(processService.completeCert(principal.getCompanyId(), vehicleId, request));
    }

    @Operation(summary = "신고필증 BL 번호 수기 입력", description = "진행/완료 탭에서 선적일과 함께 BL(선하증권) 번호를 직접 입력/수정합니다.")
    /** 선적일과 함께 BL 번호 수기 입력 (진행/완료 탭). */
    @dalmelia.cexport.global.editlock.EditGuard(dalmelia.cexport.domain.company.EditSection.EXPORT)
    @PatchMapping("/cert/{vehicleId}/bl-no")
    public ResponseEntity<Void> updateCertBlNo(
            @AuthenticationPrincipal UserPrincipal principal,
            @PathVariable Long vehicleId,
            @Valid @RequestBody CertBlNoUpdateRequest request) {
        // Only the BL number is read from the request, and a success returns 204 with no body.
        processService.updateCertBlNo(principal.getCompanyId(), vehicleId, request.getBlNo());
        return ResponseEntity.noContent().build();
    }

    @Operation(summary = "선적일 자동조회",
            description = "고른 차량(최대 20대)의 출항일을 유니패스에서 찾아 비어 있는 선적일·B/L 을 채운다. "
                        + "차대번호 → 면장번호 → B/L 순으로 조회. 이미 다른 선적일이 있으면 바꾸지 않는다.")
    @PostMapping("/cert/ship-date-lookup")
    public ResponseEntity<List<ShipDateLookupResult>> lookupShipDates(
            @AuthenticationPrincipal UserPrincipal principal,
            @Valid @RequestBody ShipDateLookupRequest request) {
        // Only the selected vehicle ids are forwarded. The service returns one lookup result per
        // vehicle it processed.
        return ResponseEntity.ok(shipDateLookupService.lookup(principal.getCompanyId(), request.getVehicleIds()));
    }
}
