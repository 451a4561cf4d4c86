/*
 * Serves the partner REST endpoints under /api/v1: bulk Excel import of shippers, suppliers and
 * buyers, supplier and buyer CRUD, and a buyer's money summary and receivables spreadsheet. Each
 * handler reads the company id from the authenticated principal and passes it to a service, so
 * every lookup and write is scoped to the caller's company. Money visibility is handled in two
 * ways. Detail, list and update calls pass the canViewMoney result so the service can blank
 * amounts, while the two money-only endpoints call requireMoneyAccess first and fail before any
 * service work. Supplier and buyer updates and deletes carry @EditGuard for the PARTNERS section.
 */
package dalmelia.cexport.api.partner;

import dalmelia.cexport.api.partner.dto.request.BuyerCreateRequest;
import dalmelia.cexport.api.partner.dto.request.BuyerUpdateRequest;
import dalmelia.cexport.api.partner.dto.request.SupplierCreateRequest;
import dalmelia.cexport.api.partner.dto.request.SupplierUpdateRequest;
import dalmelia.cexport.api.partner.dto.request.TempBuyerCreateRequest;
import dalmelia.cexport.api.partner.dto.response.BuyerDetailDto;
import dalmelia.cexport.api.partner.dto.response.BuyerDto;
import dalmelia.cexport.api.partner.dto.response.BuyerMoneyDto;
import dalmelia.cexport.api.partner.dto.response.SupplierDetailDto;
import dalmelia.cexport.api.partner.dto.response.SupplierDto;
import dalmelia.cexport.api.vehicle.VehicleImportService;
import dalmelia.cexport.domain.company.EditSection;
import dalmelia.cexport.global.editlock.EditGuard;
import dalmelia.cexport.global.error.BusinessException;
import dalmelia.cexport.global.error.ErrorCode;
import dalmelia.cexport.global.security.UserPrincipal;

import io.swagger.v3.oas.annotations.Operation;
import io.swagger.v3.oas.annotations.tags.Tag;

import jakarta.validation.Valid;
import jakarta.validation.constraints.Positive;
import jakarta.validation.constraints.PositiveOrZero;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

import lombok.RequiredArgsConstructor;

import org.springframework.data.domain.Page;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpStatus;
import org.springframework.http.MediaType;
import org.springframework.http.ResponseEntity;
import org.springframework.security.core.annotation.AuthenticationPrincipal;
import org.springframework.validation.annotation.Validated;
import org.springframework.web.bind.annotation.DeleteMapping;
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

@Tag(name = "거래처", description = "매입처(Supplier) 및 바이어(Buyer) 관리")
@RequiredArgsConstructor
@Validated
@RestController
@RequestMapping("/api/v1")
public class PartnerController {

    private final PartnerService partnerService;
    private final PartnerImportService partnerImportService;
    /**
     * Used only by getBuyerMoney, which checks money access before calling it.
     */
    private final BuyerMoneyService buyerMoneyService;
    /**
     * Used only by downloadBuyerReceivables, which is gated the same way as getBuyerMoney.
     */
    private final BuyerReceivableExcelService buyerReceivableExcelService;

    /** 바이어 돈 거래 조회 가능 여부 — 관리자이거나 매입/매출 권한 보유자. */
    private static boolean canViewMoney(UserPrincipal principal) {
        // Either flag is enough: an admin without the ledger flag still sees money, and so does a
        // non-admin who has it.
        return principal.isAdmin() || principal.isCanViewLedger();
    }

    /** 돈 거래 액션용 권한 가드 — 아니면 명확한 메시지로 FORBIDDEN. */
    private static void requireMoneyAccess(UserPrincipal principal) {
        // Handlers call this before touching any service, so a refused request builds no money
        // data or spreadsheet at all.
        if (!canViewMoney(principal)) {
            throw new BusinessException(ErrorCode.FORBIDDEN,
                    "바이어 돈 거래는 매입/매출 권한이 있어야 볼 수 있습니다. 관리자에게 문의해주세요.");
        }
    }

