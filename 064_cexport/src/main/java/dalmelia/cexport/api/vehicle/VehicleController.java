/*
 * Exposes the REST endpoints for vehicles and parts under /api/v1. They cover creating, listing,
 * Excel export and import, updating, deleting one or many, cancelling a purchase, OCR of uploaded
 * images, and upload and download of per-vehicle documents. Each handler reads the authenticated
 * UserPrincipal, passes its company id, and delegates to one of the injected services, mostly
 * VehicleService; the controller itself only sets HTTP status, headers and file names. Money and
 * tax-refund visibility is worked out here from the principal's flags and handed down as plain
 * booleans. The document ZIP export is a background job: start returns a job id, status is polled
 * by that id, and a final download streams the finished file and then deletes it.
 */
package dalmelia.cexport.api.vehicle;

import dalmelia.cexport.api.vehicle.dto.request.IssueDateRequest;
import dalmelia.cexport.api.vehicle.dto.request.ItemBulkDeleteRequest;
import dalmelia.cexport.api.vehicle.dto.request.LienReleaseRequest;
import dalmelia.cexport.api.vehicle.dto.request.PartsCreateRequest;
import dalmelia.cexport.api.vehicle.dto.request.PartsUpdateRequest;
import dalmelia.cexport.api.vehicle.dto.request.VehicleCancelRequest;
import dalmelia.cexport.api.vehicle.dto.request.VehicleCreateRequest;
import dalmelia.cexport.api.vehicle.dto.request.VehicleDocZipJobRequest;
import dalmelia.cexport.api.vehicle.dto.request.VehicleNameEnFillRequest;
import dalmelia.cexport.api.vehicle.dto.request.VehicleUpdateRequest;
import dalmelia.cexport.api.vehicle.dto.response.ExtraCostInvoiceResponse;
import dalmelia.cexport.api.vehicle.dto.response.IdCardOcrResponse;
import dalmelia.cexport.api.vehicle.dto.response.ItemBulkDeleteResponse;
import dalmelia.cexport.api.vehicle.dto.response.OwnerIdCardSubResponse;
import dalmelia.cexport.api.vehicle.dto.response.PartsDetailDto;
import dalmelia.cexport.api.vehicle.dto.response.PartsItemDto;
import dalmelia.cexport.api.vehicle.dto.response.ScrapReceiptOcrResponse;
import dalmelia.cexport.api.vehicle.dto.response.VehicleAttachmentResponse;
import dalmelia.cexport.api.vehicle.dto.response.VehicleDeleteCheckResponse;
import dalmelia.cexport.api.vehicle.dto.response.VehicleDetailDto;
import dalmelia.cexport.api.vehicle.dto.response.VehicleDocZipJobStartResponse;
import dalmelia.cexport.api.vehicle.dto.response.VehicleDocZipJobStatusResponse;
import dalmelia.cexport.api.vehicle.dto.response.VehicleDto;
import dalmelia.cexport.api.vehicle.dto.response.VehicleNameEnFillResult;
import dalmelia.cexport.api.vehicle.dto.response.VehicleNameEnResponse;
import dalmelia.cexport.api.vehicle.dto.response.VehicleRegOcrResponse;
import dalmelia.cexport.domain.company.EditSection;
import dalmelia.cexport.domain.vehicle.VehicleAttachment;
import dalmelia.cexport.global.editlock.EditGuard;
import dalmelia.cexport.global.security.UserPrincipal;
import dalmelia.cexport.repository.ShipperIds;

import io.swagger.v3.oas.annotations.Operation;
import io.swagger.v3.oas.annotations.Parameter;
import io.swagger.v3.oas.annotations.tags.Tag;

import jakarta.validation.Valid;
import jakarta.validation.constraints.NotEmpty;
import jakarta.validation.constraints.Positive;
import jakarta.validation.constraints.PositiveOrZero;
import jakarta.validation.constraints.Size;

import java.io.IOException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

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
import org.springframework.web.bind.annotation.PutMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RequestPart;
import org.springframework.web.bind.annotation.RestController;
import org.springframework.web.multipart.MultipartFile;
import org.springframework.web.servlet.mvc.method.annotation.StreamingResponseBody;

@Tag(name = "차량·파츠", description = "차량 및 파츠 목록 조회, 차량등록증 OCR")
@Validated
@RestController
@RequestMapping("/api/v1")
@RequiredArgsConstructor
public class VehicleController {

    private final VehicleService vehicleService;
    /**
     * Serves both the Excel import, which only previews unless commit is true, and the blank
     * import template download.
     */
    private final VehicleImportService vehicleImportService;
    /**
     * Builds the vehicle list workbook from the same filter arguments as the list endpoint, plus
     * the money flag that decides whether money columns may be included.
     */
    private final ItemExcelService itemExcelService;
    /**
     * Builds the parts list workbook; it takes fewer filters than the vehicle workbook: no status,
     * owner type or manager name.
     */
    private final PartsItemExcelService partsItemExcelService;
    /**
     * Receives only the uploaded file, with no company id.
     */
    private final IdCardOcrService idCardOcrService;
    /**
     * Like the id-card OCR service, it is called with the file alone.
     */
    private final ScrapReceiptOcrService scrapReceiptOcrService;
    /**
     * Owns the ZIP job lifecycle. startJob returns an id, and getJob and getAndRemoveDoneFilePath
     * are both called with that id together with the caller's company id.
     */
    private final VehicleDocZipJobService vehicleDocZipJobService;
    /**
     * Handles the English vehicle name: one vehicle on demand, the list of ids still needing it,
     * and a batch fill.
     */
    private final VehicleNameEnFillService vehicleNameEnFillService;
    /**
     * Performs single vehicle and parts deletes; both handlers answer 204 once it returns.
     */
    private final ItemDeleteService itemDeleteService;
    /**
     * Backs the bulk delete endpoints and the pre-delete check; its result objects are returned to
     * the client unchanged.
     */
    private final ItemBulkDeleteService itemBulkDeleteService;

    /** 돈 칸(매입금액·계약금·잔금·매입 은행·신고가격·매출금액·매출 통화) 열람 권한 — admin 또는 canViewLedger. */
    private static boolean canViewMoney(UserPrincipal p) {
        // Either flag is enough, so an admin sees money fields even without canViewLedger. The
        // controller blanks nothing itself; it only computes this boolean per request and passes
        // it to the service, so a permission change applies on the next call.
        return p.isAdmin() || p.isCanViewLedger();
    }

    /** 세금환급 열람 권한 — admin 또는 canViewTaxRefund. */
    private static boolean canViewTaxRefund(UserPrincipal p) {
        // Independent of canViewMoney: a user may hold the tax-refund right without the ledger
        // right, or the other way round. Handlers that accept both flags pass both.
        return p.isAdmin() || p.isCanViewTaxRefund();
    }

    // 차량 등록
    @Operation(summary = "차량 등록")
    @PostMapping("/vehicles")
    public ResponseEntity<Long> createVehicle(
            @AuthenticationPrincipal UserPrincipal principal,
            @Valid @RequestBody VehicleCreateRequest request) {
        // The company comes from the principal. Vehicle creation also passes the acting user id,
        // which createParts does not.
        Long id = vehicleService.createVehicle(principal.getCompanyId(), request, principal.getUserId());
        // Answers 201 Created with the bare new id as the body and no Location header.
        return ResponseEntity.status(HttpStatus.CREATED).body(id);
    }

    // 파츠 등록
    @Operation(summary = "파츠 및 기타 아이템 등록")
    @PostMapping("/parts")
    public ResponseEntity<Long> createParts(
            @AuthenticationPrincipal UserPrincipal principal,
            @Valid @RequestBody PartsCreateRequest request) {
        // Same shape as vehicle creation, but only the company id and the request go to the
        // service; no user id is passed.
        Long id = vehicleService.createParts(principal.getCompanyId(), request);
        // Returns 201 with the new parts id as the only body content.
        return ResponseEntity.status(HttpStatus.CREATED).body(id);
    }

