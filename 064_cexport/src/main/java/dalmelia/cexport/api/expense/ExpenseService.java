/*
 * Serves a company's expense records and derives bank-account figures from them and from the
 * movement snapshot returned by BankMovementService. Listing filters by ISO date text, either in
 * the repository query when both bounds parse or in memory otherwise, and the VAT summary sums a
 * rounded VAT share per price. Bank summary and bank detail both read the same snapshot, add each
 * registered account's initial balance, and always compute balances over the full history while
 * from/to only narrow period sums or displayed rows. Accounts are matched by keyOf keys, split
 * back into bank and currency at the last '|'.
 */
package dalmelia.cexport.api.expense;

import dalmelia.cexport.api.bank.CompanyBankService;
import dalmelia.cexport.api.bank.dto.BankBalanceItem;
import dalmelia.cexport.api.expense.dto.request.ExpenseSaveRequest;
import dalmelia.cexport.api.expense.dto.response.BankExpenseSummaryDto;
import dalmelia.cexport.api.expense.dto.response.BankMovementDto;
import dalmelia.cexport.api.expense.dto.response.ExpenseDto;
import dalmelia.cexport.api.expense.dto.response.ExpenseVatSummaryDto;
import dalmelia.cexport.domain.expense.Expense;
import dalmelia.cexport.global.error.BusinessException;
import dalmelia.cexport.global.error.ErrorCode;
import dalmelia.cexport.repository.ExpenseRepository;
import dalmelia.cexport.repository.PeriodKeys;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import lombok.RequiredArgsConstructor;

import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

/**
 * {@link ExpenseController} 의 비즈니스 로직.
 */
@Service
@RequiredArgsConstructor
public class ExpenseService {

    private final ExpenseRepository expenseRepository;
    private final CompanyBankService companyBankService;
    private final BankMovementService bankMovementService;

    /**
     * 지출내역 목록. ?from&to (expense_date 기준) 필터 가능.
     */
    @Transactional(readOnly = true)
    public List<ExpenseDto> list(Long companyId, String from, String to) {
        LocalDate f = parseIso(from);
        LocalDate t = parseIso(to);
        List<Expense> rows;
        // The repository range query is used only when both bounds parse. With one bound, or a
        // bound that fails to parse, the raw strings are still compared by inRange in the else
        // branch.
        if (f != null && t != null) {
            rows = expenseRepository
                    .findByCompanyIdAndExpenseDateBetweenOrderByExpenseDateDescCreatedAtDesc(companyId, f, t);
        } else {
            // LocalDate.toString yields yyyy-MM-dd, which sorts as text the same way as the date,
            // so comparing it with ISO from/to strings works. Rows with a null date are dropped
            // whenever any bound is given.
            rows = expenseRepository.findByCompanyIdOrderByExpenseDateDescCreatedAtDesc(companyId).stream()
                    .filter(e -> inRange(e.getExpenseDate() != null ? e.getExpenseDate().toString() : null, from, to))
                    .toList();
        }
        return rows.stream().map(ExpenseDto::from).toList();
    }

    /**
     * 부가세 산출용 요약. 부가세 포함(vat_included=true) 지출만 대상,
     * 부가세 = round(price × 10 ÷ 110) 원화 정수.
     */
    @Transactional(readOnly = true)
    public ExpenseVatSummaryDto getVatSummary(Long companyId, String month) {
        List<Integer> months = PeriodKeys.parse(month);
        // The boolean flags that no month was parsed. The month list itself is passed through
        // PeriodKeys.orDummy.
        List<BigDecimal> prices = expenseRepository.findVatIncludedExpensePrices(
                companyId, months.isEmpty(), PeriodKeys.orDummy(months));
        BigDecimal vat = BigDecimal.ZERO;
        for (BigDecimal p : prices) {
            // Each price is rounded on its own before summing, e.g. 11000 gives 1000 and 1000
            // gives 90.909… rounded to 91. The sum of rounded shares can differ from rounding the
            // sum.
            vat = vat.add(p.multiply(BigDecimal.TEN).divide(BigDecimal.valueOf(110), 0, RoundingMode.HALF_UP));
        }
        // The count is every returned price, zero-valued ones included.
        return new ExpenseVatSummaryDto(vat, prices.size());
    }

