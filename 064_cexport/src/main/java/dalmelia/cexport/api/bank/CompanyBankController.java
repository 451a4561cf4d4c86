/*
 * REST endpoints under /api/v1/banks manage a company's bank list. Any authenticated user can read
 * it, and only admins can replace it; the company always comes from the authenticated principal.
 * The balance endpoints combine a stored internal initial value per bank and currency with the
 * all-period net amount from ExpenseService. Reads add the net, and writes subtract it before
 * storing, so the balance a user enters is what later reads return. Both replace endpoints carry
 * EditGuard on the settings and expense sections, and they check the admin role before calling any
 * service.
 */
package dalmelia.cexport.api.bank;

import dalmelia.cexport.api.bank.dto.BankBalanceItem;
import dalmelia.cexport.api.bank.dto.request.BankBalancesRequest;
import dalmelia.cexport.api.bank.dto.request.BanksRequest;
import dalmelia.cexport.api.bank.dto.response.BankBalancesResponse;
import dalmelia.cexport.api.bank.dto.response.BanksResponse;
import dalmelia.cexport.api.expense.ExpenseAccess;
import dalmelia.cexport.api.expense.ExpenseService;
import dalmelia.cexport.domain.company.EditSection;
import dalmelia.cexport.global.editlock.EditGuard;
import dalmelia.cexport.global.error.BusinessException;
import dalmelia.cexport.global.error.ErrorCode;
import dalmelia.cexport.global.security.UserPrincipal;

import io.swagger.v3.oas.annotations.Operation;
import io.swagger.v3.oas.annotations.tags.Tag;

import jakarta.validation.Valid;

import java.math.BigDecimal;
import java.util.List;
import java.util.Map;

import lombok.RequiredArgsConstructor;

import org.springframework.http.ResponseEntity;
import org.springframework.security.core.annotation.AuthenticationPrincipal;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PutMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@Tag(name = "은행 목록", description = "회사 단위 은행 목록 관리 (원장 매입/매출/부가비용/부가세환급 선택용)")
@RestController
@RequestMapping("/api/v1/banks")
@RequiredArgsConstructor
public class CompanyBankController {

    private final CompanyBankService companyBankService;
    private final ExpenseService expenseService;

    @Operation(summary = "은행 목록 조회", description = "인증된 사용자의 회사에 등록된 은행 목록을 반환한다.")
    @GetMapping
    public ResponseEntity<BanksResponse> getBanks(@AuthenticationPrincipal UserPrincipal principal) {
        return ResponseEntity.ok(BanksResponse.of(
                companyBankService.getBanks(principal.getCompanyId())));
    }

    @Operation(summary = "은행 목록 전체 교체 (관리자 전용)", description = "배열 순서대로 저장하며 기존 목록을 모두 교체한다.")
    @EditGuard({EditSection.SETTINGS, EditSection.EXPENSE})
    @PutMapping
    public ResponseEntity<BanksResponse> replaceBanks(
            @AuthenticationPrincipal UserPrincipal principal,
            @Valid @RequestBody BanksRequest request) {
        // Runs before the service call, so a non-admin request changes no rows.
        requireAdmin(principal);
        return ResponseEntity.ok(BanksResponse.of(
                companyBankService.replaceBanks(principal.getCompanyId(), request.getItems())));
    }

    @Operation(summary = "은행 목록+현재잔고 조회",
            description = "은행명과 '현재잔고'(= 내부 초기값 + 전기간 순액)를 함께 반환한다. "
                    + "설정 화면·지출관리 잔고 기준용.")
    @GetMapping("/balances")
    public ResponseEntity<BankBalancesResponse> getBankBalances(
            @AuthenticationPrincipal UserPrincipal principal) {
        Long companyId = principal.getCompanyId();
        // 지출 권한이 없으면 잔고는 0으로 채우고 은행 목록만 반환한다.
        if (!ExpenseAccess.has(principal)) {
            // Only the names and currencies are used here; stored initial values are discarded, so
            // no balance figure reaches a user without expense access.
            return ResponseEntity.ok(BankBalancesResponse.of(companyBankService.getBanksWithBalance(companyId).stream()
                    .map(b -> new BankBalanceItem(b.getName(), BigDecimal.ZERO, b.getCurrency()))
                    .toList()));
        }
        // The map is read by netFor with keys of the form name|CURRENCY; for example, initial 700
        // and a net of 300 under "X|KRW" read as 1,000.
        Map<String, BigDecimal> net = expenseService.getBankNetByKey(companyId);
        List<BankBalanceItem> items = companyBankService.getBanksWithBalance(companyId).stream()
                .map(b -> new BankBalanceItem(b.getName(),
                        nz(b.getInitialBalance()).add(netFor(b.getCurrency(), b.getName(), net)),
                        b.getCurrency()))
                .toList();
        return ResponseEntity.ok(BankBalancesResponse.of(items));
    }