    // 차량 목록 조회
    @Operation(summary = "차량 목록 조회",
            description = "status: pre_malso | pre_cert | pre_ship | done, "
                    + "ownerType: personal | sole_tax | sole_waste | sole_exempt | sole_simple | sole_noproof | corp_profit | corp_nonprofit | sole_zero | corp_zero | scrap, "
                    + "saleStatus: sold(판매 완료=매출액 입력) | receivable(미수) | paid(완불=미수금 0) | stock(재고=매출액 미입력) | unpaid(완불 아님, 하위호환). "
                    + "매입취소 차는 모두 제외, 검색 중엔 status 처럼 무시. "
                    + "매입/매출 권한이 없으면 행마다 돈 칸(매입금액·계약금·잔금·매입 은행·신고가격·매출금액·매출 통화)을 비우고 moneyVisible=false, "
                    + "세금환급 권한이 없으면 실제 환급액을 비우고 taxRefundVisible=false. 판매 필터는 권한과 상관없이 같다.")
    @GetMapping("/vehicles")
    public ResponseEntity<Page<VehicleDto>> getVehicles(
            @AuthenticationPrincipal UserPrincipal principal,
            @PositiveOrZero @RequestParam(defaultValue = "0") int page,
            @Positive @RequestParam(defaultValue = "20") int size,
            @RequestParam(required = false) String search,
            @RequestParam(required = false) String status,
            @RequestParam(required = false) Long shipperId,
            @Parameter(description = "화주 여러 곳(쉼표 구분 id). shipperId 와 함께 오면 합친다. 둘 다 비면 전체 화주")
            @RequestParam(required = false) List<Long> shipperIds,
            @RequestParam(required = false) String ownerType,
            @RequestParam(required = false) String month,
            @RequestParam(required = false) String managerName,
            @RequestParam(required = false) String saleStatus,
            @Parameter(description = "월 필터 기준 — false(기본)=등록일, true=매입일(없으면 등록일)")
            @RequestParam(required = false, defaultValue = "false") boolean byPurchase,
            @RequestParam(required = false, defaultValue = "false") boolean sortAsc) {
        // page is zero-based and must be at least 0, and size must be at least 1; these are
        // enforced through @Validated, and no upper bound on size is applied here. shipperId and
        // shipperIds are combined by ShipperIds.merge into a single argument. The two permission
        // flags go last, so the query filters themselves do not depend on who asks.
        return ResponseEntity.ok(vehicleService.getVehicles(
                principal.getCompanyId(), page, size, search, status, ShipperIds.merge(shipperId, shipperIds), ownerType, month, managerName, saleStatus, byPurchase, sortAsc, canViewMoney(principal), canViewTaxRefund(principal)));
    }

    // 차량 목록 엑셀 다운로드
    @Operation(summary = "차량 목록 엑셀 다운로드",
            description = "기본 컬럼 + columns(쉼표구분 키)로 선택한 추가 컬럼 포함. "
                    + "목록 조회와 동일한 필터·정렬 적용. saleStatus: sold | receivable | paid | stock | unpaid "
                    + "(목록 조회와 같은 판정). 매입/매출 권한이 없으면 돈 컬럼(매입금액)은 요청해도 빠진다.")
    @GetMapping("/vehicles/excel")
    public ResponseEntity<byte[]> downloadVehiclesExcel(
            @AuthenticationPrincipal UserPrincipal principal,
            @RequestParam(required = false) String search,
            @RequestParam(required = false) String status,
            @RequestParam(required = false) Long shipperId,
            @Parameter(description = "화주 여러 곳(쉼표 구분 id). shipperId 와 함께 오면 합친다. 둘 다 비면 전체 화주")
            @RequestParam(required = false) List<Long> shipperIds,
            @RequestParam(required = false) String ownerType,
            @RequestParam(required = false) String month,
            @RequestParam(required = false) String columns,
            @RequestParam(required = false) String managerName,
            @RequestParam(required = false) String saleStatus,
            @Parameter(description = "월 필터·정렬 기준 — false(기본)=등록일, true=매입일(없으면 등록일)")
            @RequestParam(required = false, defaultValue = "false") boolean byPurchase,
            @RequestParam(required = false, defaultValue = "false") boolean sortAsc,
            @Parameter(description = "true 면 columns 를 보낸 순서대로 추가 컬럼을 붙인다. "
                    + "false(기본)면 정해진 컬럼 순서 — 순서를 못 바꾸는 이전 화면 호환")
            @RequestParam(required = false, defaultValue = "false") boolean ordered
    ) throws IOException {
        // There is no page or size parameter, so the service builds the full matching result into
        // one in-memory byte array. Only the money flag is passed; the tax-refund flag plays no
        // part in the export.
        byte[] bytes = itemExcelService.build(principal.getCompanyId(), search, status, ShipperIds.merge(shipperId, shipperIds), ownerType, month, columns, ordered, managerName, saleStatus, byPurchase, sortAsc, canViewMoney(principal));
        // The label is the raw month string as sent, or 전체 when month is missing or blank. A
        // comma-separated multi-month value is used verbatim, unlike periodLabel, which only the
        // ZIP job uses.
        String label = (month != null && !month.isBlank()) ? month : "전체";
        // URLEncoder does form encoding and turns spaces into +. A literal + is already escaped as
        // %2B, so replacing + with %20 changes only the spaces, giving the percent-encoding that
        // filename*=UTF-8'' expects. A label a b yields 차량목록_a%20b.xlsx, with the Hangul written
        // as percent-encoded UTF-8 bytes.
        String filename = URLEncoder.encode("차량목록_" + label + ".xlsx", StandardCharsets.UTF_8).replace("+", "%20");
        // Only the UTF-8 filename* parameter is sent here. The ZIP download also adds a plain
        // ASCII filename.
        return ResponseEntity.ok()
                .contentType(MediaType.parseMediaType("application/vnd.openxmlformats-officedocument.spreadsheetml.sheet"))
                .header(HttpHeaders.CONTENT_DISPOSITION, "attachment; filename*=UTF-8''" + filename)
                .body(bytes);
    }

    // 차량 정보 수정
    @Operation(summary = "차량 정보 수정",
            description = "매입/매출 권한이 없으면 돈 칸(매입가·3분할·총매출·부가비용·위탁료·선지급금 회수)은 무시하고 나머지만 저장한다. "
                    + "응답도 돈 칸을 비운다(moneyVisible=false).")
    @EditGuard({EditSection.ITEMS, EditSection.EXPORT, EditSection.LEDGER})
    @PatchMapping("/vehicles/{id}")
    public ResponseEntity<VehicleDetailDto> updateVehicle(
            @AuthenticationPrincipal UserPrincipal principal,
            @PathVariable Long id,
            @Valid @RequestBody VehicleUpdateRequest request) {
        // The admin flag and the money flag are passed separately, so the service can tell admin
        // status apart from ledger permission. The body returned is the detail the service
        // produces after saving, with the same money blanking rule as the single-vehicle GET.
        return ResponseEntity.ok(vehicleService.updateVehicle(principal.getCompanyId(), id, request, principal.isAdmin(), canViewMoney(principal)));
    }

    // 차량 엑셀 일괄 가져오기 — 기존 데이터 이관용
    @Operation(summary = "차량 엑셀 일괄 가져오기",
            description = "기존 데이터 이관용. commit=false 면 검증만 하고 저장하지 않는다(미리보기). "
                    + "헤더는 차량 목록 내보내기와 같은 한글 이름을 쓴다. "
                    + "단계는 받지 않고 말소일·면장일·수출일로 자동 결정된다.")
    @PostMapping(value = "/vehicles/import", consumes = MediaType.MULTIPART_FORM_DATA_VALUE)
    public ResponseEntity<VehicleImportService.ImportResult> importVehicles(
            @AuthenticationPrincipal UserPrincipal principal,
            @RequestPart("file") MultipartFile file,
            @RequestParam(name = "commit", defaultValue = "false") boolean commit) {
        // commit defaults to false, so a call without the parameter only validates. The same file
        // must be sent again with commit=true to save it. Both modes answer 200 with the
        // ImportResult.
        return ResponseEntity.ok(vehicleImportService.importExcel(principal.getCompanyId(), file, commit));
    }

    // 차량 담당자 이름 목록
    @Operation(summary = "차량 담당자 이름 목록",
            description = "차량 상세 담당자 드롭다운용. 이 회사에서 쓰인 이름(중복 제거).")
    @GetMapping("/vehicles/manager-names")
    public ResponseEntity<List<String>> getManagerNames(
            @AuthenticationPrincipal UserPrincipal principal) {
        // The list comes straight from the service for the caller's company; there is no paging or
        // filter.
        return ResponseEntity.ok(vehicleService.getManagerNames(principal.getCompanyId()));
    }

