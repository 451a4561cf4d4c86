/*
 * Serves the deregistration paperwork as downloads: an invoice with packing list, a power of
 * attorney, an application form, a merged bundle PDF and a ZIP of all documents. Each handler
 * reads the company id from the authenticated principal and hands it, with the requested vehicle
 * or buyer ids, to MalsoDocumentService. The service does the loading, rendering and merging. The
 * controller only checks input, logs, and builds response headers. Download names are a Korean or
 * English prefix plus a vehicle's plate number; PDFs are sent inline and the ZIP as an attachment.
 */
package dalmelia.cexport.api.process.print;

import dalmelia.cexport.domain.company.Company;
import dalmelia.cexport.domain.partner.Buyer;
import dalmelia.cexport.domain.vehicle.Vehicle;
import dalmelia.cexport.global.error.BusinessException;
import dalmelia.cexport.global.error.ErrorCode;
import dalmelia.cexport.global.security.UserPrincipal;

import io.swagger.v3.oas.annotations.Operation;
import io.swagger.v3.oas.annotations.tags.Tag;

import java.nio.charset.StandardCharsets;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.springframework.http.ContentDisposition;
import org.springframework.http.HttpHeaders;
import org.springframework.http.MediaType;
import org.springframework.http.ResponseEntity;
import org.springframework.security.core.annotation.AuthenticationPrincipal;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

/**
 * 말소등록 필수 서류 PDF 출력 API.
 *
 * <ul>
 *   <li>CI&PL         — INVOICE PDF (RoRo 양식)</li>
 *   <li>위임장        — 차주가 화주(자사)에게 위임하는 위임장</li>
 *   <li>말소신청서    — 자동차 말소등록신청서</li>
 * </ul>
 */
@Slf4j
@Tag(name = "말소 서류 출력")
@RestController
@RequestMapping("/api/v1/print/malso")
@RequiredArgsConstructor
public class MalsoDocumentController {

    /**
     * Sole collaborator, injected through the Lombok-generated constructor; every endpoint
     * delegates all entity loading and document building to it.
     */
    private final MalsoDocumentService malsoDocumentService;

    // ──────────────────────────────────────────────────────────────────────
    // CI&PL — Commercial Invoice & Packing List
    // ──────────────────────────────────────────────────────────────────────
    @Operation(summary = "말소 인보이스 PDF",
            description = "vehicleIds 목록의 차량들로 CI&PL PDF를 생성합니다. (RoRo 양식 기준) " +
                    "buyerId를 전달하면 해당 바이어를 Consignee로 사용합니다.")
    @GetMapping(value = "/invoice.pdf", produces = MediaType.APPLICATION_PDF_VALUE)
    public ResponseEntity<byte[]> invoicePdf(
            @AuthenticationPrincipal UserPrincipal principal,
            @RequestParam List<Long> vehicleIds,
            @RequestParam(required = false) Long buyerId) {

        // Ensures at least one id reaches the service, since the filename below reads element 0 of
        // the loaded list; the error reuses the not-found code for an empty request.
        if (vehicleIds == null || vehicleIds.isEmpty()) {
            throw new BusinessException(ErrorCode.ENTITY_NOT_FOUND, "차량 ID가 없습니다.");
        }

        // Lookups run before the log line, so a failed load throws without logging this request.
        List<Vehicle> vehicles = malsoDocumentService.loadVehiclesWithShipper(vehicleIds, principal.getCompanyId());
        // buyerId is optional and may be null here; what a null resolves to is decided inside the
        // service.
        Buyer buyer = malsoDocumentService.resolveBuyer(buyerId, principal.getCompanyId());

        log.info("[MalsoDocumentController] CI&PL PDF 생성 companyId={} vehicleIds={} buyerId={}",
                principal.getCompanyId(), vehicleIds, buyerId);

        byte[] pdf = malsoDocumentService.buildInvoicePdf(vehicles, buyer);

        // The name follows whichever vehicle the service returns first. For example,
        // vehicleIds=12,7 yields "Invoice_" plus that vehicle's plate and ".pdf". An empty
        // returned list would throw at get(0).
        String firstPlate = vehicles.get(0).getPlateNo();
        HttpHeaders headers = new HttpHeaders();
        headers.setContentType(MediaType.APPLICATION_PDF);
        // Passing a charset makes Spring encode the name as an RFC 5987 filename* parameter, so
        // non-ASCII characters survive; inline lets the browser display the PDF instead of saving
        // it.
        headers.setContentDisposition(ContentDisposition.inline()
                .filename("Invoice_" + firstPlate + ".pdf", StandardCharsets.UTF_8)
                .build());

        return ResponseEntity.ok().headers(headers).body(pdf);
    }

