/*
 * REST endpoints under /api/v1/expenses for the expense menu: listing and editing expense records,
 * VAT and per-bank summaries, per-bank movement detail, and two Excel downloads. Each handler
 * first checks permissions on the authenticated principal, then passes the principal's company id
 * to the services, so a client never chooses which company's data it reads or writes. Update and
 * delete also carry @EditGuard for the expense section. Deletion uses POST on /{id}/delete rather
 * than the DELETE method.
 */
package dalmelia.cexport.api.expense;

import dalmelia.cexport.api.expense.dto.request.ExpenseSaveRequest;
import dalmelia.cexport.api.expense.dto.response.BankExpenseSummaryDto;
import dalmelia.cexport.api.expense.dto.response.BankMovementDto;
import dalmelia.cexport.api.expense.dto.response.CurrencyExchangeDto;
import dalmelia.cexport.api.expense.dto.response.ExpenseDto;
import dalmelia.cexport.api.expense.dto.response.ExpenseVatSummaryDto;
import dalmelia.cexport.domain.company.EditSection;
import dalmelia.cexport.global.editlock.EditGuard;
import dalmelia.cexport.global.error.BusinessException;
import dalmelia.cexport.global.error.ErrorCode;
import dalmelia.cexport.global.security.UserPrincipal;

import io.swagger.v3.oas.annotations.Operation;
import io.swagger.v3.oas.annotations.tags.Tag;

import jakarta.validation.Valid;

import java.io.IOException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.List;

import lombok.RequiredArgsConstructor;

import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpStatus;
import org.springframework.http.MediaType;
import org.springframework.http.ResponseEntity;
import org.springframework.security.core.annotation.AuthenticationPrincipal;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.PutMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

@Tag(name = "지출관리 - 경비", description = "원장과 무관한 직접 입력 경비 기록 관리")
@RestController
@RequestMapping("/api/v1/expenses")
@RequiredArgsConstructor
public class ExpenseController {

    /**
     * Six services are injected through the Lombok constructor. The foreign deposit and withdrawal
     * services serve only the foreign Excel download, while the exchange service feeds both Excel
     * downloads.
     */
    private final ExpenseService expenseService;
    private final ExpenseExcelService expenseExcelService;
    private final CurrencyExchangeService currencyExchangeService;
    private final ForeignDepositService foreignDepositService;
    private final ForeignWithdrawalService foreignWithdrawalService;
    private final ForeignExcelService foreignExcelService;

    /** ADMIN 또는 canViewExpense 권한 필요. */
    private void requireExpenseAccess(UserPrincipal principal) {
        // Same rule as ExpenseAccess.has, written inline: an admin or a holder of the expense-view
        // flag passes, and anyone else gets a FORBIDDEN BusinessException before any service call.
        if (!(principal.isAdmin() || principal.isCanViewExpense())) {
            throw new BusinessException(ErrorCode.FORBIDDEN,
                    "지출관리 메뉴 접근 권한이 없습니다. 관리자에게 문의해주세요.");
        }
    }

    /** ADMIN, canViewExpense 또는 canViewTaxRefund 권한 필요. */
    private void requireVatSummaryAccess(UserPrincipal principal) {
        // Wider than the expense check: a user holding only the tax-refund flag passes here, and
        // the VAT summary is the only endpoint in this controller that uses this check.
        if (!principal.isAdmin() && !principal.isCanViewExpense() && !principal.isCanViewTaxRefund()) {
            throw new BusinessException(ErrorCode.FORBIDDEN,
                    "지출관리 또는 세금환급 메뉴 접근 권한이 없습니다. 관리자에게 문의해주세요.");
        }
    }

    @Operation(summary = "경비 목록 조회", description = "from/to(yyyy-MM-dd) 범위. 둘 다 없으면 전체")
    @GetMapping
    public ResponseEntity<List<ExpenseDto>> getExpenses(
            @AuthenticationPrincipal UserPrincipal principal,
            @RequestParam(required = false) String from,
            @RequestParam(required = false) String to) {
        // The check runs before the company id is read, so a forbidden caller triggers no service
        // query.
        requireExpenseAccess(principal);
        return ResponseEntity.ok(expenseService.list(principal.getCompanyId(), from, to));
    }

    @Operation(summary = "경비 부가세 합계",
            description = "'부가세 포함' 체크한 지출(수입 행 제외)의 부가세(×10/110, 건별 반올림) 합계와 건수. month=YYYY-MM 콤마 다중 지정 가능, 비면 전체 기간")
    @GetMapping("/vat-summary")
    public ResponseEntity<ExpenseVatSummaryDto> getVatSummary(
            @AuthenticationPrincipal UserPrincipal principal,
            @RequestParam(required = false) String month) {
        requireVatSummaryAccess(principal);
        // month is forwarded as the raw comma-separated string, or null when absent; the
        // controller does no parsing of it.
        return ResponseEntity.ok(expenseService.getVatSummary(principal.getCompanyId(), month));
    }

    @Operation(summary = "은행별 요약 (아이템+경비)",
            description = "입금/출금=from~to 범위(둘 다 없으면 전체), 최종잔액=초기잔고+전기간 누적. "
                    + "아이템(매입/매출/부가비용)과 경비 합산")
    @GetMapping("/bank-summary")
    public ResponseEntity<List<BankExpenseSummaryDto>> getBankSummary(
            @AuthenticationPrincipal UserPrincipal principal,
            @RequestParam(required = false) String from,
            @RequestParam(required = false) String to) {
        requireExpenseAccess(principal);
        return ResponseEntity.ok(expenseService.getBankSummary(principal.getCompanyId(), from, to));
    }

