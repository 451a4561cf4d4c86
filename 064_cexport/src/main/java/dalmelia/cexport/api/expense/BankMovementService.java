/*
 * Builds a company's bank movements from expenses, settled expense items, manual foreign deposits,
 * buyer deposits, foreign withdrawals and currency exchanges, each with bank, currency, direction
 * and an optional won amount. snapshot gives the current view plus the item-based foreign deposit
 * rows, while legacyNetByKey rebuilds totals under the older rule, where every priced item counts
 * in won. netByKey folds either list into net sums per bank|currency key made by keyOf, which is
 * how the two rules are compared. A set of foreign account keys from the company's bank list
 * decides whether item and buyer-deposit amounts stay in foreign currency or are counted in won.
 */
package dalmelia.cexport.api.expense;

import dalmelia.cexport.api.bank.CompanyBankService;
import dalmelia.cexport.api.bank.dto.BankBalanceItem;
import dalmelia.cexport.api.expense.dto.response.ExpenseItemRow;
import dalmelia.cexport.domain.expense.CurrencyExchange;
import dalmelia.cexport.domain.expense.Expense;
import dalmelia.cexport.domain.expense.ForeignDeposit;
import dalmelia.cexport.domain.expense.ForeignWithdrawal;
import dalmelia.cexport.domain.partner.BuyerDepositEntryType;
import dalmelia.cexport.repository.BuyerDepositBankRow;
import dalmelia.cexport.repository.BuyerDepositEntryRepository;
import dalmelia.cexport.repository.CurrencyExchangeRepository;
import dalmelia.cexport.repository.ExpenseRepository;
import dalmelia.cexport.repository.ForeignDepositRepository;
import dalmelia.cexport.repository.ForeignWithdrawalRepository;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import lombok.RequiredArgsConstructor;

import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

/**
 * 은행 이동 집계 — 경비, 정산된 아이템, 외화 입금 수기, 디파짓, 외화 출금, 환전에서 은행별 이동을 만든다.
 * 아이템 외화 입금과 같은 건의 외화 입금 수기가 있으면(identity 일치) 수기 쪽만 센다.
 */
@Service
@RequiredArgsConstructor
public class BankMovementService {

    /**
     * Currency code for won moves, and the default when a currency is missing or blank.
     */
    static final String KRW = "KRW";

    private final ExpenseRepository expenseRepository;
    private final ExpenseItemService expenseItemService;
    private final CompanyBankService companyBankService;
    private final CurrencyExchangeRepository exchangeRepository;
    private final ForeignDepositRepository foreignDepositRepository;
    private final ForeignWithdrawalRepository foreignWithdrawalRepository;
    private final BuyerDepositEntryRepository buyerDepositEntryRepository;

    /** 소스별 은행 이동 1건. */
    public record Move(String bank, String currency, String date, BigDecimal amount, boolean income,
                       String kind, String content, BigDecimal krwAmount) {
        /**
         * Goes through keyOf, so currencies that are null, blank, or differ only in case or
         * padding share one bucket.
         */
        public String key() {
            return BankMovementService.keyOf(bank, currency);
        }
    }

    /** 아이템에서 생긴 외화 입금 행. */
    public record LedgerDeposit(String date, String bank, String currency, BigDecimal amount, BigDecimal rate,
                                BigDecimal krwAmount, String vehiclePlate, String vehicleName, String content) {}

    /** 이동과 외화 입금 행 묶음. */
    public record Snapshot(List<Move> moves, List<LedgerDeposit> ledgerDeposits) {}

    @Transactional(readOnly = true)
    public Snapshot snapshot(Long companyId) {
        // Loads the company's bank list and delegates to the two-argument overload.
        return snapshot(companyId, companyBankService.getBanksWithBalance(companyId));
    }

