/*
 * Serves the company ledger under /api/v1/ledger: vehicle and parts lists, inline edits, bulk sale
 * receipts, Excel and ZIP downloads, and profit statistics. Every endpoint first checks a
 * permission flag on the principal, either the ledger flag or the tax refund flag, and then hands
 * off to a service, always passing the principal's company id so work stays inside that company.
 * The Excel endpoints get rows from LedgerService, turn them into bytes with LedgerExcelService
 * and share one response builder. Tax refund ZIPs come two ways: a synchronous GET that returns
 * bytes, or an async job that is started, polled by jobId, and then streamed from disk.
 */
package dalmelia.cexport.api.ledger;

import dalmelia.cexport.api.ledger.dto.request.LedgerConsignmentUpdateRequest;
import dalmelia.cexport.api.ledger.dto.request.LedgerPartsUpdateRequest;
import dalmelia.cexport.api.ledger.dto.request.LedgerVehicleUpdateRequest;
import dalmelia.cexport.api.ledger.dto.request.TaxRefundZipJobRequest;
import dalmelia.cexport.api.ledger.dto.response.LedgerPartsDto;
import dalmelia.cexport.api.ledger.dto.response.LedgerVehicleDto;
import dalmelia.cexport.api.ledger.dto.response.MonthlyProfitDto;
import dalmelia.cexport.api.ledger.dto.response.ShipperProfitDto;
import dalmelia.cexport.api.ledger.dto.response.TaxRefundZipJobStartResponse;
import dalmelia.cexport.api.ledger.dto.response.TaxRefundZipJobStatusResponse;
import dalmelia.cexport.domain.company.CompanyType;
import dalmelia.cexport.global.error.BusinessException;
import dalmelia.cexport.global.error.ErrorCode;
import dalmelia.cexport.global.security.UserPrincipal;
import dalmelia.cexport.repository.CompanyRepository;
import dalmelia.cexport.repository.ShipperIds;

import io.swagger.v3.oas.annotations.Operation;
import io.swagger.v3.oas.annotations.Parameter;
import io.swagger.v3.oas.annotations.tags.Tag;

import jakarta.validation.Valid;
import jakarta.validation.constraints.Positive;
import jakarta.validation.constraints.PositiveOrZero;

import java.io.IOException;
import java.util.List;

import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.springframework.data.domain.Page;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpStatus;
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
import org.springframework.web.bind.annotation.RestController;

@Slf4j
@Tag(name = "원장", description = "차량·파츠 원장 조회 및 편집, 손익 통계")
@Validated
@RestController
@RequestMapping("/api/v1/ledger")
@RequiredArgsConstructor
public class LedgerController {

    /**
     * Constructor-injected through Lombok's required-args constructor. The company repository is
     * used only to decide whether the shipper column goes into Excel output.
     */
    private final LedgerService ledgerService;
    private final LedgerExcelService ledgerExcelService;
    private final CompanyRepository companyRepository;
    private final TaxRefundZipJobService taxRefundZipJobService;
    private final dalmelia.cexport.api.ledger.SaleReceiptService saleReceiptService;

    /** 수출업(EXPORTER) 고객은 화주 컬럼 제외, 나머지는 포함 */
    private boolean includeShipperColumn(Long companyId) {
        // A missing company falls back to true, so the column is included. Only a company whose
        // type is EXPORTER gets false.
        return companyRepository.findById(companyId)
                .map(c -> c.getType() != CompanyType.EXPORTER)
                .orElse(true);
    }

    /**
     * Turns a comma-separated id string into a list of ids. A null or blank input gives an
     * immutable empty list. Tokens are trimmed, empty tokens are skipped, and tokens that are not
     * numbers are dropped without an error. For example, " 3, x,,7" gives [3, 7].
     */
    private static List<Long> parseIdList(String csv) {
        if (csv == null || csv.isBlank()) return List.of();
        List<Long> out = new java.util.ArrayList<>();
        for (String s : csv.split(",")) {
            String t = s.trim();
            if (!t.isEmpty()) {
                try { out.add(Long.parseLong(t)); } catch (NumberFormatException ignored) {}
            }
        }
        return out;
    }