    @Operation(summary = "은행 목록+현재잔고 전체 교체 (관리자 전용)",
            description = "은행명과 '현재잔고'를 저장한다. 현재잔고에서 전기간 순액을 빼 내부 초기값으로 "
                    + "환산해 저장 → 최종잔액 = 입력한 현재잔고, 이후 거래분만 가감.")
    @EditGuard({EditSection.SETTINGS, EditSection.EXPENSE})
    @PutMapping("/balances")
    public ResponseEntity<BankBalancesResponse> replaceBankBalances(
            @AuthenticationPrincipal UserPrincipal principal,
            @Valid @RequestBody BankBalancesRequest request) {
        requireAdmin(principal);
        Long companyId = principal.getCompanyId();
        // A missing items list is treated as empty, which makes the service delete every bank row
        // for the company and insert none.
        List<BankBalanceItem> requested = request.getItems() == null ? List.of() : request.getItems();

        // '현재잔고' → 내부 초기값 역산 (요청 은행 기준 전기간 순액 기준)
        Map<String, BigDecimal> net = expenseService.getBankNetByKey(companyId, requested);
        // Example: an entered balance of 1,000 with a net of 300 stores 700, and a later read
        // gives back 700 + 300 = 1,000. The name is trimmed here so the lookup matches the trimmed
        // name the service stores.
        List<BankBalanceItem> toStore = requested.stream()
                .map(it -> new BankBalanceItem(it.getName(),
                        nz(it.getInitialBalance()).subtract(netFor(it.getCurrency(),
                                trim(it.getName()), net)),
                        it.getCurrency()))
                .toList();

        // 응답은 저장된 초기값 + 순액 = 현재잔고로 복원해 반환한다.
        // (서비스가 은행명/통화 기준 중복을 제거하므로 요청 행과 1:1 매칭하면 안 된다)
        List<BankBalanceItem> saved = companyBankService.replaceBanksWithBalance(companyId, toStore).stream()
                .map(b -> new BankBalanceItem(b.getName(),
                        nz(b.getInitialBalance()).add(netFor(b.getCurrency(), b.getName(), net)),
                        b.getCurrency()))
                .toList();
        return ResponseEntity.ok(BankBalancesResponse.of(saved));
    }

    /**
     * Null amounts count as zero in the add and subtract steps.
     */
    private static BigDecimal nz(BigDecimal v) {
        return v != null ? v : BigDecimal.ZERO;
    }

    /**
     * A null name becomes an empty string so the lookup key can still be built.
     */
    private static String trim(String s) {
        return s != null ? s.trim() : "";
    }

    /** (은행명, 통화) 키의 순액. 통화가 비어 있으면 KRW로 본다. */
    private static BigDecimal netFor(String currency, String bankName,
            Map<String, BigDecimal> net) {
        // Upper-casing makes "usd" and "USD" hit the same net entry; a missing key yields zero, so
        // a bank with no net entry keeps its initial value.
        String cur = (currency == null || currency.isBlank()) ? "KRW" : currency.toUpperCase();
        return net.getOrDefault(bankName + "|" + cur, BigDecimal.ZERO);
    }

    /**
     * Throws a FORBIDDEN BusinessException for any non-admin principal.
     */
    private void requireAdmin(UserPrincipal principal) {
        if (!principal.isAdmin()) {
            throw new BusinessException(ErrorCode.FORBIDDEN, "관리자만 접근할 수 있습니다.");
        }
    }
}
