/*
 * Exposes the shipper REST API under /api/v1/shippers: creating, listing, reading, updating and
 * deactivating shippers, assigning a customs broker, handling document files, exporting a
 * consignment settlement workbook and OCR parsing of a business registration image. Each endpoint
 * takes the company id from the authenticated principal and passes it to the service, so every
 * lookup is scoped to the caller's company. For endpoints that return shipper data, canViewMoney
 * is computed per request and handed down so the service can blank fee and bank fields. The
 * update, broker assignment, delete, file delete, issued-date and rotate endpoints carry EditGuard
 * for the SHIPPER section, while create and the two upload endpoints do not.
 */
package dalmelia.cexport.api.shipper;

import dalmelia.cexport.api.shipper.dto.request.ShipperCreateRequest;
import dalmelia.cexport.api.shipper.dto.request.ShipperCustomsBrokerRequest;
import dalmelia.cexport.api.shipper.dto.request.ShipperUpdateRequest;
import dalmelia.cexport.api.shipper.dto.response.BizRegOcrResponse;
import dalmelia.cexport.api.shipper.dto.response.ShipperDetailDto;
import dalmelia.cexport.api.shipper.dto.response.ShipperDto;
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
import java.time.LocalDate;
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
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RequestPart;
import org.springframework.web.bind.annotation.RestController;
import org.springframework.web.multipart.MultipartFile;

/**
 * Validated turns on method-level checks, so the Positive and PositiveOrZero limits on the list
 * query parameters are enforced before getShippers runs, and out-of-range values never reach the
 * service.
 */
@Tag(name = "화주", description = "화주 등록·조회 및 사업자등록증 OCR")
@Validated
@RestController
@RequestMapping("/api/v1/shippers")
@RequiredArgsConstructor
public class ShipperController {

	/**
	 * Handles every endpoint except the settlement spreadsheet download.
	 */
	private final ShipperService shipperService;
	/**
	 * Used only by downloadConsignmentSettlement, which builds the workbook bytes and a suggested
	 * file name.
	 */
	private final ConsignmentSettlementExcelService consignmentSettlementExcelService;

	/** ADMIN 이거나 장부 열람 권한이 있으면 위탁료 금액을 노출한다. */
	private static boolean canViewMoney(UserPrincipal p) {
		// The result is passed as a flag into each read, update and file call. The settlement
		// download repeats the same admin-or-ledger test inline, so a change to who may see money
		// must be made in both places.
		return p.isAdmin() || p.isCanViewLedger();
	}

	@Operation(summary = "화주 등록")
	@PostMapping(consumes = "application/json")
	public ResponseEntity<Long> createShipper(
			@AuthenticationPrincipal UserPrincipal principal,
			@Valid @RequestBody ShipperCreateRequest request) {
		// The JSON variant attaches no files. The response is 201 Created with the new shipper id
		// as the body.
		Long id = shipperService.createShipper(principal.getCompanyId(), request);
		return ResponseEntity.status(HttpStatus.CREATED).body(id);
	}

	/**
	 * Shares the POST path with createShipper; Spring picks this handler when the Content-Type is
	 * multipart/form-data. Every file part is optional, so any absent part arrives here as null.
	 */
	@Operation(summary = "화주 등록 - 이미지 포함")
	@PostMapping(consumes = "multipart/form-data")
	public ResponseEntity<Long> createShipperWithImages(
			@AuthenticationPrincipal UserPrincipal principal,
			@Valid @RequestPart("request") ShipperCreateRequest request,
			@RequestPart(value = "signatureFile", required = false) MultipartFile signatureFile,
			@RequestPart(value = "stampFile", required = false) MultipartFile stampFile,
			@RequestPart(value = "representativeIdFile", required = false) MultipartFile representativeIdFile,
			@RequestPart(value = "bizRegFile", required = false) MultipartFile bizRegFile,
			@RequestPart(value = "bizIdCombinedFile", required = false) MultipartFile bizIdCombinedFile) {
		// Uses the service overload that accepts the five optional files alongside the request.
		Long id = shipperService.createShipper(principal.getCompanyId(), request,
				signatureFile, stampFile, representativeIdFile, bizRegFile, bizIdCombinedFile);
		return ResponseEntity.status(HttpStatus.CREATED).body(id);
	}