    /** 매입/매출 권한 검사 — 관리자 또는 ledger 권한자만 접근 */
    private void requireLedgerAccess(UserPrincipal p) {
        // An admin passes whatever the flag says. Otherwise the flag must be set, or the
        // BusinessException stops the request before any service call.
        if (!p.isAdmin() && !p.isCanViewLedger()) {
            throw new BusinessException(ErrorCode.FORBIDDEN, "매입/매출 메뉴 접근 권한이 없습니다. 관리자에게 문의해주세요.");
        }
    }

    /** 세금환급 메뉴 접근 검사 — 관리자 또는 세금환급 권한자만 접근 */
    private void requireTaxRefundAccess(UserPrincipal p) {
        // Same pattern as the ledger check, but it reads the tax refund flag. The tax refund Excel
        // and ZIP endpoints use this check instead of the ledger one.
        if (!p.isAdmin() && !p.isCanViewTaxRefund()) {
            throw new BusinessException(ErrorCode.FORBIDDEN, "세금환급 메뉴 접근 권한이 없습니다. 관리자에게 문의해주세요.");
        }
    }

    // ── 차량 조회 ────────────────────────────────────────────

    @Operation(summary = "원장 차량 목록 조회", description = "mode=sales이면 수출 완료 차량만 조회. yearMonth=2026-05 형식으로 매입월 필터 가능")
    @GetMapping("/vehicles")
    public ResponseEntity<Page<LedgerVehicleDto>> getLedgerVehicles(
            @AuthenticationPrincipal UserPrincipal principal,
            @PositiveOrZero @RequestParam(defaultValue = "0") int page,
            @Positive @RequestParam(defaultValue = "20") int size,
            @RequestParam(required = false) String mode,
            @RequestParam(required = false) Long shipperId,
            @Parameter(description = "화주 여러 곳(쉼표 구분 id). shipperId 와 함께 오면 합친다. 둘 다 비면 전체 화주")
            @RequestParam(required = false) java.util.List<Long> shipperIds,
            @RequestParam(required = false) String taxType,
            @RequestParam(required = false) String search,
            @RequestParam(required = false) String yearMonth,
            @RequestParam(required = false, defaultValue = "false") boolean taxRefundOnly,
            @RequestParam(required = false, defaultValue = "true") boolean byPurchase) {
        // The single shipperId and the shipperIds list are combined by ShipperIds.merge into one
        // filter before the call. mode, taxType, search, yearMonth, taxRefundOnly and byPurchase
        // are passed through unchanged for the service to read.
        requireLedgerAccess(principal);
        return ResponseEntity.ok(ledgerService.getLedgerVehicles(principal.getCompanyId(), page, size, mode, ShipperIds.merge(shipperId, shipperIds), taxType, search, yearMonth, taxRefundOnly, byPurchase));
    }

    @Operation(summary = "원장 파츠 목록 조회")
    @GetMapping("/parts")
    public ResponseEntity<Page<LedgerPartsDto>> getLedgerParts(
            @AuthenticationPrincipal UserPrincipal principal,
            @PositiveOrZero @RequestParam(defaultValue = "0") int page,
            @Positive @RequestParam(defaultValue = "20") int size,
            @RequestParam(required = false) Long shipperId,
            @Parameter(description = "화주 여러 곳(쉼표 구분 id). shipperId 와 함께 오면 합친다. 둘 다 비면 전체 화주")
            @RequestParam(required = false) java.util.List<Long> shipperIds) {
        // Parts listing takes only paging and the merged shipper filter, with none of the
        // vehicle-only mode or month options.
        requireLedgerAccess(principal);
        return ResponseEntity.ok(ledgerService.getLedgerParts(principal.getCompanyId(), page, size, ShipperIds.merge(shipperId, shipperIds)));
    }

    // ── 인라인 편집 ──────────────────────────────────────────

    @Operation(summary = "원장 차량 편집")
    @dalmelia.cexport.global.editlock.EditGuard({dalmelia.cexport.domain.company.EditSection.LEDGER, dalmelia.cexport.domain.company.EditSection.TAX_REFUND})
    @PatchMapping("/vehicles/{vehicleId}")
    public ResponseEntity<LedgerVehicleDto> updateLedgerVehicle(
            @AuthenticationPrincipal UserPrincipal principal,
            @PathVariable Long vehicleId,
            @Valid @RequestBody LedgerVehicleUpdateRequest request) {
        // The EditGuard on this handler names both the LEDGER and TAX_REFUND sections, while the
        // access check here tests only the ledger permission.
        requireLedgerAccess(principal);
        return ResponseEntity.ok(ledgerService.updateLedgerVehicle(principal.getCompanyId(), vehicleId, request));
    }