    // ── 거래처 엑셀 일괄 가져오기 ────────────────

    @Operation(summary = "거래처 엑셀 일괄 가져오기",
            description = "kind=SHIPPER|SUPPLIER|BUYER. commit=false 면 검증만 하고 저장하지 않는다(미리보기). "
                    + "매입처·바이어는 화주에 속하므로 화주를 먼저 가져와야 한다.")
    @PostMapping(value = "/partners/import", consumes = MediaType.MULTIPART_FORM_DATA_VALUE)
    public ResponseEntity<VehicleImportService.ImportResult> importPartners(
            @AuthenticationPrincipal UserPrincipal principal,
            @RequestParam("kind") PartnerImportService.Kind kind,
            @RequestPart("file") MultipartFile file,
            @RequestParam(name = "commit", defaultValue = "false") boolean commit
    ) {
        // commit defaults to false, so a request that omits it only validates. The result type is
        // the one the vehicle import service also returns.
        return ResponseEntity.ok(partnerImportService.importExcel(principal.getCompanyId(), kind, file, commit));
    }

    @Operation(summary = "거래처 가져오기 템플릿 다운로드")
    @GetMapping("/partners/import/template")
    public ResponseEntity<byte[]> partnerImportTemplate(@RequestParam("kind") PartnerImportService.Kind kind) {
        // The switch expression covers every Kind constant with no default branch, so adding a
        // constant without a label here stops compilation. The label only names the downloaded
        // file.
        String label = switch (kind) {
            case SHIPPER -> "화주";
            case SUPPLIER -> "매입처";
            case BUYER -> "바이어";
        };
        // The filename* form carries a percent-encoded UTF-8 name. Here the label and suffix
        // contain no spaces, so the '+' that URLEncoder would produce for a space cannot appear,
        // unlike the receivables download below.
        return ResponseEntity.ok()
                .header(HttpHeaders.CONTENT_TYPE, "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet")
                .header(HttpHeaders.CONTENT_DISPOSITION,
                        "attachment; filename*=UTF-8''"
                                + URLEncoder.encode(label + "_가져오기_템플릿.xlsx", StandardCharsets.UTF_8))
                .body(partnerImportService.buildTemplate(kind));
    }

    // ── 매입처 CRUD ───────────────────────────────────────────────────────────

    @Operation(summary = "매입처 등록")
    @PostMapping("/suppliers")
    public ResponseEntity<Long> createSupplier(
            @AuthenticationPrincipal UserPrincipal principal,
            @Valid @RequestBody SupplierCreateRequest request
    ) {
        // Answers 201 with the new id as the whole body and no Location header. Clients must read
        // the id from the body.
        Long id = partnerService.createSupplier(principal.getCompanyId(), request);
        return ResponseEntity.status(HttpStatus.CREATED).body(id);
    }

    @Operation(summary = "매입처 목록 조회", description = "type: personal | sole | corp")
    @GetMapping("/suppliers")
    public ResponseEntity<Page<SupplierDto>> getSuppliers(
            @AuthenticationPrincipal UserPrincipal principal,
            @PositiveOrZero @RequestParam(defaultValue = "0") int page,
            @Positive @RequestParam(defaultValue = "20") int size,
            @RequestParam(required = false) String search,
            @RequestParam(required = false) Long shipperId,
            @RequestParam(required = false) String type
    ) {
        // page is zero-based and must be at least 0, and size must be at least 1. search,
        // shipperId and type are optional and are passed through unchanged, with null meaning no
        // filter.
        return ResponseEntity.ok(partnerService.getSuppliers(principal.getCompanyId(), page, size, search, shipperId, type));
    }

    @Operation(summary = "매입처 상세 조회",
            description = "매입/매출 권한이 없으면 매입 기록의 금액을 비워 보낸다(moneyVisible=false).")
    @GetMapping("/suppliers/{id}")
    public ResponseEntity<SupplierDetailDto> getSupplier(
            @AuthenticationPrincipal UserPrincipal principal,
            @PathVariable Long id
    ) {
        // The permission becomes a flag rather than a refusal, so users without money access still
        // get the supplier detail, with amounts left empty by the service.
        return ResponseEntity.ok(
                partnerService.getSupplier(principal.getCompanyId(), id, canViewMoney(principal)));
    }