    // 말소증 유효기간 경고 대상 조회
    @Operation(summary = "말소증 유효기간 경고 대상 조회",
            description = "말소 후 9개월 이상 지났고 아직 필증 신청도 안 한 차량. "
                    + "목록 페이지와 무관하게 전체에서 조회한다. "
                    + "돈 칸·실제 환급액은 차량 목록과 같은 권한 규칙으로 비운다.")
    @GetMapping("/vehicles/malso-expiring")
    public ResponseEntity<List<VehicleDto>> getMalsoExpiring(
            @AuthenticationPrincipal UserPrincipal principal) {
        // Not paged: the whole matching set is returned as one list, with the same two visibility
        // flags that the vehicle list endpoint passes.
        return ResponseEntity.ok(vehicleService.getMalsoExpiring(principal.getCompanyId(), canViewMoney(principal), canViewTaxRefund(principal)));
    }

    // 영문 차량명 지금 번역
    @Operation(summary = "영문 차량명 지금 번역",
            description = "영문 차량명이 비어 있거나 한글이 섞였으면 제조사+차량명을 번역해 저장한다. "
                    + "영어로 된 값이 이미 있으면 그 값을 그대로 돌려준다(덮어쓰지 않음). "
                    + "번역하지 못하면 400(VHC006) — 한글 섞인 값은 그대로 남는다.")
    @PostMapping("/vehicles/{id}/name-en/translate")
    public ResponseEntity<VehicleNameEnResponse> translateNameEn(
            @AuthenticationPrincipal UserPrincipal principal,
            @PathVariable Long id) {
        // Answers 200 with the service's response; a failed translation reaches the client as an
        // exception from the service, not as a body built here.
        return ResponseEntity.ok(vehicleNameEnFillService.translate(principal.getCompanyId(), id));
    }

    // 영문 차량명 빈 차 id 목록
    @Operation(summary = "영문 차량명이 비었거나 한글이 섞인 차량 id 목록",
            description = "아이템 관리 '영문 차량명 채우기' 대상. 매입취소 차 포함(목록 '전체 상태'와 같은 범위).")
    @GetMapping("/vehicles/name-en/missing")
    public ResponseEntity<List<Long>> getNameEnMissingIds(
            @AuthenticationPrincipal UserPrincipal principal) {
        // Returns ids only, so a client must fetch details or call fill with these ids separately.
        return ResponseEntity.ok(vehicleNameEnFillService.findMissingIds(principal.getCompanyId()));
    }

    // 영문 차량명 비었거나 한글 섞인 차 한꺼번에 채우기
    @Operation(summary = "영문 차량명 비었거나 한글 섞인 차 한꺼번에 채우기",
            description = "ids 차량마다 '지금 번역'과 같은 규칙으로 채운다(최대 20대). "
                    + "한 대가 실패해도 나머지는 계속한다. 결과 ok=false 는 번역 실패거나 이 회사 차가 아님.")
    @PostMapping("/vehicles/name-en/fill")
    public ResponseEntity<List<VehicleNameEnFillResult>> fillNameEn(
            @AuthenticationPrincipal UserPrincipal principal,
            @Valid @RequestBody VehicleNameEnFillRequest request) {
        // Any limit on the number of ids is checked by @Valid on VehicleNameEnFillRequest, not in
        // this method. The service's result list is returned unchanged.
        return ResponseEntity.ok(vehicleNameEnFillService.fill(principal.getCompanyId(), request.getIds()));
    }

    // 차량 엑셀 가져오기 템플릿 다운로드
    @Operation(summary = "차량 엑셀 가져오기 템플릿 다운로드")
    @GetMapping("/vehicles/import/template")
    public ResponseEntity<byte[]> importTemplate() {
        // Takes no principal because the template has no company data. buildTemplate is called on
        // every request.
        byte[] xlsx = vehicleImportService.buildTemplate();
        // The file name is fixed ASCII, so the quoted filename form is used. The content type is
        // set as a raw header string rather than through contentType.
        return ResponseEntity.ok()
                .header(HttpHeaders.CONTENT_TYPE, "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet")
                .header(HttpHeaders.CONTENT_DISPOSITION, "attachment; filename=\"dalmelia-vehicle-import-template.xlsx\"")
                .body(xlsx);
    }

    // 차량등록증 OCR
    @Operation(summary = "차량등록증 OCR 파싱")
    @PostMapping(value = "/vehicles/ocr/registration", consumes = MediaType.MULTIPART_FORM_DATA_VALUE)
    public ResponseEntity<VehicleRegOcrResponse> parseVehicleRegistration(
            @AuthenticationPrincipal UserPrincipal principal,
            @RequestPart("file") MultipartFile file) {
        // Registration OCR goes through VehicleService with the company id, while the id-card and
        // scrap-receipt OCR handlers below pass the file alone.
        return ResponseEntity.ok(vehicleService.parseVehicleRegistration(principal.getCompanyId(), file));
    }

    // 신분증 OCR
    @Operation(summary = "신분증 OCR 파싱",
            description = "주민등록증 또는 운전면허증 이미지(JPG/PNG/WEBP)를 업로드하면 성명·주민번호·주소·발급일을 추출합니다.")
    @PostMapping(value = "/vehicles/ocr/id-card", consumes = MediaType.MULTIPART_FORM_DATA_VALUE)
    public ResponseEntity<IdCardOcrResponse> parseIdCard(
            @AuthenticationPrincipal UserPrincipal principal,
            @RequestPart("file") MultipartFile file) {
        // The principal is bound but not forwarded; the response is whatever the OCR service
        // extracts from the file.
        return ResponseEntity.ok(idCardOcrService.parseIdCard(file));
    }

    // 폐차인수증 OCR
    @Operation(summary = "폐차인수증 OCR 파싱",
            description = "폐차인수증명서 이미지/PDF에서 번호판·차명·모델연식·차종·원동기형식·소유자를 추출한다. "
                    + "(차대번호는 번호판 KOTSA 재조회로 보강)")
    @PostMapping(value = "/vehicles/ocr/scrap-receipt", consumes = MediaType.MULTIPART_FORM_DATA_VALUE)
    public ResponseEntity<ScrapReceiptOcrResponse> parseScrapReceipt(
            @AuthenticationPrincipal UserPrincipal principal,
            @RequestPart("file") MultipartFile file) {
        // Same pattern as the id-card OCR: only the file is sent, and the parsed fields come back
        // with 200.
        return ResponseEntity.ok(scrapReceiptOcrService.parse(file));
    }

    // 저당/압류 해제 처리
    @Operation(summary = "저당/압류 해제 처리",
            description = "목록 주의표시에서 확인한 저당/압류 건수를 0(해제됨)으로 기록합니다.")
    @EditGuard(EditSection.ITEMS)
    @PostMapping("/vehicles/{id}/release-lien")
    public ResponseEntity<VehicleDto> releaseLien(
            @AuthenticationPrincipal UserPrincipal principal,
            @PathVariable Long id,
            @RequestBody LienReleaseRequest request) {
        // LienReleaseRequest carries no @Valid, so no bean validation runs on it here. The updated
        // row comes back with both visibility flags applied, the same as a list row.
        return ResponseEntity.ok(vehicleService.releaseLien(principal.getCompanyId(), id, request, canViewMoney(principal), canViewTaxRefund(principal)));
    }

    // 저당/압류 원부 재조회
    @Operation(summary = "저당/압류 원부 재조회",
            description = "KOTSA 원부를 다시 조회해 저당/압류 건수를 최신값으로 갱신합니다. "
                    + "해제된 차량은 0건이 되어 주의표시가 사라집니다.")
    @PostMapping("/vehicles/{id}/refresh-lien")
    public ResponseEntity<VehicleDto> refreshLien(
            @AuthenticationPrincipal UserPrincipal principal,
            @PathVariable Long id) {
        // Takes no body and has no EditGuard, unlike release-lien. The service refreshes the
        // counts and returns the updated row with the same two flags.
        return ResponseEntity.ok(vehicleService.refreshLien(principal.getCompanyId(), id, canViewMoney(principal), canViewTaxRefund(principal)));
    }