    @Operation(
            summary = "원장 차량 위탁료 저장",
            description = "위탁 탭의 위탁료·은행·받은 날짜를 보낸 값 그대로 저장(null 은 비움). 받은 날짜가 있으면 위탁료 필수."
    )
    @dalmelia.cexport.global.editlock.EditGuard(dalmelia.cexport.domain.company.EditSection.LEDGER)
    @PatchMapping("/vehicles/{vehicleId}/consignment")
    public ResponseEntity<LedgerVehicleDto> updateLedgerConsignment(
            @AuthenticationPrincipal UserPrincipal principal,
            @PathVariable Long vehicleId,
            @RequestBody LedgerConsignmentUpdateRequest request) {
        // Unlike the vehicle and parts edits, this request body has no @Valid, so no bean
        // validation runs when it is bound. The service receives it as sent.
        requireLedgerAccess(principal);
        return ResponseEntity.ok(ledgerService.updateLedgerConsignment(
                principal.getCompanyId(), vehicleId, request));
    }

    // 한 바이어에게서 한 통화로 받은 돈을 차마다 빈 수금 칸(계약금→중도금→잔금)에 넣는다. 차 하나라도 검증에 걸리면 아무것도 저장하지 않는다(400, 문구에 차량). 수금 칸이 다 찬 차는 건너뛴다. surplus 가 있으면 그 바이어 디파짓 입금으로 넣는다. 총매출은 바꾸지 않는다.
    @Operation(
            summary = "여러 대 한 번에 입금",
            description = "한 바이어에게서 한 통화로 받은 돈을 차마다 빈 수금 칸(계약금→중도금→잔금)에 넣는다. "
                    + "차 하나라도 검증에 걸리면 아무것도 저장하지 않는다(400, 문구에 차량). "
                    + "수금 칸이 다 찬 차는 건너뛴다. surplus 가 있으면 그 바이어 디파짓 입금으로 넣는다. 총매출은 바꾸지 않는다."
    )
    @dalmelia.cexport.global.editlock.EditGuard(dalmelia.cexport.domain.company.EditSection.LEDGER)
    @PostMapping("/sale-receipts")
    public ResponseEntity<dalmelia.cexport.api.ledger.dto.response.SaleReceiptResultDto> receiveSalePayments(
            @AuthenticationPrincipal UserPrincipal principal,
            @Valid @RequestBody dalmelia.cexport.api.ledger.dto.request.SaleReceiptRequest request) {
        // The whole multi-vehicle receipt, including how money is spread across cars and any
        // surplus, is handled by SaleReceiptService. The controller adds only the permission check
        // and the company scope.
        requireLedgerAccess(principal);
        return ResponseEntity.ok(saleReceiptService.receive(principal.getCompanyId(), request));
    }

    @Operation(summary = "원장 파츠 편집")
    @dalmelia.cexport.global.editlock.EditGuard({dalmelia.cexport.domain.company.EditSection.LEDGER, dalmelia.cexport.domain.company.EditSection.TAX_REFUND})
    @PatchMapping("/parts/{partsId}")
    public ResponseEntity<LedgerPartsDto> updateLedgerParts(
            @AuthenticationPrincipal UserPrincipal principal,
            @PathVariable Long partsId,
            @Valid @RequestBody LedgerPartsUpdateRequest request) {
        // Like the vehicle edit, this guards both the LEDGER and TAX_REFUND edit sections, but the
        // access check is the ledger one.
        requireLedgerAccess(principal);
        return ResponseEntity.ok(ledgerService.updateLedgerParts(principal.getCompanyId(), partsId, request));
    }

    // ── 엑셀 다운로드 ────────────────────────────────────────