    @Operation(summary = "매입처 수정")
    @EditGuard(EditSection.PARTNERS)
    @PatchMapping("/suppliers/{id}")
    public ResponseEntity<SupplierDetailDto> updateSupplier(
            @AuthenticationPrincipal UserPrincipal principal,
            @PathVariable Long id,
            @Valid @RequestBody SupplierUpdateRequest request
    ) {
        // The update returns the same detail DTO as getSupplier, so it needs the same money flag.
        // Otherwise an edit response could expose amounts the detail endpoint hides.
        return ResponseEntity.ok(partnerService.updateSupplier(
                principal.getCompanyId(), id, request, canViewMoney(principal)));
    }

    // ── 바이어 CRUD ───────────────────────────────────────────────────────────

    @Operation(summary = "바이어 등록")
    @PostMapping("/buyers")
    public ResponseEntity<Long> createBuyer(
            @AuthenticationPrincipal UserPrincipal principal,
            @Valid @RequestBody BuyerCreateRequest request
    ) {
        // Same 201 body-only contract as createSupplier.
        Long id = partnerService.createBuyer(principal.getCompanyId(), request);
        return ResponseEntity.status(HttpStatus.CREATED).body(id);
    }

    @Operation(summary = "임시 컨사이니 등록",
            description = "신고필증 직접입력용. 거래처 목록엔 안 보이는 임시 바이어. 이름/주소는 한글이면 영문 자동 변환.")
    @PostMapping("/buyers/temporary")
    public ResponseEntity<Long> createTemporaryBuyer(
            @AuthenticationPrincipal UserPrincipal principal,
            @Valid @RequestBody TempBuyerCreateRequest request
    ) {
        // Same 201 body-only contract as createBuyer. The buyer it creates is kept out of the
        // regular buyer list, as the operation description notes.
        Long id = partnerService.createTemporaryBuyer(principal.getCompanyId(), request);
        return ResponseEntity.status(HttpStatus.CREATED).body(id);
    }

    @Operation(summary = "바이어 목록 조회", description = "type: biz | personal. 매입/매출 권한이 있으면 depositBalances(0 아닌 통화별 디파짓 잔액)를 담고, 없으면 null.")
    @GetMapping("/buyers")
    public ResponseEntity<Page<BuyerDto>> getBuyers(
            @AuthenticationPrincipal UserPrincipal principal,
            @PositiveOrZero @RequestParam(defaultValue = "0") int page,
            @Positive @RequestParam(defaultValue = "20") int size,
            @RequestParam(required = false) String search,
            @RequestParam(required = false) Long shipperId,
            @RequestParam(required = false) String type,
            @RequestParam(required = false) String country
    ) {
        // Adds a country filter to the supplier-style paging. The money flag decides whether
        // depositBalances is filled or left null.
        return ResponseEntity.ok(partnerService.getBuyers(
                principal.getCompanyId(), page, size, search, shipperId, type, country, canViewMoney(principal)));
    }

    @Operation(summary = "바이어 상세 조회",
            description = "수출 기록은 50건까지(수출일 없는 진행 중 건 먼저). 매입/매출 권한이 없으면 수출 기록의 돈 칸을 비워 보낸다(moneyVisible=false).")
    @GetMapping("/buyers/{id}")
    public ResponseEntity<BuyerDetailDto> getBuyer(
            @AuthenticationPrincipal UserPrincipal principal,
            @PathVariable Long id
    ) {
        // Same flag-based blanking as getSupplier, applied to the buyer's export records.
        return ResponseEntity.ok(
                partnerService.getBuyer(principal.getCompanyId(), id, canViewMoney(principal)));
    }