    // 차량 소유자 신분증 업로드
    @Operation(summary = "차량 소유자 신분증 업로드",
            description = "차량 소유자의 신분증 이미지(JPG/PNG) 또는 PDF를 업로드해 S3에 저장합니다. "
                    + "말소 서류 번들 생성 시 자동 포함됩니다.")
    @PostMapping(value = "/vehicles/{id}/owner-id-card", consumes = MediaType.MULTIPART_FORM_DATA_VALUE)
    public ResponseEntity<Void> uploadOwnerIdCard(
            @AuthenticationPrincipal UserPrincipal principal,
            @PathVariable Long id,
            @RequestPart("file") MultipartFile file) {
        // Stores the file through the service and answers 200 with an empty body; no file
        // reference is returned.
        vehicleService.uploadOwnerIdCard(principal.getCompanyId(), id, file);
        // The empty 200 tells the client only that the upload call finished.
        return ResponseEntity.ok().build();
    }

    // 차량 소유자 신분증 다운로드
    @Operation(summary = "차량 소유자 신분증 다운로드",
            description = "업로드된 차주 신분증 원본을 다운로드한다.")
    @GetMapping("/vehicles/{id}/owner-id-card")
    public ResponseEntity<byte[]> downloadOwnerIdCard(
            @AuthenticationPrincipal UserPrincipal principal,
            @PathVariable Long id) {
        // The stored content type is not looked up here. The response is application/octet-stream,
        // and the name owner-id-card-{id} has no extension, so vehicle 42 downloads as
        // owner-id-card-42.
        byte[] bytes = vehicleService.downloadOwnerIdCard(principal.getCompanyId(), id);
        MediaType type = MediaType.APPLICATION_OCTET_STREAM;
        return ResponseEntity.ok().contentType(type)
                .header(HttpHeaders.CONTENT_DISPOSITION, "attachment; filename=\"owner-id-card-" + id + "\"")
                .body(bytes);
    }

    // 소유주 추가 신분증 목록
    @Operation(summary = "소유주 추가 신분증 목록",
            description = "대표(메인) 외에 추가로 올린 소유주 신분증 목록.")
    @GetMapping("/vehicles/{id}/owner-id-cards")
    public ResponseEntity<List<OwnerIdCardSubResponse>> listOwnerIdCardSubs(
            @AuthenticationPrincipal UserPrincipal principal,
            @PathVariable Long id) {
        // Lists only the extra cards; the main card is served by the separate owner-id-card
        // endpoint above.
        return ResponseEntity.ok(vehicleService.listOwnerIdCardSubs(principal.getCompanyId(), id));
    }

    // 소유주 추가 신분증 업로드
    @Operation(summary = "소유주 추가 신분증 업로드",
            description = "소유주가 2명 이상일 때 추가 신분증을 올린다(OCR 안 함). 서류 번들·관세사 전송에 함께 포함.")
    @PostMapping(value = "/vehicles/{id}/owner-id-cards", consumes = MediaType.MULTIPART_FORM_DATA_VALUE)
    public ResponseEntity<OwnerIdCardSubResponse> addOwnerIdCardSub(
            @AuthenticationPrincipal UserPrincipal principal,
            @PathVariable Long id,
            @RequestPart("file") MultipartFile file) {
        // Returns the created sub-card record, so the client learns its cardId for later download
        // or delete.
        return ResponseEntity.ok(vehicleService.addOwnerIdCardSub(principal.getCompanyId(), id, file));
    }

    // 소유주 추가 신분증 다운로드
    @Operation(summary = "소유주 추가 신분증 다운로드")
    @GetMapping("/vehicles/{id}/owner-id-cards/{cardId}")
    public ResponseEntity<byte[]> downloadOwnerIdCardSub(
            @AuthenticationPrincipal UserPrincipal principal,
            @PathVariable Long id,
            @PathVariable Long cardId) {
        // The vehicle id and card id both go to the service. The name joins them, so vehicle 42,
        // card 7 saves as owner-id-card-42-7, again without an extension.
        byte[] bytes = vehicleService.downloadOwnerIdCardSub(principal.getCompanyId(), id, cardId);
        return ResponseEntity.ok().contentType(MediaType.APPLICATION_OCTET_STREAM)
                .header(HttpHeaders.CONTENT_DISPOSITION, "attachment; filename=\"owner-id-card-" + id + "-" + cardId + "\"")
                .body(bytes);
    }

    // 소유주 추가 신분증 삭제
    @EditGuard(EditSection.ITEMS)
    @Operation(summary = "소유주 추가 신분증 삭제")
    @DeleteMapping("/vehicles/{id}/owner-id-cards/{cardId}")
    public ResponseEntity<Void> deleteOwnerIdCardSub(
            @AuthenticationPrincipal UserPrincipal principal,
            @PathVariable Long id,
            @PathVariable Long cardId) {
        // Both ids are passed. The handler answers 204 No Content once the service returns.
        vehicleService.deleteOwnerIdCardSub(principal.getCompanyId(), id, cardId);
        return ResponseEntity.noContent().build();
    }

    // 차량 첨부 파일 업로드
    @Operation(summary = "차량 첨부 파일 업로드",
            description = "fileType: tax-invoice | biz-reg | purchase-confirmation | scrap-doc | bl | etc | cert-doc | maemae-contract | nonbiz-confirmation. "
                    + "차주 유형에 따라 선택적으로 첨부. 세금환급 ZIP 생성 시 자동 포함된다. "
                    + "maemae-contract / nonbiz-confirmation 은 말소 서류 번들에서 자동생성본 대신 쓰인다.")
    @PostMapping(value = "/vehicles/{id}/files/{fileType}", consumes = MediaType.MULTIPART_FORM_DATA_VALUE)
    public ResponseEntity<Void> uploadVehicleAttachment(
            @AuthenticationPrincipal UserPrincipal principal,
            @PathVariable Long id,
            @PathVariable String fileType,
            @RequestPart("file") MultipartFile file) {
        // fileType is passed as the raw path string; this handler does not check it against the
        // listed values.
        vehicleService.uploadAttachment(principal.getCompanyId(), id, fileType, file);
        return ResponseEntity.ok().build();
    }

    // 차량 첨부 파일 여러 장 업로드 (단일 PDF로 합쳐 저장)
    @Operation(summary = "차량 첨부 파일 여러 장 업로드 (단일 PDF로 합쳐 저장)",
            description = "업로드와 같은 fileType 을 받는다. 여러 장을 한 번에 올리면 단일 PDF로 병합한다.")
    @PostMapping(value = "/vehicles/{id}/files/{fileType}/multi", consumes = MediaType.MULTIPART_FORM_DATA_VALUE)
    public ResponseEntity<Void> uploadVehicleAttachmentMulti(
            @AuthenticationPrincipal UserPrincipal principal,
            @PathVariable Long id,
            @PathVariable String fileType,
            @RequestPart("files") List<MultipartFile> files) {
        // The multipart part name here is files, not file. The whole list goes to the service in
        // one call, and the handler answers 200 with an empty body.
        vehicleService.uploadAttachmentMulti(principal.getCompanyId(), id, fileType, files);
        return ResponseEntity.ok().build();
    }

    // 차량 첨부 파일 다운로드
    @Operation(summary = "차량 첨부 파일 다운로드", description = "업로드와 같은 fileType 을 받는다.")
    @GetMapping("/vehicles/{id}/files/{fileType}")
    public ResponseEntity<byte[]> downloadVehicleAttachment(
            @AuthenticationPrincipal UserPrincipal principal,
            @PathVariable Long id,
            @PathVariable String fileType) {
        // Uses the same fileType path value as the upload, so a download resolves what the single
        // or multi upload stored under that type.
        byte[] bytes = vehicleService.downloadAttachment(principal.getCompanyId(), id, fileType);
        // The name is fileType-id: a bl file of vehicle 42 saves as bl-42, with octet-stream and
        // no extension.
        return ResponseEntity.ok().contentType(MediaType.APPLICATION_OCTET_STREAM)
                .header(HttpHeaders.CONTENT_DISPOSITION, "attachment; filename=\"" + fileType + "-" + id + "\"")
                .body(bytes);
    }