    @Operation(summary = "은행별 상세 내역",
            description = "은행별 요약에서 은행 클릭 시. 그 통장(은행명+통화, 통화 생략 시 원화)의 "
                    + "경비·아이템·외화 입출금·환전을 from~to 범위로 반환")
    @GetMapping("/bank-detail")
    public ResponseEntity<List<BankMovementDto>> getBankDetail(
            @AuthenticationPrincipal UserPrincipal principal,
            @RequestParam(required = false, defaultValue = "") String bank,
            @RequestParam(required = false) String currency,
            @RequestParam(required = false) String from,
            @RequestParam(required = false) String to) {
        requireExpenseAccess(principal);
        // bank becomes an empty string when omitted, while currency, from and to stay null; the
        // service decides what an empty bank or a missing currency selects.
        return ResponseEntity.ok(
                expenseService.getBankDetail(principal.getCompanyId(), bank, currency, from, to));
    }

    @Operation(summary = "경비 등록")
    @PostMapping
    public ResponseEntity<ExpenseDto> createExpense(
            @AuthenticationPrincipal UserPrincipal principal,
            @Valid @RequestBody ExpenseSaveRequest request) {
        requireExpenseAccess(principal);
        // Creation answers 201 Created with the saved DTO in the body, where update answers 200
        // and delete answers 204.
        return ResponseEntity.status(HttpStatus.CREATED)
                .body(expenseService.create(principal.getCompanyId(), request));
    }

    @Operation(summary = "경비 수정", description = "지출관리 수정 비밀번호를 켰으면 X-Edit-Password 헤더 필요")
    @PutMapping("/{id}")
    @EditGuard(EditSection.EXPENSE)
    public ResponseEntity<ExpenseDto> updateExpense(
            @AuthenticationPrincipal UserPrincipal principal,
            @PathVariable Long id,
            @Valid @RequestBody ExpenseSaveRequest request) {
        // Besides the @EditGuard annotation on the method, the handler repeats the expense-menu
        // check, so an update also needs expense-menu access.
        requireExpenseAccess(principal);
        return ResponseEntity.ok(expenseService.update(principal.getCompanyId(), id, request));
    }

    @Operation(summary = "경비 삭제", description = "지출관리 수정 비밀번호를 켰으면 X-Edit-Password 헤더 필요")
    @PostMapping("/{id}/delete")
    @EditGuard(EditSection.EXPENSE)
    public ResponseEntity<Void> deleteExpense(
            @AuthenticationPrincipal UserPrincipal principal,
            @PathVariable Long id) {
        requireExpenseAccess(principal);
        expenseService.delete(principal.getCompanyId(), id);
        // Answers 204 with an empty body once the service call returns without throwing.
        return ResponseEntity.noContent().build();
    }

    @Operation(summary = "경비 엑셀 다운로드", description = "from/to(yyyy-MM-dd) 범위. 둘 다 없으면 전체")
    @GetMapping("/excel")
    public ResponseEntity<byte[]> downloadExcel(
            @AuthenticationPrincipal UserPrincipal principal,
            @RequestParam(required = false) String from,
            @RequestParam(required = false) String to) throws IOException {
        requireExpenseAccess(principal);
        Long companyId = principal.getCompanyId();
        // Expense rows and currency exchanges are fetched with the same from/to values, so both
        // parts of the workbook cover the same range.
        List<ExpenseDto> rows = expenseService.list(companyId, from, to);
        // 환전 내역도 함께 엑셀에 포함
        List<CurrencyExchangeDto> exchanges = currencyExchangeService.list(companyId, from, to);
        byte[] bytes = expenseExcelService.buildExcel(rows, exchanges);
        // The Korean file name is percent-encoded as UTF-8 so the header value stays ASCII;
        // URLEncoder would turn any space into a plus sign.
        String encodedFilename = URLEncoder.encode("경비.xlsx", StandardCharsets.UTF_8);
        HttpHeaders headers = new HttpHeaders();
        headers.setContentType(MediaType.parseMediaType(
                "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet"));
        headers.setContentDispositionFormData("attachment", encodedFilename);
        return ResponseEntity.ok().headers(headers).body(bytes);
    }

    @Operation(summary = "외화통장 엑셀 다운로드",
            description = "외화 입금·출금·환전을 '원화'/'달러' 시트 2개로. from/to(yyyy-MM-dd) 범위, 둘 다 없으면 전체")
    @GetMapping("/foreign/excel")
    public ResponseEntity<byte[]> downloadForeignExcel(
            @AuthenticationPrincipal UserPrincipal principal,
            @RequestParam(required = false) String from,
            @RequestParam(required = false) String to) throws IOException {
        requireExpenseAccess(principal);
        Long companyId = principal.getCompanyId();
        // Deposits, withdrawals and exchanges are all fetched without a date filter (null, null),
        // and from/to go to the Excel builder instead. Range filtering for this download therefore
        // happens inside ForeignExcelService.
        byte[] bytes = foreignExcelService.buildExcel(
                foreignDepositService.list(companyId, null, null),
                foreignWithdrawalService.list(companyId, null, null),
                currencyExchangeService.list(companyId, null, null),
                from, to);
        String encodedFilename = URLEncoder.encode("외화통장.xlsx", StandardCharsets.UTF_8);
        HttpHeaders headers = new HttpHeaders();
        headers.setContentType(MediaType.parseMediaType(
                "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet"));
        headers.setContentDispositionFormData("attachment", encodedFilename);
        return ResponseEntity.ok().headers(headers).body(bytes);
    }
}