	@Operation(summary = "화주 목록 조회",
			description = "매입/매출 권한이 없으면 위탁료를 비워 보낸다(moneyVisible=false).")
	@GetMapping
	public ResponseEntity<Page<ShipperDto>> getShippers(
			@AuthenticationPrincipal UserPrincipal principal,
			@PositiveOrZero @RequestParam(defaultValue = "0") int page,
			@Positive @RequestParam(defaultValue = "20") int size,
			@RequestParam(required = false) String search,
			@RequestParam(required = false) String type) {
		// page is zero-based and defaults to 0, and size defaults to 20. search and type are null
		// when omitted and are passed through unchanged.
		return ResponseEntity.ok(shipperService.getShippers(principal.getCompanyId(), page, size, search, type,
				canViewMoney(principal)));
	}

	@Operation(summary = "화주 단건 조회",
			description = "매입/매출 권한이 없으면 위탁료·은행을 비워 보낸다(moneyVisible=false).")
	@GetMapping("/{id}")
	public ResponseEntity<ShipperDetailDto> getShipper(
			@AuthenticationPrincipal UserPrincipal principal,
			@PathVariable Long id) {
		return ResponseEntity.ok(shipperService.getShipperDetail(principal.getCompanyId(), id,
				canViewMoney(principal)));
	}

	@Operation(
			summary = "화주 수정",
			description = "매입/매출 권한이 없으면 위탁 설정 칸(위탁료·은행·빈칸 차량 적용)은 무시하고 나머지만 저장한다. "
					+ "응답도 위탁료·은행을 비운다(moneyVisible=false).")
	@EditGuard(EditSection.SHIPPER)
	@PatchMapping("/{id}")
	public ResponseEntity<ShipperDetailDto> updateShipper(
			@AuthenticationPrincipal UserPrincipal principal,
			@PathVariable Long id,
			@Valid @RequestBody ShipperUpdateRequest request) {
		// The money flag controls both which fields the service writes and which fields come back
		// in the returned detail.
		return ResponseEntity.ok(shipperService.updateShipper(principal.getCompanyId(), id, request,
				canViewMoney(principal)));
	}

	@Operation(
			summary = "화주 담당 관세사 배정",
			description = "서류대행 화주별 1:1 — ACTIVE 연동 관세사 key. 빈 값이면 배정 해제")
	@EditGuard(EditSection.SHIPPER)
	@PatchMapping("/{id}/customs-broker")
	public ResponseEntity<ShipperDetailDto> assignCustomsBroker(
			@AuthenticationPrincipal UserPrincipal principal,
			@PathVariable Long id,
			@Valid @RequestBody ShipperCustomsBrokerRequest request) {
		// Only the broker key value is taken from the request body. The response is the refreshed
		// shipper detail, with money fields governed by the same flag.
		return ResponseEntity.ok(shipperService.assignCustomsBroker(principal.getCompanyId(), id,
				request.getBrokerKeyValue(), canViewMoney(principal)));
	}

	@Operation(
			summary = "화주별 위탁료 정산 엑셀",
			description = "그 화주의 차량 목록 + 위탁료 + 합계. month: 2026-08,2026-09 처럼 여러 달(CSV), 비우면 전체 기간. "
					+ "기간 기준 = 매입일(없으면 등록일). 매입취소 차량 제외. 위탁료 미입력 차량은 빈칸·합계 제외. "
					+ "파일명은 프론트가 정한다(클라우드 CORS 가 Content-Disposition 을 노출하지 않음).")
	@GetMapping("/{id}/consignment-settlement.xlsx")
	public ResponseEntity<byte[]> downloadConsignmentSettlement(
			@AuthenticationPrincipal UserPrincipal principal,
			@PathVariable Long id,
			@RequestParam(required = false) String month) {
		// Permission is checked before any query or workbook building. A caller who is neither
		// admin nor ledger viewer gets a FORBIDDEN BusinessException instead of a file with
		// blanked fees.
		if (!principal.isAdmin() && !principal.isCanViewLedger()) {
			throw new BusinessException(ErrorCode.FORBIDDEN, "위탁료 정산은 매입/매출 권한이 있어야 받을 수 있습니다. 관리자에게 문의해주세요.");
		}
		// month is passed on as the raw comma-separated string, or null when absent, and the
		// service interprets it.
		ConsignmentSettlementExcelService.SettlementExcel excel =
				consignmentSettlementExcelService.build(principal.getCompanyId(), id, month);
		// URLEncoder uses form encoding, which turns spaces into plus signs, but the filename*
		// header parameter needs percent-encoding. For example, "a b.xlsx" becomes "a+b.xlsx" and
		// then "a%20b.xlsx". A literal plus in the name is already encoded as %2B, so the replace
		// does not touch it.
		String encoded = URLEncoder.encode(excel.filename(), StandardCharsets.UTF_8).replace("+", "%20");
		// The body is the workbook bytes, sent with the xlsx media type as an attachment.
		return ResponseEntity.ok()
				.contentType(MediaType.parseMediaType("application/vnd.openxmlformats-officedocument.spreadsheetml.sheet"))
				.header(HttpHeaders.CONTENT_DISPOSITION, "attachment; filename*=UTF-8''" + encoded)
				.body(excel.bytes());
	}