    // 직접 업로드한 말소 서류 삭제
    @EditGuard(EditSection.ITEMS)
    @Operation(summary = "직접 업로드한 말소 서류 삭제",
            description = "fileType: maemae-contract | nonbiz-confirmation. 삭제하면 자동생성본으로 되돌아간다.")
    @DeleteMapping("/vehicles/{id}/files/{fileType}")
    public ResponseEntity<Void> deleteMalsoUploadedDoc(
            @AuthenticationPrincipal UserPrincipal principal,
            @PathVariable Long id,
            @PathVariable String fileType) {
        // The same path as the download but with DELETE. It answers 204 once the service returns.
        vehicleService.deleteMalsoUploadedDoc(principal.getCompanyId(), id, fileType);
        return ResponseEntity.noContent().build();
    }

    // 차량 기타서류 목록
    @Operation(summary = "차량 기타서류 목록", description = "사용자가 이름 붙여 올린 기타서류 목록을 반환한다.")
    @GetMapping("/vehicles/{id}/attachments")
    public ResponseEntity<List<VehicleAttachmentResponse>> listVehicleAttachments(
            @AuthenticationPrincipal UserPrincipal principal,
            @PathVariable Long id) {
        // Returns the labelled attachments for the vehicle as a list; each entry's id is what the
        // single download and delete endpoints take.
        return ResponseEntity.ok(vehicleService.listVehicleAttachments(principal.getCompanyId(), id));
    }

    // 차량 기타서류 업로드 (이름 지정)
    @Operation(summary = "차량 기타서류 업로드 (이름 지정)",
            description = "label(서류 이름)과 file 을 함께 올린다. 이름 미입력 시 파일명으로 대체된다. "
                    + "docTypeId(설정 > 서류 항목)를 주면 그 항목 칸에 올리고 이름은 항목 이름으로 저장한다.")
    @PostMapping(value = "/vehicles/{id}/attachments",
            consumes = MediaType.MULTIPART_FORM_DATA_VALUE)
    public ResponseEntity<VehicleAttachmentResponse> addVehicleAttachment(
            @AuthenticationPrincipal UserPrincipal principal,
            @PathVariable Long id,
            @RequestParam(value = "label", required = false) String label,
            @RequestParam(value = "docTypeId", required = false) Long docTypeId,
            @RequestPart("file") MultipartFile file) {
        // label and docTypeId are optional form fields sent next to the file part. The principal's
        // email, not the user id, is passed to the service as the uploader.
        VehicleAttachmentResponse res = vehicleService.addVehicleAttachment(
                principal.getCompanyId(), id, label, docTypeId, file, principal.getEmail());
        // Returns the created attachment record with 200, giving the client its attachmentId.
        return ResponseEntity.ok(res);
    }

    // 차량 기타서류 다운로드
    @Operation(summary = "차량 기타서류 다운로드")
    @GetMapping("/vehicles/{id}/attachments/{attachmentId}")
    public ResponseEntity<byte[]> downloadVehicleAttachmentItem(
            @AuthenticationPrincipal UserPrincipal principal,
            @PathVariable Long id,
            @PathVariable Long attachmentId) {
        // The record is read first only for its stored content type; the bytes come from the
        // second call.
        VehicleAttachment att = vehicleService.getVehicleAttachment(principal.getCompanyId(), attachmentId);
        // A second lookup by company and attachment id fetches the file content itself.
        byte[] bytes = vehicleService.downloadVehicleAttachmentById(principal.getCompanyId(), attachmentId);
        // parseMediaType throws InvalidMediaTypeException if the stored value is not a valid media
        // type string. nosniff tells browsers to keep the declared type instead of guessing from
        // content, which matters here because that type comes from the stored upload.
        return ResponseEntity.ok()
                .contentType(MediaType.parseMediaType(att.getContentType()))
                .header(HttpHeaders.CONTENT_DISPOSITION, "attachment; filename=\"vehicle-attachment-" + attachmentId + "\"")
                .header("X-Content-Type-Options", "nosniff")
                .body(bytes);
    }

    // 차량 기타서류 삭제
    @EditGuard(EditSection.ITEMS)
    @Operation(summary = "차량 기타서류 삭제")
    @DeleteMapping("/vehicles/{id}/attachments/{attachmentId}")
    public ResponseEntity<Void> deleteVehicleAttachment(
            @AuthenticationPrincipal UserPrincipal principal,
            @PathVariable Long id,
            @PathVariable Long attachmentId) {
        // Answers 204 once the service returns.
        vehicleService.deleteVehicleAttachment(principal.getCompanyId(), attachmentId);
        return ResponseEntity.noContent().build();
    }

    // 부가비용 항목별 세금계산서 목록
    @Operation(summary = "부가비용 항목별 세금계산서 목록",
            description = "차량의 부가비용 항목마다 업로드된 세금계산서 목록을 반환한다.")
    @GetMapping("/vehicles/{id}/extra-cost-invoices")
    public ResponseEntity<List<ExtraCostInvoiceResponse>> listExtraCostInvoices(
            @AuthenticationPrincipal UserPrincipal principal,
            @PathVariable Long id) {
        // One list per vehicle; each entry stands for a single extra-cost item's invoice.
        return ResponseEntity.ok(vehicleService.listExtraCostInvoices(principal.getCompanyId(), id));
    }

    // 부가비용 항목별 세금계산서 업로드
    @Operation(summary = "부가비용 항목별 세금계산서 업로드",
            description = "itemName(부가비용 항목 이름)과 file 을 함께 올린다. 같은 항목에 기존 계산서가 있으면 교체된다.")
    @PostMapping(value = "/vehicles/{id}/extra-cost-invoices",
            consumes = MediaType.MULTIPART_FORM_DATA_VALUE)
    public ResponseEntity<ExtraCostInvoiceResponse> uploadExtraCostInvoice(
            @AuthenticationPrincipal UserPrincipal principal,
            @PathVariable Long id,
            @RequestParam String itemName,
            @RequestPart("file") MultipartFile file) {
        // itemName is a required query parameter, so a request without it fails with 400 before
        // the service runs. The saved invoice record is returned.
        return ResponseEntity.ok(vehicleService.uploadExtraCostInvoice(principal.getCompanyId(), id, itemName, file));
    }

    // 부가비용 항목별 세금계산서 다운로드
    @Operation(summary = "부가비용 항목별 세금계산서 다운로드")
    @GetMapping("/vehicles/{id}/extra-cost-invoices/download")
    public ResponseEntity<byte[]> downloadExtraCostInvoice(
            @AuthenticationPrincipal UserPrincipal principal,
            @PathVariable Long id,
            @RequestParam String itemName) {
        // The invoice is chosen by vehicle and item name.
        byte[] bytes = vehicleService.downloadExtraCostInvoice(principal.getCompanyId(), id, itemName);
        // The file name carries only the vehicle id, so invoices of different items on one vehicle
        // all download as extra-cost-invoice-{id}.
        return ResponseEntity.ok().contentType(MediaType.APPLICATION_OCTET_STREAM)
                .header(HttpHeaders.CONTENT_DISPOSITION, "attachment; filename=\"extra-cost-invoice-" + id + "\"")
                .body(bytes);
    }

    // 부가비용 항목별 세금계산서 삭제
    @EditGuard(EditSection.ITEMS)
    @Operation(summary = "부가비용 항목별 세금계산서 삭제")
    @DeleteMapping("/vehicles/{id}/extra-cost-invoices")
    public ResponseEntity<Void> deleteExtraCostInvoice(
            @AuthenticationPrincipal UserPrincipal principal,
            @PathVariable Long id,
            @RequestParam String itemName) {
        // Addressed by vehicle id plus itemName rather than an invoice id, so the item name has to
        // match the one used at upload.
        vehicleService.deleteExtraCostInvoice(principal.getCompanyId(), id, itemName);
        return ResponseEntity.noContent().build();
    }

    // 부가비용 항목별 세금계산서 발행일 설정
    @Operation(summary = "부가비용 항목별 세금계산서 발행일 설정",
            description = "해당 항목의 세금계산서 발행일을 설정/변경한다. issueDate 빈값이면 공란으로 비운다. 계산서가 없으면 404.")
    @EditGuard(EditSection.ITEMS)
    @PutMapping("/vehicles/{id}/extra-cost-invoices/issue-date")
    public ResponseEntity<Void> updateExtraCostInvoiceIssueDate(
            @AuthenticationPrincipal UserPrincipal principal,
            @PathVariable Long id,
            @RequestParam String itemName,
            @RequestBody IssueDateRequest request) {
        // IssueDateRequest has no @Valid; its issue date goes to the service as received, and the
        // call answers 204.
        vehicleService.updateExtraCostInvoiceIssueDate(principal.getCompanyId(), id, itemName, request.getIssueDate());
        return ResponseEntity.noContent().build();
    }