    @Operation(summary = "원장 차량 엑셀 다운로드", description = "yearMonth=2026-05 형식으로 매입월 필터 가능. shipperId로 화주 필터 가능")
    @GetMapping("/vehicles/excel")
    public ResponseEntity<byte[]> downloadVehicleExcel(
            @AuthenticationPrincipal UserPrincipal principal,
            @RequestParam(required = false) String yearMonth,
            @RequestParam(required = false) Long shipperId,
            @RequestParam(required = false) String vehicleIds,
            @RequestParam(required = false) String partsIds,
            @RequestParam(required = false, defaultValue = "desc") String sort,
            @Parameter(description = "차량 시트에 넣을 칸 키(쉼표 구분). 비면 기본 칸") @RequestParam(required = false) String columns,
            @Parameter(description = "파츠 시트에 넣을 칸 키(쉼표 구분). 비면 기본 칸") @RequestParam(required = false) String partsColumns,
            @Parameter(description = "true 면 columns·partsColumns 를 보낸 순서대로 칸을 놓는다(같은 그룹 칸은 처음 나온 자리에 모음). false(기본)면 정해진 칸 순서 — 순서를 못 바꾸는 이전 화면 호환")
            @RequestParam(required = false, defaultValue = "false") boolean ordered) throws IOException {
        // There are two modes. If any selected ids are given, only those rows are exported.
        // Otherwise rows are filtered by shipper and month and then sorted.
        requireLedgerAccess(principal);

        // 선택 행 모드: vehicleIds/partsIds 가 하나라도 주어지면 해당 id 행만 엑셀로 출력
        if ((vehicleIds != null && !vehicleIds.isBlank())
                || (partsIds != null && !partsIds.isBlank())) {
            // In selected-row mode, shipperId, yearMonth and sort are ignored. Each id string goes
            // through parseIdList, so a bad token is dropped rather than failing the request, and
            // a blank string gives an empty list for that sheet.
            List<dalmelia.cexport.api.ledger.dto.response.LedgerVehicleDto> vRows =
                    ledgerService.getLedgerVehiclesByIds(principal.getCompanyId(), parseIdList(vehicleIds));
            List<dalmelia.cexport.api.ledger.dto.response.LedgerPartsDto> pRows =
                    ledgerService.getLedgerPartsByIds(principal.getCompanyId(), parseIdList(partsIds));
            // The file name is URL-encoded here and then passed as-is to buildExcelResponse, which
            // puts it into the Content-Disposition header.
            String fn = java.net.URLEncoder.encode("매입매출_필터.xlsx", java.nio.charset.StandardCharsets.UTF_8);
            byte[] b = ledgerExcelService.buildVehicleExcel(
                    vRows, pRows, "필터",
                    includeShipperColumn(principal.getCompanyId()), columns, partsColumns, ordered);
            return buildExcelResponse(b, fn);
        }

        // Both vehicle and parts rows are fetched with the same shipper and month filter, so the
        // two sheets in one workbook cover the same scope.
        List<dalmelia.cexport.api.ledger.dto.response.LedgerVehicleDto> rows =
                ledgerService.getLedgerVehiclesForExport(principal.getCompanyId(), shipperId, yearMonth);
        List<dalmelia.cexport.api.ledger.dto.response.LedgerPartsDto> partsRows =
                ledgerService.getLedgerPartsForExport(principal.getCompanyId(), shipperId, yearMonth);

        // 정렬 — asc/desc(기본 desc). 기준=매입일, 없으면 등록일, 동률은 id.
        boolean asc = "asc".equalsIgnoreCase(sort);
        // The sort key is the purchasedAt string, or createdAt if that is null, or the empty
        // string if both are null. Keys compare as plain strings, so their text format decides the
        // order. For ties, the id is compared. A row with neither date has key "", so it sorts
        // first in ascending order and last in descending order.
        java.util.Comparator<dalmelia.cexport.api.ledger.dto.response.LedgerVehicleDto> vOrder =
                java.util.Comparator.<dalmelia.cexport.api.ledger.dto.response.LedgerVehicleDto, String>comparing(
                        v -> v.getPurchasedAt() != null ? v.getPurchasedAt()
                                : (v.getCreatedAt() != null ? v.getCreatedAt() : ""))
                        .thenComparing(dalmelia.cexport.api.ledger.dto.response.LedgerVehicleDto::getId);
        // reversed() flips the tie-break as well as the key. Two rows with the same date and ids 5
        // and 9 come out as 9 then 5 when descending.
        rows.sort(asc ? vOrder : vOrder.reversed());
        java.util.Comparator<dalmelia.cexport.api.ledger.dto.response.LedgerPartsDto> pOrder =
                java.util.Comparator.<dalmelia.cexport.api.ledger.dto.response.LedgerPartsDto, String>comparing(
                        p -> p.getPurchasedAt() != null ? p.getPurchasedAt()
                                : (p.getCreatedAt() != null ? p.getCreatedAt() : ""))
                        .thenComparing(dalmelia.cexport.api.ledger.dto.response.LedgerPartsDto::getId);
        // Parts rows use the same date, fallback and id ordering as vehicles, so both sheets
        // follow the same direction.
        partsRows.sort(asc ? pOrder : pOrder.reversed());

        // With no month filter, the label "전체" is used for both the sheet label and the file name.
        String label = yearMonth != null ? yearMonth : "전체";
        String filename = java.net.URLEncoder.encode("매입매출_" + label + ".xlsx", java.nio.charset.StandardCharsets.UTF_8);
        byte[] bytes = ledgerExcelService.buildVehicleExcel(rows, partsRows, label, includeShipperColumn(principal.getCompanyId()), columns, partsColumns, ordered);
        return buildExcelResponse(bytes, filename);
    }