	@Operation(summary = "화주 삭제 (비활성화)")
	@EditGuard(EditSection.SHIPPER)
	@DeleteMapping("/{id}")
	public ResponseEntity<Void> deleteShipper(
			@AuthenticationPrincipal UserPrincipal principal,
			@PathVariable Long id) {
		// Returns 204 with no body once the service has deactivated the shipper.
		shipperService.deleteShipper(principal.getCompanyId(), id);
		return ResponseEntity.noContent().build();
	}

	@Operation(summary = "화주 이름 목록 조회", description = "드롭다운 선택용 이름만 반환")
	@GetMapping("/names")
	public ResponseEntity<List<String>> getShipperNames(
			@AuthenticationPrincipal UserPrincipal principal) {
		// Returns only name strings, with no ids or money fields, which is why no money flag is
		// passed.
		return ResponseEntity.ok(shipperService.getShipperNames(principal.getCompanyId()));
	}

	@Operation(summary = "화주 파일 다운로드/보기",
			description = "fileType: signature | stamp | idCard | bizReg. 파일을 inline으로 스트리밍합니다.")
	@GetMapping("/{id}/files/{fileType}")
	public ResponseEntity<byte[]> viewShipperFile(
			@AuthenticationPrincipal UserPrincipal principal,
			@PathVariable Long id,
			@PathVariable String fileType) {
		// The service builds the whole ResponseEntity, including headers and content type, and the
		// controller returns it as is.
		return shipperService.streamShipperFile(principal.getCompanyId(), id, fileType);
	}

	@Operation(summary = "화주 파일 단건 업로드",
			description = "fileType: signature(사인방) | stamp(도장) | malsoStamp(말소신청서용 명판) | idCard(대표자신분증/등기부등본) | bizReg(사업자등록증). "
					+ "idCard 슬롯은 화주 type=corp일 땐 등기사항전부증명서, sole일 땐 대표자 신분증으로 사용된다. "
					+ "issuedAt(yyyy-MM-dd)은 bizReg/idCard에 한해 발급일을 함께 저장한다.")
	@PatchMapping(value = "/{id}/files/{fileType}", consumes = "multipart/form-data")
	public ResponseEntity<ShipperDetailDto> uploadShipperFile(
			@AuthenticationPrincipal UserPrincipal principal,
			@PathVariable Long id,
			@PathVariable String fileType,
			@RequestPart("file") MultipartFile file,
			@RequestParam(value = "issuedAt", required = false) String issuedAt) {
		// An absent or blank issuedAt becomes null, meaning no date is supplied. A non-blank value
		// must be ISO yyyy-MM-dd (for example 2024-03-05); otherwise LocalDate.parse throws
		// DateTimeParseException before the upload reaches the service.
		LocalDate issued = (issuedAt == null || issuedAt.isBlank()) ? null : LocalDate.parse(issuedAt);
		return ResponseEntity.ok(shipperService.uploadShipperFile(
				principal.getCompanyId(), id, fileType, file, issued, canViewMoney(principal)));
	}