    /** 은행 목록을 이미 가진 호출부는 재조회 없이 이쪽을 쓴다. */
    @Transactional(readOnly = true)
    public Snapshot snapshot(Long companyId, List<BankBalanceItem> accounts) {
        // Keys of accounts whose currency is set and is not KRW; an item or buyer deposit matching
        // one of these keeps its own currency.
        Set<String> foreignAccounts = foreignAccountKeys(accounts);

        List<Move> moves = new ArrayList<>();
        List<LedgerDeposit> ledgerDeposits = new ArrayList<>();

        addExpenses(companyId, moves);

        // 수기 외화 입금 identity별 건수 — 같은 건의 아이템 입금을 그 수만큼 건너뛴다
        List<ForeignDeposit> manualDeposits = foreignDepositRepository
                .findByCompanyIdOrderByDepositDateDescCreatedAtDesc(companyId);
        // Counts manual deposits per identity: two manual entries with the same bank, currency,
        // date and amount give that identity a budget of 2.
        Map<String, Integer> manualBudget = new HashMap<>();
        for (ForeignDeposit d : manualDeposits) {
            manualBudget.merge(depositIdentity(d.getBank(), d.getCurrency(),
                    d.getDepositDate() != null ? d.getDepositDate().toString() : null, d.getAmount()), 1, Integer::sum);
        }

        for (ExpenseItemRow r : expenseItemService.getItems(companyId, null, null)) {
            // Unsettled items and items without a price add nothing, not even a foreign deposit.
            if (!r.settled() || r.price() == null) continue;
            String content = itemContent(r);
            // A foreign item whose bank and currency match a foreign account becomes an incoming
            // foreign-currency move; any other item is handled in won below.
            if (r.foreign() && foreignAccounts.contains(keyOf(r.bank(), r.currency()))) {
                // 외화계좌 입금: 아이템 필드에서 바로 이동을 만든다
                String identity = depositIdentity(r.bank(), r.currency(), r.date(), r.foreignAmount());
                // Each matching item uses up one unit of budget: with a budget of 2 and three
                // matching items, the first two met are skipped and only the third is counted, so
                // each deposit is counted once, through its manual entry.
                Integer left = manualBudget.get(identity);
                if (left != null && left > 0) {
                    manualBudget.put(identity, left - 1); // 같은 입금이 수기로도 있음 → 수기쪽이 센다
                } else {
                    // The won amount is the item's price only when a rate is set, otherwise null;
                    // the move and the ledger row both carry it.
                    BigDecimal krw = r.rate() != null ? r.price() : null; // 환율이 있으면 원화 금액은 price
                    moves.add(new Move(r.bank(), r.currency(), r.date(), r.foreignAmount(), true, "외화 입금", content, krw));
                    ledgerDeposits.add(new LedgerDeposit(r.date(), r.bank(), r.currency(), r.foreignAmount(),
                            r.rate(), krw, r.vehiclePlate(), r.vehicleName(), r.content()));
                }
            } else {
                // A foreign item outside a foreign account counts as its price in KRW only when it
                // has a rate, in the item's own income direction.
                if (r.foreign() && r.rate() == null) continue; // 환율 없는 외화 아이템은 원화 이동 없음
                moves.add(new Move(r.bank(), KRW, r.date(), r.price(), r.income(), "아이템", content, null));
            }
        }

        // Every manual foreign deposit is added as an incoming move, whether or not it matched an
        // item above.
        for (ForeignDeposit d : manualDeposits) {
            moves.add(new Move(d.getBank(), d.getCurrency(), dateOf(d.getDepositDate()), d.getAmount(), true,
                    "외화 입금", depositContent(d), null));
        }

        // Buyer deposits use the same foreign account set, so they follow the same currency choice
        // as items.
        addBuyerDeposits(companyId, foreignAccounts, moves);
        addWithdrawalsAndExchanges(companyId, moves);
        return new Snapshot(moves, ledgerDeposits);
    }