    // 차주유형별 세금계산서 발행일 설정
    @Operation(summary = "차주유형별 세금계산서 발행일 설정",
            description = "차량의 세금계산서(개인사업자(일반)/법인영리/영세율/폐차 슬롯) 발행일을 설정/변경한다. issueDate 빈값이면 공란으로 비운다.")
    @EditGuard(EditSection.ITEMS)
    @PutMapping("/vehicles/{id}/tax-invoice/issue-date")
    public ResponseEntity<Void> updateTaxInvoiceIssueDate(
            @AuthenticationPrincipal UserPrincipal principal,
            @PathVariable Long id,
            @RequestBody IssueDateRequest request) {
        // There is no itemName here: one issue date per vehicle, for its owner-type tax invoice,
        // set through the same IssueDateRequest body.
        vehicleService.updateTaxInvoiceIssueDate(principal.getCompanyId(), id, request.getIssueDate());
        return ResponseEntity.noContent().build();
    }

    // 차량등록증 업로드
    @Operation(summary = "차량등록증 업로드", description = "차량등록증 원본 파일을 S3에 저장한다.")
    @PostMapping(value = "/vehicles/{id}/registration", consumes = MediaType.MULTIPART_FORM_DATA_VALUE)
    public ResponseEntity<Void> uploadVehicleRegistration(
            @AuthenticationPrincipal UserPrincipal principal,
            @PathVariable Long id,
            @RequestPart("file") MultipartFile file) {
        // Stores the registration file and answers 200 with an empty body.
        vehicleService.uploadVehicleRegistration(principal.getCompanyId(), id, file);
        return ResponseEntity.ok().build();
    }

    // 차량등록증 다운로드
    @Operation(summary = "차량등록증 다운로드")
    @GetMapping("/vehicles/{id}/registration")
    public ResponseEntity<byte[]> downloadVehicleRegistration(
            @AuthenticationPrincipal UserPrincipal principal,
            @PathVariable Long id) {
        // Fetches the stored registration bytes for the vehicle.
        byte[] bytes = vehicleService.downloadVehicleRegistration(principal.getCompanyId(), id);
        // Octet-stream with the name vehicle-reg-{id} and no extension, like the other raw
        // downloads.
        return ResponseEntity.ok().contentType(MediaType.APPLICATION_OCTET_STREAM)
                .header(HttpHeaders.CONTENT_DISPOSITION, "attachment; filename=\"vehicle-reg-" + id + "\"")
                .body(bytes);
    }

    // 차량 업로드 서류 묶음 PDF
    @Operation(summary = "차량 업로드 서류 묶음 PDF",
            description = "types 파라미터에 reg/idCard/malso 조합으로 요청하면 업로드된 파일들을 한 PDF로 병합해 반환한다.")
    @GetMapping(value = "/vehicles/{id}/documents/bundle", produces = MediaType.APPLICATION_PDF_VALUE)
    public ResponseEntity<byte[]> downloadDocumentsBundle(
            @AuthenticationPrincipal UserPrincipal principal,
            @PathVariable Long id,
            @RequestParam(required = false) List<String> types,
            @RequestParam(name = "etcIds", required = false) List<Long> etcIds) {
        // types and etcIds are optional and reach the service as null when omitted. The produces
        // value ties this mapping to clients that accept application/pdf; other Accept headers get
        // 406 from Spring.
        byte[] pdf = vehicleService.bundleDocumentsAsPdf(principal.getCompanyId(), id, types, etcIds);
        // The merged PDF downloads as vehicle-docs-{id}.pdf.
        return ResponseEntity.ok().contentType(MediaType.APPLICATION_PDF)
                .header(HttpHeaders.CONTENT_DISPOSITION, "attachment; filename=\"vehicle-docs-" + id + ".pdf\"")
                .body(pdf);
    }

    // 차량 서류 백업 ZIP 비동기 생성 시작
    @Operation(summary = "차량 서류 백업 ZIP 비동기 생성 시작",
            description = "선택한 차량에 올린 서류(차주 신분증 제외)를 차량별 폴더로 묶어 ZIP 을 만든다. "
                    + "백그라운드 생성이라 jobId 로 상태를 폴링한 뒤 완료 시 download 엔드포인트로 수령.")
    @PostMapping("/vehicles/documents/zip/jobs")
    public ResponseEntity<VehicleDocZipJobStartResponse> startVehicleDocZipJob(
            @AuthenticationPrincipal UserPrincipal principal,
            @Valid @RequestBody VehicleDocZipJobRequest request) {
        // The month string is reduced to a display label by periodLabel before the job starts. The
        // job keeps that label, and the download later reads it back through getPeriodLabel for
        // the file name.
        String jobId = vehicleDocZipJobService.startJob(
                principal.getCompanyId(), request.getVehicleIds(), periodLabel(request.getMonth()));
        // 202 Accepted, because the ZIP is still being built. The body holds only the job id,
        // which the status and download calls need.
        return ResponseEntity.accepted().body(new VehicleDocZipJobStartResponse(jobId));
    }

    // 차량 서류 백업 ZIP 작업 상태 조회
    @Operation(summary = "차량 서류 백업 ZIP 작업 상태 조회",
            description = "status=DONE 이면 /download 로 수령 가능. FAILED 이면 error 메시지 확인.")
    @GetMapping("/vehicles/documents/zip/jobs/{jobId}")
    public ResponseEntity<VehicleDocZipJobStatusResponse> getVehicleDocZipJobStatus(
            @AuthenticationPrincipal UserPrincipal principal,
            @PathVariable String jobId) {
        // The lookup uses the job id together with the caller's company id, so one company's id is
        // resolved only within that company.
        VehicleDocZipJob job = vehicleDocZipJobService.getJob(jobId, principal.getCompanyId());
        // VehicleDocZipJobStatusResponse.from turns the job into the polled status body.
        return ResponseEntity.ok(VehicleDocZipJobStatusResponse.from(job));
    }

    // 차량 서류 백업 ZIP 다운로드 (비동기 완료 후)
    @Operation(summary = "차량 서류 백업 ZIP 다운로드 (비동기 완료 후)",
            description = "status=DONE 인 작업의 ZIP 파일을 스트리밍 반환한다. DONE 이 아니면 409 반환.")
    @GetMapping(value = "/vehicles/documents/zip/jobs/{jobId}/download",
            produces = "application/zip")
    public ResponseEntity<StreamingResponseBody> downloadVehicleDocZip(
            @AuthenticationPrincipal UserPrincipal principal,
            @PathVariable String jobId) throws IOException {

        // Declared outside the try so that both values stay usable after the catch block, which
        // can return early.
        VehicleDocZipJob job;
        Path zipPath;
        try {
            // The job is read first, for its period label; the file path is taken afterwards.
            job = vehicleDocZipJobService.getJob(jobId, principal.getCompanyId());
            // Only IllegalStateException from either call becomes 409 with an empty body; any
            // other exception propagates unchanged.
            zipPath = vehicleDocZipJobService.getAndRemoveDoneFilePath(jobId, principal.getCompanyId());
        } catch (IllegalStateException e) {
            return ResponseEntity.status(HttpStatus.CONFLICT).build();
        }

        // The label is the one periodLabel produced when the job started.
        String label = job.getPeriodLabel();
        // Uses the same + to %20 replacement as the Excel names, for the filename* value.
        String encoded = URLEncoder.encode("차량서류백업_" + label + ".zip", StandardCharsets.UTF_8).replace("+", "%20");
        // Read before streaming so Content-Length can be set. If the file is gone, Files.size
        // throws and the IOException leaves the method before any body is written.
        long fileSize = Files.size(zipPath);

        // 스트리밍이 끝나면 임시 ZIP 파일을 지운다
        StreamingResponseBody body = outputStream -> {
            // The lambda runs after this method has returned, when Spring writes the response, so
            // zipPath is captured now and used then.
            try {
                // Copies the file straight into the response stream rather than loading it into
                // memory first.
                Files.copy(zipPath, outputStream);
            } finally {
                // finally deletes the file even when the copy fails, for example on a client
                // disconnect. A failed delete is swallowed so it cannot replace the copy's own
                // exception.
                try { Files.deleteIfExists(zipPath); } catch (Exception ignored) {}
            }
        };

        // Headers are built separately because both file-name forms and the length are set on one
        // object.
        HttpHeaders headers = new HttpHeaders();
        // Sends the ASCII fallback vehicle-docs.zip together with the UTF-8 filename*, so clients
        // that read filename* get the Korean name with the period label.
        headers.set(HttpHeaders.CONTENT_DISPOSITION,
                "attachment; filename=\"vehicle-docs.zip\"; filename*=UTF-8''" + encoded);
        // Matches the produces value declared on the mapping.
        headers.setContentType(MediaType.parseMediaType("application/zip"));
        // The length is the size read before streaming; the copy writes that same file.
        headers.setContentLength(fileSize);
        return ResponseEntity.ok().headers(headers).body(body);
    }