    // ──────────────────────────────────────────────────────────────────────
    // 위임장 — 차주 → 화주 위임장
    // ──────────────────────────────────────────────────────────────────────
    @Operation(summary = "위임장 PDF",
            description = "차주→화주 위임장 PDF를 생성합니다.")
    @GetMapping(value = "/wiimjang.pdf", produces = MediaType.APPLICATION_PDF_VALUE)
    public ResponseEntity<byte[]> wiimjangPdf(
            @AuthenticationPrincipal UserPrincipal principal,
            @RequestParam Long vehicleId) {

        // vehicleId is a required single Long, so no empty check is needed as in the list
        // endpoints.
        Vehicle vehicle = malsoDocumentService.loadVehicleWithShipper(vehicleId, principal.getCompanyId());

        log.info("[MalsoDocumentController] 위임장 PDF 생성 vehicleId={}", vehicleId);
        byte[] pdf = malsoDocumentService.buildWiimjangPdf(vehicle);

        HttpHeaders headers = new HttpHeaders();
        headers.setContentType(MediaType.APPLICATION_PDF);
        headers.setContentDisposition(ContentDisposition.inline()
                .filename("위임장_" + vehicle.getPlateNo() + ".pdf", StandardCharsets.UTF_8)
                .build());

        return ResponseEntity.ok().headers(headers).body(pdf);
    }

    // ──────────────────────────────────────────────────────────────────────
    // 말소신청서
    // ──────────────────────────────────────────────────────────────────────
    @Operation(summary = "말소등록 신청서 PDF",
            description = "자동차 말소등록 신청서 PDF를 생성합니다.")
    @GetMapping(value = "/application.pdf", produces = MediaType.APPLICATION_PDF_VALUE)
    public ResponseEntity<byte[]> applicationPdf(
            @AuthenticationPrincipal UserPrincipal principal,
            @RequestParam Long vehicleId) {

        Vehicle vehicle = malsoDocumentService.loadVehicleWithShipper(vehicleId, principal.getCompanyId());
        // The application form also needs the caller's own company record, taken from the
        // principal rather than from any request parameter.
        Company company = malsoDocumentService.loadCompany(principal.getCompanyId());

        log.info("[MalsoDocumentController] 말소등록 신청서 PDF 생성 vehicleId={}", vehicleId);
        byte[] pdf = malsoDocumentService.buildApplicationPdf(vehicle, company);

        HttpHeaders headers = new HttpHeaders();
        headers.setContentType(MediaType.APPLICATION_PDF);
        headers.setContentDisposition(ContentDisposition.inline()
                .filename("말소등록신청서_" + vehicle.getPlateNo() + ".pdf", StandardCharsets.UTF_8)
                .build());

        return ResponseEntity.ok().headers(headers).body(pdf);
    }