    /**
     * 구 규칙 기준 은행별 순증감 — 정산 여부와 외화계좌 구분 없이 아이템을 모두 원화로 센다.
     * 잔고 규칙 전환 보정용.
     */
    @Transactional(readOnly = true)
    public Map<String, BigDecimal> legacyNetByKey(Long companyId) {
        // Unlike snapshot, this counts every priced item in KRW, ignores settlement and foreign
        // accounts, and does not skip items that duplicate a manual deposit.
        List<Move> moves = new ArrayList<>();
        addExpenses(companyId, moves);
        for (ExpenseItemRow r : expenseItemService.getItems(companyId, null, null)) {
            if (r.price() != null) {
                moves.add(new Move(r.bank(), KRW, r.date(), r.price(), r.income(), "아이템", r.content(), null));
            }
        }
        for (ForeignDeposit d : foreignDepositRepository.findByCompanyIdOrderByDepositDateDescCreatedAtDesc(companyId)) {
            moves.add(new Move(d.getBank(), d.getCurrency(), dateOf(d.getDepositDate()), d.getAmount(), true,
                    "외화 입금", depositContent(d), null));
        }
        // Expenses, buyer deposits, withdrawals and exchanges are built as in snapshot from the
        // same bank list, so a difference from the current totals comes only from how items are
        // counted.
        addBuyerDeposits(companyId, foreignAccountKeys(companyBankService.getBanksWithBalance(companyId)), moves);
        addWithdrawalsAndExchanges(companyId, moves);
        return netByKey(moves);
    }

    /**
     * 이동을 `{은행}|{통화}` 키별 순증감(입금=+ 출금=−)으로 합산한다. 금액이 없거나 0인 이동은 건너뛴다.
     */
    public static Map<String, BigDecimal> netByKey(List<Move> moves) {
        Map<String, BigDecimal> net = new LinkedHashMap<>();
        for (Move m : moves) {
            // Example: for key Shinhan|KRW, an income of 100, an outgoing move of 30 and a move of
            // 0 give a net of 70.
            if (m.amount() == null || m.amount().signum() == 0) continue;
            net.merge(m.key(), m.income() ? m.amount() : m.amount().negate(), BigDecimal::add);
        }
        return net;
    }

    public static String keyOf(String bank, String currency) {
        // Example: keyOf("Shinhan", " usd ") gives Shinhan|USD and keyOf(null, null) gives |KRW;
        // the bank name is not trimmed or case-folded.
        String cur = (currency == null || currency.isBlank()) ? KRW : currency.trim().toUpperCase();
        return (bank != null ? bank : "") + "|" + cur;
    }

    private void addExpenses(Long companyId, List<Move> moves) {
        for (Expense e : expenseRepository.findByCompanyIdOrderByExpenseDateDescCreatedAtDesc(companyId)) {
            // Expenses without a price are skipped; every other expense is a won move in its own
            // income direction.
            if (e.getPrice() == null) continue;
            moves.add(new Move(e.getBank(), KRW, dateOf(e.getExpenseDate()), e.getPrice(), e.isIncome(),
                    "경비", e.getContent(), null));
        }
    }

    // 외화 디파짓은 외화계좌면 외화로, 아니면 원화 환산액으로 센다
    private void addBuyerDeposits(Long companyId, Set<String> foreignAccounts, List<Move> moves) {
        for (BuyerDepositBankRow d : buyerDepositEntryRepository.findBankRows(companyId)) {
            // Only the DEPOSIT type is incoming; every other entry type, such as a refund, is
            // counted as outgoing.
            boolean income = d.type() == BuyerDepositEntryType.DEPOSIT;
            String content = (income ? "디파짓 입금 " : "디파짓 환불 ") + nz(d.buyerName())
                    + (d.memo() != null && !d.memo().isBlank() ? " · " + d.memo() : "");
            // 원화 금액: 원화면 amount, 외화면 입력 환율로 환산(환율 없으면 null)
            BigDecimal krw = KRW.equals(d.currency()) ? d.amount().setScale(0, RoundingMode.HALF_UP)
                    : (d.fxRate() != null
                            ? d.amount().multiply(d.fxRate()).setScale(0, RoundingMode.HALF_UP) : null);
            String date = dateOf(d.entryDate());
            // Example: 10.5 USD at rate 1333 gives 13996.5, rounded HALF_UP to 13997; on a USD
            // foreign account the move stays 10.5 USD with 13997 as its won amount, otherwise it
            // becomes a 13997 KRW move.
            if (!KRW.equals(d.currency()) && foreignAccounts.contains(keyOf(d.bank(), d.currency()))) {
                moves.add(new Move(d.bank(), d.currency(), date, d.amount(), income, "디파짓", content, krw));
            } else if (krw != null) {
                moves.add(new Move(d.bank(), KRW, date, krw, income, "디파짓", content, null));
            }
            // 원화 금액을 모르는 외화 입력은 이동 없음
        }
    }