    @Operation(summary = "원장 파츠 엑셀 다운로드", description = "shipperId로 화주 필터 가능")
    @GetMapping("/parts/excel")
    public ResponseEntity<byte[]> downloadPartsExcel(
            @AuthenticationPrincipal UserPrincipal principal,
            @RequestParam(required = false) Long shipperId) throws IOException {
        requireLedgerAccess(principal);
        // This calls the two-argument export overload, with no month filter, so the file always
        // covers every month for the shipper.
        List<dalmelia.cexport.api.ledger.dto.response.LedgerPartsDto> rows =
                ledgerService.getLedgerPartsForExport(principal.getCompanyId(), shipperId);
        String filename = java.net.URLEncoder.encode("매입매출_파츠_전체.xlsx", java.nio.charset.StandardCharsets.UTF_8);
        // Builds a parts-only workbook. Unlike the vehicle export, no column selection or ordering
        // options are passed.
        byte[] bytes = ledgerExcelService.buildPartsExcel(rows, "파츠", includeShipperColumn(principal.getCompanyId()));
        return buildExcelResponse(bytes, filename);
    }

    @Operation(summary = "세금환급 엑셀 다운로드", description = "폐자원공제/세금계산서/환급불가 시트 3개 생성. yearMonth, shipperId 필터 가능")
    @GetMapping("/taxrefund/excel")
    public ResponseEntity<byte[]> downloadTaxRefundExcel(
            @AuthenticationPrincipal UserPrincipal principal,
            @RequestParam(required = false) String yearMonth,
            @RequestParam(required = false) Long shipperId) throws IOException {
        // This Excel file is gated by the tax refund permission, not the ledger one, so a user can
        // have one without the other.
        requireTaxRefundAccess(principal);
        List<dalmelia.cexport.api.ledger.dto.response.LedgerVehicleDto> rows =
                ledgerService.getTaxRefundVehiclesForExport(principal.getCompanyId(), shipperId, yearMonth);
        String label = yearMonth != null ? yearMonth : "전체";
        String filename = java.net.URLEncoder.encode("세금환급_" + label + ".xlsx", java.nio.charset.StandardCharsets.UTF_8);
        // The three-sheet split described in the operation happens inside buildTaxRefundExcel. The
        // controller only passes the rows, the label and the shipper column flag.
        byte[] bytes = ledgerExcelService.buildTaxRefundExcel(rows, label, includeShipperColumn(principal.getCompanyId()));
        return buildExcelResponse(bytes, filename);
    }

    // ── 세금환급 ZIP 비동기 생성 ─────────────────────────────

    @Operation(
            summary = "세금환급 ZIP 비동기 생성 시작",
            description = "백그라운드에서 ZIP 을 디스크에 생성한다. jobId 로 상태 폴링 후 완료 시 "
                    + "download 엔드포인트로 수령."
    )
    @PostMapping("/taxrefund/zip/jobs")
    public ResponseEntity<TaxRefundZipJobStartResponse> startTaxRefundZipJob(
            @AuthenticationPrincipal UserPrincipal principal,
            @Valid @RequestBody TaxRefundZipJobRequest request) {
        // The job is created and run by TaxRefundZipJobService. Only the generated jobId comes
        // back here.
        requireTaxRefundAccess(principal);
        // section 미지정 → "taxrefund" 기본. GET /taxrefund/zip 의 동기 다운로드 경로와 동일 기본값.
        String jobId = taxRefundZipJobService.startJob(
                principal.getCompanyId(),
                request.getVehicleIds(),
                request.getSection() != null ? request.getSection() : "taxrefund",
                request.getPeriod(),
                request.getColumns()
        );
        // Responds 202 Accepted rather than 200, because the ZIP is not ready yet. The client
        // polls the status endpoint with this jobId.
        return ResponseEntity.accepted().body(new TaxRefundZipJobStartResponse(jobId));
    }