    // ──────────────────────────────────────────────────────────────────────
    // 통합 번들 — 동적 서류 선택 지원
    // ──────────────────────────────────────────────────────────────────────
    @Operation(summary = "말소 서류 통합 PDF",
            description = "vehicleId(들)의 CI&PL + 위임장(per 차량) + 말소등록신청서(per 차량) + 화주 사업자등록증을 " +
                    "하나의 PDF로 병합하여 반환합니다. buyerId를 전달하면 해당 바이어를 Consignee로 사용합니다.")
    @GetMapping(value = "/bundle.pdf", produces = MediaType.APPLICATION_PDF_VALUE)
    public ResponseEntity<byte[]> bundlePdf(
            @AuthenticationPrincipal UserPrincipal principal,
            @RequestParam List<Long> vehicleIds,
            @RequestParam(required = false) Long buyerId,
            @RequestParam(required = false) List<String> docs) {

        if (vehicleIds == null || vehicleIds.isEmpty()) {
            throw new BusinessException(ErrorCode.ENTITY_NOT_FOUND, "차량 ID가 없습니다.");
        }

        // docs 파라미터가 없거나 비어있으면 null 전달
        Set<String> docSet = (docs != null && !docs.isEmpty())
                ? new HashSet<>(docs) : null;

        // The service receives raw ids and does its own loading; the controller holds no vehicle
        // list for this endpoint.
        byte[] merged = malsoDocumentService.buildBundlePdf(
                principal.getCompanyId(), vehicleIds, buyerId, docSet);

        // The first requested id is loaded again here only to name the file, so the name follows
        // request order. For example, vehicleIds=12,7 names the bundle after vehicle 12.
        String firstPlate = malsoDocumentService
                .loadVehicleWithShipper(vehicleIds.get(0), principal.getCompanyId())
                .getPlateNo();

        HttpHeaders headers = new HttpHeaders();
        headers.setContentType(MediaType.APPLICATION_PDF);
        headers.setContentDisposition(ContentDisposition.inline()
                .filename("말소서류_" + firstPlate + ".pdf", StandardCharsets.UTF_8)
                .build());

        return ResponseEntity.ok().headers(headers).body(merged);
    }

    // ──────────────────────────────────────────────────────────────────────
    // 전체 ZIP 다운로드
    // ──────────────────────────────────────────────────────────────────────
    @Operation(summary = "말소 서류 전체 ZIP 다운로드",
            description = "CI&PL / 위임장 / 말소등록신청서 + (대상 차량이면) 매매계약서 · 비사업용확인서를 ZIP으로 묶어 반환합니다. " +
                    "매매계약서·비사업용확인서는 차량 상세에서 직접 올린 파일이 있으면 그 파일을 넣습니다. " +
                    "설정 > 서류 항목에서 '말소 포함'으로 고른 첨부도 원본 그대로 넣습니다.")
    @GetMapping(value = "/all.zip", produces = "application/zip")
    public ResponseEntity<byte[]> allDocsZip(
            @AuthenticationPrincipal UserPrincipal principal,
            @RequestParam Long vehicleId,
            @RequestParam(required = false) Long buyerId) {

        // Logged outside the try, so the entry appears even when building the ZIP fails.
        log.info("[MalsoDocumentController] 말소 서류 ZIP 생성 vehicleId={} buyerId={}", vehicleId, buyerId);

        // The try covers both the ZIP build and the plate lookup used for the filename.
        try {
            byte[] zip = malsoDocumentService.buildAllDocsZip(principal.getCompanyId(), vehicleId, buyerId);
            String plate = malsoDocumentService
                    .loadVehicleWithShipper(vehicleId, principal.getCompanyId())
                    .getPlateNo();

            HttpHeaders headers = new HttpHeaders();
            // Attachment, unlike the PDF endpoints, prompts a download, since a ZIP cannot be
            // viewed inline; the name uses the same UTF-8 encoding.
            headers.setContentDisposition(ContentDisposition.attachment()
                    .filename("말소서류_" + plate + ".zip", StandardCharsets.UTF_8)
                    .build());

            return ResponseEntity.ok().headers(headers).body(zip);
        } catch (Exception e) {
            // The catch takes every exception, including a BusinessException from the service. It
            // logs the stack trace and rethrows an IllegalStateException with the original as its
            // cause. A handler matching on BusinessException would therefore see the wrapper type
            // from this endpoint.
            log.error("[MalsoDocumentController] ZIP 생성 실패 vehicleId={}", vehicleId, e);
            throw new IllegalStateException("말소 서류 ZIP 생성 실패", e);
        }
    }
}