	@Operation(summary = "화주 파일 단건 삭제",
			description = "fileType: signature(사인방) | stamp(도장) | malsoStamp(말소신청서용 명판) | idCard | bizReg | bizIdCombined. "
					+ "파일을 스토리지에서 지우고 키를 비운다.")
	@EditGuard(EditSection.SHIPPER)
	@DeleteMapping("/{id}/files/{fileType}")
	public ResponseEntity<ShipperDetailDto> deleteShipperFile(
			@AuthenticationPrincipal UserPrincipal principal,
			@PathVariable Long id,
			@PathVariable String fileType) {
		return ResponseEntity.ok(shipperService.deleteShipperFile(principal.getCompanyId(), id, fileType,
				canViewMoney(principal)));
	}

	@Operation(summary = "화주 파일 멀티 업로드(자동 합본)",
			description = "fileType: idCard | bizReg | bizIdCombined. "
					+ "여러 파일(이미지·PDF)을 한 번에 받아 단일 PDF로 합쳐 저장한다. "
					+ "등기사항전부증명서처럼 페이지가 여러 장인 서류에 사용한다.")
	@PatchMapping(value = "/{id}/files/{fileType}/multi", consumes = "multipart/form-data")
	public ResponseEntity<ShipperDetailDto> uploadShipperFilesMulti(
			@AuthenticationPrincipal UserPrincipal principal,
			@PathVariable Long id,
			@PathVariable String fileType,
			@RequestPart("files") List<MultipartFile> files,
			@RequestParam(value = "issuedAt", required = false) String issuedAt) {
		// Parses issuedAt the same way as the single upload. The whole list of files goes to the
		// service in one call.
		LocalDate issued = (issuedAt == null || issuedAt.isBlank()) ? null : LocalDate.parse(issuedAt);
		return ResponseEntity.ok(shipperService.uploadShipperFilesMulti(
				principal.getCompanyId(), id, fileType, files, issued, canViewMoney(principal)));
	}

	@Operation(summary = "화주 파일 발급일 단독 업데이트 (재업로드 없이)",
			description = "fileType: bizReg | idCard | bizIdCombined")
	@EditGuard(EditSection.SHIPPER)
	@PatchMapping("/{id}/files/{fileType}/issued-at")
	public ResponseEntity<Void> updateShipperFileIssuedAt(
			@AuthenticationPrincipal UserPrincipal principal,
			@PathVariable Long id,
			@PathVariable String fileType,
			@RequestParam("issuedAt") String issuedAt) {
		// issuedAt is a required parameter here, but a blank value still maps to null and is
		// caught on the next line.
		LocalDate issued = (issuedAt == null || issuedAt.isBlank()) ? null : LocalDate.parse(issuedAt);
		// A blank date is answered with 400 and an empty body, and the service is not called.
		if (issued == null) return ResponseEntity.badRequest().build();
		shipperService.updateShipperFileIssuedAt(principal.getCompanyId(), id, fileType, issued);
		return ResponseEntity.noContent().build();
	}

	@Operation(summary = "화주 파일 회전 저장",
			description = "fileType: idCard | bizReg | bizIdCombined. degrees: 90 | 180 | 270. "
					+ "S3 이미지를 회전해 동일 key에 덮어쓴다. PDF는 지원하지 않는다.")
	@EditGuard(EditSection.SHIPPER)
	@PostMapping("/{id}/files/{fileType}/rotate")
	public ResponseEntity<Void> rotateShipperFile(
			@AuthenticationPrincipal UserPrincipal principal,
			@PathVariable Long id,
			@PathVariable String fileType,
			@RequestParam("degrees") int degrees) {
		// degrees is passed to the service as given; the controller does no range check of its
		// own.
		shipperService.rotateShipperFile(principal.getCompanyId(), id, fileType, degrees);
		return ResponseEntity.noContent().build();
	}

	@Operation(summary = "사업자등록증 OCR 파싱")
	@PostMapping(value = "/ocr/biz-reg", consumes = "multipart/form-data")
	public ResponseEntity<BizRegOcrResponse> parseBizReg(
			@AuthenticationPrincipal UserPrincipal principal,
			@RequestPart("file") MultipartFile file) {
		// Only the company id and the uploaded file are passed; no shipper id is involved, and the
		// parsed fields come back directly in the response.
		return ResponseEntity.ok(shipperService.parseBizReg(principal.getCompanyId(), file));
	}
}