    @Operation(summary = "바이어 돈 거래 (통화별 요약·입금 내역)",
            description = "그 바이어의 차량·파츠 전부(매입취소 제외)를 매출 통화별로 묶은 총매출·받은 돈·미수금과 입금 내역. "
                    + "금액은 매출 통화 기준. 매입/매출 권한 필요.")
    @GetMapping("/buyers/{id}/money")
    public ResponseEntity<BuyerMoneyDto> getBuyerMoney(
            @AuthenticationPrincipal UserPrincipal principal,
            @PathVariable Long id
    ) {
        // A hard gate rather than a flag, because this response contains nothing but money data.
        requireMoneyAccess(principal);
        return ResponseEntity.ok(buyerMoneyService.getMoney(principal.getCompanyId(), id));
    }

    @Operation(summary = "바이어별 미수금 엑셀",
            description = "시트1 '미수 현황'(차량·파츠 한 줄씩, 미수 먼저, 통화별 합계 줄) + 시트2 '입금 내역'. "
                    + "매입취소 제외. 매입/매출 권한 필요. 파일명은 프론트가 정한다(클라우드 CORS 가 Content-Disposition 을 노출하지 않음).")
    @GetMapping("/buyers/{id}/receivables/excel")
    public ResponseEntity<byte[]> downloadBuyerReceivables(
            @AuthenticationPrincipal UserPrincipal principal,
            @PathVariable Long id
    ) {
        requireMoneyAccess(principal);
        BuyerReceivableExcelService.ReceivableExcel excel =
                buyerReceivableExcelService.build(principal.getCompanyId(), id);
        // URLEncoder does form encoding and turns a space into '+', which a filename* value would
        // keep as a literal plus. For example "a b.xlsx" encodes to "a+b.xlsx" and is then
        // rewritten to "a%20b.xlsx". A literal '+' in the name is encoded as %2B first, so this
        // replace does not touch it.
        String encoded = URLEncoder.encode(excel.filename(), StandardCharsets.UTF_8).replace("+", "%20");
        // The header is still sent even though the frontend chooses the file name, as the
        // operation description explains.
        return ResponseEntity.ok()
                .contentType(MediaType.parseMediaType(
                        "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet"))
                .header(HttpHeaders.CONTENT_DISPOSITION, "attachment; filename*=UTF-8''" + encoded)
                .body(excel.bytes());
    }

    @Operation(summary = "바이어 수정")
    @EditGuard(EditSection.PARTNERS)
    @PatchMapping("/buyers/{id}")
    public ResponseEntity<BuyerDetailDto> updateBuyer(
            @AuthenticationPrincipal UserPrincipal principal,
            @PathVariable Long id,
            @Valid @RequestBody BuyerUpdateRequest request
    ) {
        // Mirrors updateSupplier: edit-guarded, and the returned detail honours the caller's money
        // permission.
        return ResponseEntity.ok(partnerService.updateBuyer(
                principal.getCompanyId(), id, request, canViewMoney(principal)));
    }

    @Operation(summary = "매입처 삭제")
    @EditGuard(EditSection.PARTNERS)
    @DeleteMapping("/suppliers/{id}")
    public ResponseEntity<Void> deleteSupplier(
            @AuthenticationPrincipal UserPrincipal principal,
            @PathVariable Long id
    ) {
        // Answers 204 with an empty body. The company id scopes which supplier the service can
        // find and remove.
        partnerService.deleteSupplier(principal.getCompanyId(), id);
        return ResponseEntity.noContent().build();
    }

    @Operation(summary = "바이어 삭제")
    @EditGuard(EditSection.PARTNERS)
    @DeleteMapping("/buyers/{id}")
    public ResponseEntity<Void> deleteBuyer(
            @AuthenticationPrincipal UserPrincipal principal,
            @PathVariable Long id
    ) {
        // Same 204 contract and company scoping as deleteSupplier, applied to buyers.
        partnerService.deleteBuyer(principal.getCompanyId(), id);
        return ResponseEntity.noContent().build();
    }
}