    // 차량 단건 조회
    @Operation(summary = "차량 단건 조회",
            description = "매입/매출 권한이 없으면 돈 칸을 비워 보낸다(moneyVisible=false, 부가비용은 빈 목록).")
    @GetMapping("/vehicles/{id}")
    public ResponseEntity<VehicleDetailDto> getVehicle(
            @AuthenticationPrincipal UserPrincipal principal,
            @PathVariable Long id) {
        // Only the money flag is passed; the detail view takes no tax-refund flag here.
        return ResponseEntity.ok(vehicleService.getVehicle(principal.getCompanyId(), id, canViewMoney(principal)));
    }

    // 파츠 단건 조회
    @Operation(summary = "파츠 단건 조회",
            description = "매입/매출 권한이 없으면 돈 칸을 비워 보낸다(moneyVisible=false, 부가비용은 빈 목록).")
    @GetMapping("/parts/{id}")
    public ResponseEntity<PartsDetailDto> getPartsDetail(
            @AuthenticationPrincipal UserPrincipal principal,
            @PathVariable Long id) {
        // Same pattern as the vehicle detail, through getPartsDetail.
        return ResponseEntity.ok(vehicleService.getPartsDetail(principal.getCompanyId(), id, canViewMoney(principal)));
    }

    // 파츠 정보 수정
    @Operation(summary = "파츠 정보 수정",
            description = "매입/매출 권한이 없으면 돈 칸(매입가·3분할·부가비용)은 무시하고 나머지만 저장한다. 응답도 돈 칸을 비운다.")
    @EditGuard({EditSection.ITEMS, EditSection.LEDGER})
    @PatchMapping("/parts/{id}")
    public ResponseEntity<PartsDetailDto> updateParts(
            @AuthenticationPrincipal UserPrincipal principal,
            @PathVariable Long id,
            @Valid @RequestBody PartsUpdateRequest request) {
        // No admin flag is passed, unlike updateVehicle; only the money flag decides which fields
        // are kept and shown.
        return ResponseEntity.ok(vehicleService.updateParts(principal.getCompanyId(), id, request, canViewMoney(principal)));
    }

    // 파츠 목록 조회
    @Operation(summary = "파츠 목록 조회",
            description = "saleStatus: sold | receivable | paid | stock | unpaid (차량과 같은 판정, 파츠는 원화 전용). "
                    + "매입/매출 권한이 없으면 행마다 돈 칸을 비우고 moneyVisible=false, "
                    + "세금환급 권한이 없으면 실제 환급액을 비우고 taxRefundVisible=false(차량 목록과 같은 규칙).")
    @GetMapping("/parts")
    public ResponseEntity<Page<PartsItemDto>> getParts(
            @AuthenticationPrincipal UserPrincipal principal,
            @PositiveOrZero @RequestParam(defaultValue = "0") int page,
            @Positive @RequestParam(defaultValue = "20") int size,
            @RequestParam(required = false) String search,
            @RequestParam(required = false) Long shipperId,
            @Parameter(description = "화주 여러 곳(쉼표 구분 id). shipperId 와 함께 오면 합친다. 둘 다 비면 전체 화주")
            @RequestParam(required = false) List<Long> shipperIds,
            @RequestParam(required = false) String month,
            @RequestParam(required = false) String saleStatus,
            @RequestParam(required = false, defaultValue = "false") boolean byPurchase,
            @RequestParam(required = false, defaultValue = "false") boolean sortAsc) {
        // Same paging rules and shipper merge as the vehicle list, but with no status, owner type
        // or manager name filters. Both visibility flags are passed.
        return ResponseEntity.ok(vehicleService.getParts(principal.getCompanyId(), page, size, search, ShipperIds.merge(shipperId, shipperIds), month, saleStatus, byPurchase, sortAsc, canViewMoney(principal), canViewTaxRefund(principal)));
    }

    // 파츠 목록 엑셀 다운로드
    @Operation(summary = "파츠 목록 엑셀 다운로드",
            description = "기본 컬럼(화주·품목유형·설명·수량·HS코드·매입일) + columns(쉼표구분 키)로 선택한 추가 컬럼 포함. "
                    + "columns: taxType | weightKg | supplier | purchaseAmount | buyer | saleAmountKrw | saleUnpaid | saleRemainderDueDate | certDate | exportedAt | remark "
                    + "(모르는 키는 무시). 목록 조회(GET /parts)와 동일한 필터·정렬 적용, 최대 5000행. "
                    + "saleStatus: sold | receivable | paid | stock | unpaid (목록 조회와 같은 판정). "
                    + "매입/매출 권한이 없으면 돈 컬럼(purchaseAmount·saleAmountKrw·saleUnpaid)은 요청해도 빠진다.")
    @GetMapping("/parts/excel")
    public ResponseEntity<byte[]> downloadPartsExcel(
            @AuthenticationPrincipal UserPrincipal principal,
            @RequestParam(required = false) String search,
            @RequestParam(required = false) Long shipperId,
            @Parameter(description = "화주 여러 곳(쉼표 구분 id). shipperId 와 함께 오면 합친다. 둘 다 비면 전체 화주")
            @RequestParam(required = false) List<Long> shipperIds,
            @RequestParam(required = false) String month,
            @RequestParam(required = false) String saleStatus,
            @Parameter(description = "월 필터·정렬 기준 — false(기본)=등록일, true=매입일(없으면 등록일)")
            @RequestParam(required = false, defaultValue = "false") boolean byPurchase,
            @RequestParam(required = false, defaultValue = "false") boolean sortAsc,
            @RequestParam(required = false) String columns,
            @Parameter(description = "true 면 columns 를 보낸 순서대로 추가 컬럼을 붙인다. "
                    + "false(기본)면 정해진 컬럼 순서 — 순서를 못 바꾸는 이전 화면 호환")
            @RequestParam(required = false, defaultValue = "false") boolean ordered
    ) throws IOException {
        // Mirrors the vehicle export: there is no paging and only the money flag is passed.
        // columns and ordered go through to the builder as received.
        byte[] bytes = partsItemExcelService.build(principal.getCompanyId(), search, ShipperIds.merge(shipperId, shipperIds), month, columns, ordered, saleStatus, byPurchase, sortAsc, canViewMoney(principal));
        // Blank or missing month gives 전체, the same as the vehicle export.
        String label = (month != null && !month.isBlank()) ? month : "전체";
        // Form-encoded spaces become %20 for the filename* form.
        String filename = URLEncoder.encode("파츠목록_" + label + ".xlsx", StandardCharsets.UTF_8).replace("+", "%20");
        // Same spreadsheet media type and UTF-8-only filename* header as the vehicle export.
        return ResponseEntity.ok()
                .contentType(MediaType.parseMediaType("application/vnd.openxmlformats-officedocument.spreadsheetml.sheet"))
                .header(HttpHeaders.CONTENT_DISPOSITION, "attachment; filename*=UTF-8''" + filename)
                .body(bytes);
    }

    // 차량 삭제
    @Operation(summary = "차량 삭제")
    @EditGuard({EditSection.ITEMS, EditSection.LEDGER})
    @DeleteMapping("/vehicles/{id}")
    public ResponseEntity<Void> deleteVehicle(
            @AuthenticationPrincipal UserPrincipal principal,
            @PathVariable Long id) {
        // Delegates to ItemDeleteService rather than VehicleService, and answers 204.
        itemDeleteService.deleteVehicle(principal.getCompanyId(), id);
        return ResponseEntity.noContent().build();
    }