    /**
     * Withdrawals are always outgoing in their own currency; each exchange adds two moves, out of
     * the source bank and into the target bank, each in its own currency and amount.
     */
    private void addWithdrawalsAndExchanges(Long companyId, List<Move> moves) {
        for (ForeignWithdrawal w : foreignWithdrawalRepository.findByCompanyIdOrderByWithdrawDateDescCreatedAtDesc(companyId)) {
            moves.add(new Move(w.getBank(), w.getCurrency(), dateOf(w.getWithdrawDate()), w.getAmount(), false,
                    "외화 출금", joinNonBlank(w.getPayee(), w.getMemo()), null));
        }
        for (CurrencyExchange x : exchangeRepository.findByCompanyIdOrderByExchangeDateDescCreatedAtDesc(companyId)) {
            String date = dateOf(x.getExchangeDate());
            moves.add(new Move(x.getFromBank(), x.getFromCurrency(), date, x.getFromAmount(), false,
                    "환전", "→ " + nz(x.getToBank()), null));
            moves.add(new Move(x.getToBank(), x.getToCurrency(), date, x.getToAmount(), true,
                    "환전", "← " + nz(x.getFromBank()), null));
        }
    }

    // "외화계좌" 판정 키 — 은행명+통화
    private static Set<String> foreignAccountKeys(List<BankBalanceItem> accounts) {
        Set<String> keys = new HashSet<>();
        for (BankBalanceItem b : accounts) {
            String cur = b.getCurrency();
            // Blank, missing and KRW currencies in any case are left out, and the name is trimmed
            // before keying.
            if (b.getName() != null && cur != null && !cur.isBlank() && !KRW.equalsIgnoreCase(cur)) {
                keys.add(keyOf(b.getName().trim(), cur));
            }
        }
        return keys;
    }

    /** 수기 외화 입금과 아이템 외화 입금의 동일 건 판정 키(은행·통화·날짜·외화금액 정확 일치). */
    private static String depositIdentity(String bank, String currency, String date, BigDecimal amount) {
        // stripTrailingZeros makes 1000.00 and 1000 both read 1000, so a scale difference does not
        // break a match; a null date becomes the text null.
        return keyOf(bank, currency) + "|" + date + "|"
                + (amount != null ? amount.stripTrailingZeros().toPlainString() : "");
    }

    /** 아이템 본문 — 차량번호가 있으면 앞에 붙인다. */
    private static String itemContent(ExpenseItemRow r) {
        // Example: plate AB12 and content tyres give AB12 tyres; a blank plate leaves the content
        // unchanged.
        return (r.vehiclePlate() != null && !r.vehiclePlate().isBlank())
                ? (r.vehiclePlate() + " " + r.content())
                : r.content();
    }

    private static String depositContent(ForeignDeposit d) {
        return joinNonBlank(d.getBuyerName(), d.getMemo());
    }

    /**
     * Joins two texts with a middle dot, drops null or blank parts, and returns an empty string
     * when both are missing.
     */
    private static String joinNonBlank(String a, String b) {
        boolean ha = a != null && !a.isBlank();
        boolean hb = b != null && !b.isBlank();
        if (ha && hb) return a + " · " + b;
        return ha ? a : (hb ? b : "");
    }

    private static String dateOf(LocalDate d) {
        return d != null ? d.toString() : null;
    }

    private static String nz(String s) {
        return s != null ? s : "";
    }
}