    @Operation(
            summary = "세금환급 ZIP 작업 상태 조회",
            description = "status=DONE 이면 /download 로 수령 가능. FAILED 이면 error 메시지 확인."
    )
    @GetMapping("/taxrefund/zip/jobs/{jobId}")
    public ResponseEntity<TaxRefundZipJobStatusResponse> getTaxRefundZipJobStatus(
            @AuthenticationPrincipal UserPrincipal principal,
            @PathVariable String jobId) {
        requireTaxRefundAccess(principal);
        // The company id is passed along with the jobId, so the lookup is scoped to the caller's
        // company.
        TaxRefundZipJob job = taxRefundZipJobService.getJob(jobId, principal.getCompanyId());
        return ResponseEntity.ok(TaxRefundZipJobStatusResponse.from(job));
    }

    @Operation(
            summary = "세금환급 ZIP 다운로드 (비동기 완료 후)",
            description = "status=DONE 인 작업의 ZIP 파일을 스트리밍 반환한다. DONE 이 아니면 409 반환."
    )
    @GetMapping(value = "/taxrefund/zip/jobs/{jobId}/download", produces = "application/zip")
    public ResponseEntity<org.springframework.web.servlet.mvc.method.annotation.StreamingResponseBody> downloadTaxRefundZipAsync(
            @AuthenticationPrincipal UserPrincipal principal,
            @PathVariable String jobId) throws IOException {
        // A download goes through three steps: get the finished file path, stream it, then delete
        // it.
        requireTaxRefundAccess(principal);
        java.nio.file.Path zipPath;
        try {
            // The service signals a job that is not done with IllegalStateException, which becomes
            // 409 with an empty body. Any other exception propagates.
            zipPath = taxRefundZipJobService.getAndRemoveDoneFilePath(jobId, principal.getCompanyId());
        } catch (IllegalStateException e) {
            // 완료되지 않은 작업
            return ResponseEntity.status(HttpStatus.CONFLICT).build();
        }

        String fileName = "세금환급.zip";
        // URLEncoder does form encoding, which turns spaces into "+". The "+" is replaced with
        // "%20" so the filename* parameter decodes spaces correctly.
        String encoded = java.net.URLEncoder.encode(fileName, java.nio.charset.StandardCharsets.UTF_8).replace("+", "%20");
        // The size is read before streaming so Content-Length can be set. This throws IOException
        // if the file is already gone.
        long fileSize = java.nio.file.Files.size(zipPath);

        // The lambda runs later, when the response is written, not while this method runs. The
        // finally block deletes the file even if copying fails partway, for example when the
        // client disconnects, so a finished file is served at most once.
        org.springframework.web.servlet.mvc.method.annotation.StreamingResponseBody body = outputStream -> {
            try {
                java.nio.file.Files.copy(zipPath, outputStream);
            } finally {
                try { java.nio.file.Files.deleteIfExists(zipPath); } catch (Exception ignore) {}
            }
        };

        HttpHeaders headers = new HttpHeaders();
        headers.set(HttpHeaders.CONTENT_DISPOSITION,
                "attachment; filename=\"tax-refund.zip\"; filename*=UTF-8''" + encoded);
        headers.setContentType(MediaType.parseMediaType("application/zip"));
        headers.setContentLength(fileSize);

        return ResponseEntity.ok().headers(headers).body(body);
    }