    /**
     * 계정 현황 요약 — 계좌별 입금합·출금합 + 자동 산출 잔고.
     * 잔고 = 초기잔액 + 입금합 − 출금합 (BankMovementService 거래 기준).
     * 잔고 기준은 항상 전체 거래이력, from/to 는 입금합·출금합 기간 필터로만 쓴다.
     */
    @Transactional(readOnly = true)
    public List<BankExpenseSummaryDto> getBankSummary(Long companyId, String from, String to) {
        List<BankMovementService.Move> moves = bankMovementService.snapshot(companyId).moves();
        // Net is taken over all moves, ignoring from/to, so balances never depend on the period.
        Map<String, BigDecimal> net = BankMovementService.netByKey(moves);

        // 기간(from~to) 필터 적용한 계좌별 입금합·출금합
        Map<String, BigDecimal[]> period = new LinkedHashMap<>();
        for (BankMovementService.Move m : moves) {
            // Null or zero amounts and moves outside the period are skipped. A move with a null
            // date is skipped whenever any bound is set.
            if (m.amount() == null || m.amount().signum() == 0 || !inRange(m.date(), from, to)) continue;
            // Slot 0 accumulates income and slot 1 outgoings, both added as stored, without
            // flipping signs.
            BigDecimal[] sd = period.computeIfAbsent(m.key(), k -> new BigDecimal[]{BigDecimal.ZERO, BigDecimal.ZERO});
            if (m.income()) sd[0] = sd[0].add(m.amount());
            else sd[1] = sd[1].add(m.amount());
        }

        List<BankExpenseSummaryDto> out = new ArrayList<>();
        // Tracks keys already emitted, so two registered accounts with the same key give one row,
        // and registered keys are not repeated in the second pass.
        Set<String> shown = new HashSet<>();
        // 등록 계좌(초기잔액 보유)를 먼저 — 거래 0건이어도 초기잔액은 잔고에 잡힌다.
        for (BankBalanceItem b : companyBankService.getBanksWithBalance(companyId)) {
            String k = BankMovementService.keyOf(b.getName(), b.getCurrency());
            if (!shown.add(k)) continue;
            BigDecimal initial = b.getInitialBalance() != null ? b.getInitialBalance() : BigDecimal.ZERO;
            // Balance is initial plus net, e.g. initial 500 with net 200 gives 700. An account
            // with no moves still shows its initial balance.
            out.add(summaryRow(b.getName(), k, period, initial.add(net.getOrDefault(k, BigDecimal.ZERO))));
        }
        // 거래에만 있고 계좌설정에 등록되지 않은 계좌
        Set<String> rest = new LinkedHashSet<>(net.keySet());
        rest.addAll(period.keySet());
        for (String k : rest) {
            if (shown.add(k)) {
                // Unregistered accounts have no initial balance, so the balance is the net alone,
                // and the bank name is recovered from the key.
                out.add(summaryRow(bankOfKey(k), k, period, net.getOrDefault(k, BigDecimal.ZERO)));
            }
        }
        return out;
    }

    private static BankExpenseSummaryDto summaryRow(String bank, String key,
                                                    Map<String, BigDecimal[]> period, BigDecimal balance) {
        // An account with no move in the period gets zero income and outgoing sums.
        BigDecimal[] sd = period.getOrDefault(key, new BigDecimal[]{BigDecimal.ZERO, BigDecimal.ZERO});
        return new BankExpenseSummaryDto(bank, sd[0], sd[1], balance, currencyOfKey(key));
    }

    /** key(은행명|통화) → 자동 순잔고(입금−출금). */
    @Transactional(readOnly = true)
    public Map<String, BigDecimal> getBankNetByKey(Long companyId) {
        // Builds the snapshot without an account list, unlike the overload below.
        return BankMovementService.netByKey(bankMovementService.snapshot(companyId).moves());
    }

    /** 이미 조회한 계좌 목록을 넘겨 같은 계좌 기준으로 산출 */
    @Transactional(readOnly = true)
    public Map<String, BigDecimal> getBankNetByKey(Long companyId, List<BankBalanceItem> accounts) {
        // Passes the caller's account list into the snapshot instead of loading it again.
        return BankMovementService.netByKey(bankMovementService.snapshot(companyId, accounts).moves());
    }

    // ─── 계좌별 거래내역 상세 ────────────────────────────────