    // 차량 여러 대 삭제
    @Operation(summary = "차량 여러 대 삭제",
            description = "아이템 관리 '선택 삭제'. 차마다 한 건 삭제와 같은 정리"
                    + "(신고 신청·첨부·서류·알림·그 차만 쓰던 파일)를 하며 따로 저장된다. "
                    + "되는 차만 지우고 안 되는 차는 failed 에 이유와 함께 돌려준다(전부 취소하지 않음). "
                    + "남의 회사·없는 id 는 failed('찾을 수 없어요'). 최대 200대.")
    @EditGuard({EditSection.ITEMS, EditSection.LEDGER})
    @PostMapping("/vehicles/bulk-delete")
    public ResponseEntity<ItemBulkDeleteResponse> bulkDeleteVehicles(
            @AuthenticationPrincipal UserPrincipal principal,
            @Valid @RequestBody ItemBulkDeleteRequest request) {
        // Answers 200 with the service's result body even when some ids fail, since the outcome is
        // reported per vehicle inside that body.
        return ResponseEntity.ok(itemBulkDeleteService.deleteVehicles(principal.getCompanyId(), request.getIds()));
    }

    // 차량 여러 대 삭제 전 확인
    @Operation(summary = "차량 여러 대 삭제 전 확인",
            description = "고른 차 중 관세사에 신고 신청을 보낸 차(신청 기록이 있는 차)를 돌려준다. "
                    + "매입 취소 hasCert 와 같은 판정. ids 는 쉼표 구분, 최대 200대.")
    @GetMapping("/vehicles/delete-check")
    public ResponseEntity<VehicleDeleteCheckResponse> checkVehicleDelete(
            @AuthenticationPrincipal UserPrincipal principal,
            @RequestParam
            @NotEmpty(message = "확인할 차량을 골라 주세요.")
            @Size(max = 200, message = "한 번에 200대까지 확인할 수 있어요.")
            List<Long> ids) {
        // Reached only when ids passes @NotEmpty and @Size(max = 200): 0 ids or 201 ids are
        // rejected with the given messages before the service is called. ids binds from one
        // comma-separated value or from repeated parameters.
        return ResponseEntity.ok(itemBulkDeleteService.checkVehicles(principal.getCompanyId(), ids));
    }

    // 매입 취소
    @Operation(summary = "매입 취소",
            description = "차량을 취소(CANCELED) 상태로 전환. 매입 기록은 유지(지출/원장에 남아 환불과 상계). "
                    + "환불 정보가 있으면 그 은행에 경비 입금(+)을 자동 생성. "
                    + "응답 hasCert=true 면 관세사에 전송된 신고건 존재(별도 통보 필요).")
    @EditGuard({EditSection.ITEMS, EditSection.LEDGER, EditSection.EXPENSE})
    @PostMapping("/vehicles/{id}/cancel")
    public ResponseEntity<java.util.Map<String, Boolean>> cancelVehicle(
            @AuthenticationPrincipal UserPrincipal principal,
            @PathVariable Long id,
            @RequestBody VehicleCancelRequest request) {
        // The refund amount, date, bank and reason are unpacked and passed one by one.
        // VehicleCancelRequest carries no @Valid, so no bean validation runs on it here.
        boolean hasCert = vehicleService.cancelVehiclePurchase(principal.getCompanyId(), id,
                request.getRefundAmount(), request.getRefundDate(), request.getRefundBank(), request.getReason());
        // Map.of builds an immutable one-entry map, which is serialized as an object with a single
        // hasCert boolean.
        return ResponseEntity.ok(java.util.Map.of("hasCert", hasCert));
    }

    // 매입 취소 해제
    @Operation(summary = "매입 취소 해제",
            description = "취소된 차량을 날짜 기준 원래 단계로 복원. 자동 생성한 환불 경비는 유지.")
    @EditGuard({EditSection.ITEMS, EditSection.LEDGER, EditSection.EXPENSE})
    @PostMapping("/vehicles/{id}/uncancel")
    public ResponseEntity<Void> uncancelVehicle(
            @AuthenticationPrincipal UserPrincipal principal,
            @PathVariable Long id) {
        // Takes no body; it answers 204 once the service restores the vehicle.
        vehicleService.uncancelVehiclePurchase(principal.getCompanyId(), id);
        return ResponseEntity.noContent().build();
    }

    // 파츠 삭제
    @Operation(summary = "파츠 삭제")
    @EditGuard({EditSection.ITEMS, EditSection.LEDGER})
    @DeleteMapping("/parts/{id}")
    public ResponseEntity<Void> deleteParts(
            @AuthenticationPrincipal UserPrincipal principal,
            @PathVariable Long id) {
        // Same shape as the vehicle delete, through deleteParts.
        itemDeleteService.deleteParts(principal.getCompanyId(), id);
        return ResponseEntity.noContent().build();
    }

    // 파츠 여러 개 삭제
    @Operation(summary = "파츠 여러 개 삭제",
            description = "아이템 관리 '선택 삭제'. 규칙은 차량 여러 대 삭제와 같다"
                    + "(되는 것만 지움, 실패는 이유와 함께). 최대 200개.")
    @EditGuard({EditSection.ITEMS, EditSection.LEDGER})
    @PostMapping("/parts/bulk-delete")
    public ResponseEntity<ItemBulkDeleteResponse> bulkDeleteParts(
            @AuthenticationPrincipal UserPrincipal principal,
            @Valid @RequestBody ItemBulkDeleteRequest request) {
        // Same response pattern as the vehicle bulk delete: 200 with the per-item result body.
        return ResponseEntity.ok(itemBulkDeleteService.deleteParts(principal.getCompanyId(), request.getIds()));
    }

    // 영문 차량등록증 PDF 생성
    @Operation(summary = "영문 차량등록증 PDF 생성",
            description = "차량 데이터를 영문 Vehicle Registration Certificate 양식으로 출력한다. "
                    + "차주명·주소는 LLM 번역, 차종·연료·용도는 고정 매핑 테이블 우선.")
    @GetMapping(value = "/vehicles/{id}/registration-en", produces = MediaType.APPLICATION_PDF_VALUE)
    public ResponseEntity<byte[]> downloadRegistrationEn(
            @AuthenticationPrincipal UserPrincipal principal,
            @PathVariable Long id) {
        // The service returns both the PDF bytes and the plate number; the plate is used only to
        // build the file name.
        VehicleService.RegistrationEnResult result =
                vehicleService.generateRegistrationEnPdf(principal.getCompanyId(), id);
        // Any character other than ASCII letters, digits, Hangul syllables in the 가-힣 range and
        // hyphen becomes _. A plate 12가 3456 gives vehicle-registration-12가_3456.pdf.
        String filename = "vehicle-registration-"
                + result.plateNo().replaceAll("[^a-zA-Z0-9가-힣\\-]", "_")
                + ".pdf";
        // inline, rather than attachment, lets a browser show the PDF instead of saving it.
        return ResponseEntity.ok()
                .contentType(MediaType.APPLICATION_PDF)
                .header(HttpHeaders.CONTENT_DISPOSITION,
                        "inline; filename=\"" + filename + "\"")
                .body(result.pdf());
    }

    /** 다중 월 선택 시 첫 월~마지막 월 레이블, 단일 월이면 해당 월, 미지정이면 "전체". */
    private static String periodLabel(String month) {
        // Null or blank gives 전체, the same fallback the Excel file names use.
        if (month == null || month.isBlank()) return "전체";
        // Trims the ends, then splits on commas with any surrounding whitespace, so " B , A "
        // becomes [B, A].
        String[] months = month.trim().split("\\s*,\\s*");
        // Plain String order, with no date parsing: labels come out in time order only when every
        // month value has the same width and field order.
        java.util.Arrays.sort(months);
        // Takes the smallest and largest values after sorting.
        String first = months[0].trim();
        String last = months[months.length - 1].trim();
        // A,C,B sorts to A,B,C and gives A~C. A single month, or a list where every entry is the
        // same, returns that value alone.
        return first.equals(last) ? first : first + "~" + last;
    }
}