    @Operation(
            summary = "세금환급 ZIP 다운로드",
            description = "선택한 차량들을 section 유형에 따라 다른 구조의 ZIP으로 반환합니다.\n" +
                    "- waste(폐자원공제): 차량별 폴더 구조, 매매계약서 + 말소증 포함\n" +
                    "- invoice(세금계산서) / none(환급불가): 플랫 구조, 말소증만 포함\n" +
                    "- all: 위 세 유형을 하나의 ZIP으로 묶어 반환\n"
    )
    @GetMapping(value = "/taxrefund/zip", produces = "application/zip")
    public ResponseEntity<byte[]> downloadTaxRefundZip(
            @AuthenticationPrincipal UserPrincipal principal,
            @RequestParam java.util.List<Long> vehicleIds,
            @RequestParam(required = false, defaultValue = "taxrefund") String section,
            @RequestParam(required = false) String period) {
        requireTaxRefundAccess(principal);

        // The param is required, so a missing param is rejected during binding. This check covers
        // a present but empty list, returning 400 with no body.
        if (vehicleIds == null || vehicleIds.isEmpty()) {
            return ResponseEntity.badRequest().build();
        }

        // The whole ZIP is built in memory as one byte array. Large selections are what the async
        // job endpoints avoid.
        byte[] zipBytes = ledgerService.downloadTaxRefundZip(
                principal.getCompanyId(), vehicleIds, section, period);

        // 섹션별 파일명
        String baseLabel = "all".equals(section)
                ? "세금환급_전체"
                : LedgerService.sectionLabel(section);
        // A non-blank period is appended after an underscore. For example, section "waste" with
        // period "P" gives the ASCII name "tax-refund-waste_P.zip".
        String fileName = org.springframework.util.StringUtils.hasText(period)
                ? baseLabel + "_" + period + ".zip"
                : baseLabel + ".zip";
        // Content-Disposition은 ASCII-safe 파일명 필요 → 한글 대신 영문 사용
        String asciiBase = switch (section == null ? "" : section) {
            // Only waste, invoice and none get their own ASCII names. null, "all", the default
            // "taxrefund" and any unknown value all fall to tax-refund-all.
            case "waste" -> "tax-refund-waste";
            case "invoice" -> "tax-refund-invoice";
            case "none" -> "tax-refund-none";
            default -> "tax-refund-all";
        };
        String asciiName = org.springframework.util.StringUtils.hasText(period)
                ? asciiBase + "_" + period + ".zip"
                : asciiBase + ".zip";

        HttpHeaders headers = new HttpHeaders();
        String encoded = java.net.URLEncoder.encode(fileName, java.nio.charset.StandardCharsets.UTF_8)
                .replace("+", "%20");
        // As in the async download, the ASCII name goes in filename and the encoded Korean name
        // goes in filename*.
        headers.set(HttpHeaders.CONTENT_DISPOSITION,
                "attachment; filename=\"" + asciiName + "\"; filename*=UTF-8''" + encoded);

        return ResponseEntity.ok().headers(headers).body(zipBytes);
    }

    /**
     * Shared by the three Excel endpoints. The file name arrives already URL-encoded.
     */
    private ResponseEntity<byte[]> buildExcelResponse(byte[] bytes, String encodedFilename) {
        HttpHeaders headers = new HttpHeaders();
        headers.setContentType(MediaType.parseMediaType(
                "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet"));
        // setContentDispositionFormData builds a form-data disposition whose part name is
        // "attachment" and whose filename is the encoded name. It does not produce an
        // attachment-type header.
        headers.setContentDispositionFormData("attachment", encodedFilename);
        return ResponseEntity.ok().headers(headers).body(bytes);
    }

    // ── 손익 통계 ────────────────────────────────────────────

    @Operation(summary = "월별 손익 조회", description = "최근 6개월 매입·매출 합계")
    @GetMapping("/profit/monthly")
    public ResponseEntity<List<MonthlyProfitDto>> getMonthlyProfit(
            @AuthenticationPrincipal UserPrincipal principal) {
        // The range and the per-month sums come from LedgerService. The controller adds only the
        // permission check and the company scope.
        requireLedgerAccess(principal);
        return ResponseEntity.ok(ledgerService.getMonthlyProfit(principal.getCompanyId()));
    }

    @Operation(
            summary = "화주별 손익 조회",
            description = "month=YYYY-MM (콤마로 여러 달) 를 주면 그 기간만 집계한다. 비면 전체 기간."
    )
    @GetMapping("/profit/shipper")
    public ResponseEntity<List<ShipperProfitDto>> getShipperProfit(
            @AuthenticationPrincipal UserPrincipal principal,
            @RequestParam(required = false) String month,
            @RequestParam(required = false, defaultValue = "false") boolean byPurchase) {
        requireLedgerAccess(principal);
        // month is passed to the service as the raw string, which may hold several comma-separated
        // months. byPurchase defaults to false and is passed unchanged.
        return ResponseEntity.ok(ledgerService.getShipperProfit(principal.getCompanyId(), month, byPurchase));
    }

}