    /**
     * 특정 (은행, 통화) 계좌의 거래내역 — 시간순 누적잔고 포함. 기간(from~to) 필터 지원.
     * - 누적잔고는 항상 전체 거래이력 기준(기간 필터는 표시 행만)
     */
    @Transactional(readOnly = true)
    public List<BankMovementDto> getBankDetail(Long companyId, String bank, String currency, String from, String to) {
        // A null bank becomes "" before building the key.
        String key = BankMovementService.keyOf(bank != null ? bank : "", currency);
        BigDecimal initialBalance = BigDecimal.ZERO;
        // The first registered account with a matching key supplies the initial balance. If none
        // matches it stays zero.
        for (BankBalanceItem b : companyBankService.getBanksWithBalance(companyId)) {
            if (key.equals(BankMovementService.keyOf(b.getName(), b.getCurrency()))) {
                initialBalance = b.getInitialBalance() != null ? b.getInitialBalance() : BigDecimal.ZERO;
                break;
            }
        }

        // 시간순 정렬 후 누적잔고 — 거래는 BankMovementService 에서 가져온다
        List<BankMovementService.Move> mine = new ArrayList<>();
        for (BankMovementService.Move m : bankMovementService.snapshot(companyId).moves()) {
            if (key.equals(m.key()) && m.amount() != null && m.amount().signum() != 0) {
                mine.add(m);
            }
        }
        // Sorts by ISO date text, with null dates treated as "" so they sort first. List.sort is
        // stable, so same-day moves keep snapshot order.
        mine.sort((a, b) -> (a.date() == null ? "" : a.date()).compareTo(b.date() == null ? "" : b.date()));

        String cur = currencyOfKey(key);
        List<BankMovementDto> withBalance = new ArrayList<>();
        // The running balance covers every move before the period filter, e.g. initial 100, +50
        // earlier and −30 inside the period shows one row with 120.
        BigDecimal running = initialBalance;
        for (BankMovementService.Move m : mine) {
            running = m.income() ? running.add(m.amount()) : running.subtract(m.amount());
            withBalance.add(new BankMovementDto(
                    m.date(), m.kind(), m.content(), m.amount(), m.income(), running, cur, m.krwAmount()));
        }

        // 기간 필터 → 최신순
        List<BankMovementDto> out = new ArrayList<>();
        for (BankMovementDto d : withBalance) {
            if (inRange(d.date(), from, to)) out.add(d);
        }
        // Reversing gives newest first. Same-date rows therefore appear in reverse snapshot order.
        Collections.reverse(out);
        return out;
    }

    private static String bankOfKey(String key) {
        // Splitting at the last '|' keeps a '|' inside a bank name in the bank part. The key must
        // contain '|', or substring gets an end index of −1.
        return key.substring(0, key.lastIndexOf('|'));
    }

    private static String currencyOfKey(String key) {
        // With no '|' in the key this returns the whole key.
        return key.substring(key.lastIndexOf('|') + 1);
    }

    /** 거래일(ISO) 이 기간 필터(from~to, 둘 다 빈값이면 전체) 안에 있는지 */
    private static boolean inRange(String date, String from, String to) {
        // A blank bound counts as absent. With both absent every date, even null, passes.
        boolean noRange = (from == null || from.isBlank()) && (to == null || to.isBlank());
        if (noRange) return true;
        if (date == null) return false;
        // Both bounds are inclusive and compared as text, so dates and bounds must share the ISO
        // format to compare correctly.
        if (from != null && !from.isBlank() && date.compareTo(from) < 0) return false;
        if (to != null && !to.isBlank() && date.compareTo(to) > 0) return false;
        return true;
    }

    // ─── C/U/D ────────────────────────────────────────────

    @Transactional
    public ExpenseDto create(Long companyId, ExpenseSaveRequest req) {
        Expense e = Expense.of(companyId, req.getExpenseDate(), req.getBank(), req.getContent(),
                req.getPrice(), req.isIncome(), req.isVatIncluded(), req.getStaffUserId(), req.getEtcName());
        // The DTO is built from the entity that save returns.
        return ExpenseDto.from(expenseRepository.save(e));
    }

    @Transactional
    public ExpenseDto update(Long companyId, Long id, ExpenseSaveRequest req) {
        // The lookup is scoped by company, so another company's id ends in ENTITY_NOT_FOUND.
        Expense e = expenseRepository.findByIdAndCompanyId(id, companyId)
                .orElseThrow(() -> new BusinessException(ErrorCode.ENTITY_NOT_FOUND));
        // The entity is managed inside this transaction, so the changes are written at commit
        // without calling save.
        e.updateFields(req.getExpenseDate(), req.getBank(), req.getContent(), req.getPrice(),
                req.isIncome(), req.isVatIncluded(), req.getStaffUserId(), req.getEtcName());
        return ExpenseDto.from(e);
    }

    @Transactional
    public void delete(Long companyId, Long id) {
        Expense e = expenseRepository.findByIdAndCompanyId(id, companyId)
                .orElseThrow(() -> new BusinessException(ErrorCode.ENTITY_NOT_FOUND));
        expenseRepository.delete(e);
    }

    private static LocalDate parseIso(String s) {
        if (s == null || s.isBlank()) return null;
        // Any parse failure returns null, which sends list() down the in-memory filtering path.
        try { return LocalDate.parse(s.trim()); } catch (Exception e) { return null; }
    }
}
