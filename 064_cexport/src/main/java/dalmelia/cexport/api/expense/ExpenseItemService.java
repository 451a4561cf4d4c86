/*
 * Builds a flat, dated list of income and expense rows for one company from its ledger vehicles
 * and parts. getItems fetches all vehicle and parts records once and expands each into one row per
 * payment event through addVehicleRows and addPartsRows. It then drops rows outside the optional
 * date range and sorts newest first, and the five-argument overload filters that result further by
 * bank and keyword. Purchases and sales are listed per split payment when any split exists,
 * otherwise as one total row. VAT and currency conversion go through the shared helpers at the
 * bottom.
 */
package dalmelia.cexport.api.expense;

import dalmelia.cexport.api.expense.dto.response.ExpenseItemRow;
import dalmelia.cexport.api.ledger.LedgerService;
import dalmelia.cexport.api.ledger.dto.response.LedgerPartsDto;
import dalmelia.cexport.api.ledger.dto.response.LedgerVehicleDto;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.List;

import lombok.RequiredArgsConstructor;

import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
@RequiredArgsConstructor
public class ExpenseItemService {

    private final LedgerService ledgerService;

    @Transactional(readOnly = true)
    public List<ExpenseItemRow> getItems(Long companyId, String from, String to) {
        List<ExpenseItemRow> rows = new ArrayList<>();

        // 회사 전체 차량 1회 조회 후 순수 매핑
        for (LedgerVehicleDto v : ledgerService.getLedgerVehiclesForExport(companyId, null, null)) {
            addVehicleRows(rows, v);
        }

        for (LedgerPartsDto p : ledgerService.getLedgerPartsForExport(companyId, null)) {
            addPartsRows(rows, p);
        }

        // The range is applied in memory to each row's own date and is inclusive at both ends.
        // Dates are compared as strings, which matches chronology only when every date uses one
        // fixed-width format such as yyyy-MM-dd. When any bound is set, undated rows are removed;
        // when neither is set, they stay.
        boolean noRange = (from == null || from.isBlank()) && (to == null || to.isBlank());
        if (!noRange) {
            rows.removeIf(r -> {
                String d = r.date();
                if (d == null) return true;
                if (from != null && !from.isBlank() && d.compareTo(from) < 0) return true;
                if (to != null && !to.isBlank() && d.compareTo(to) > 0) return true;
                return false;
            });
        }

        // 날짜 최신순 (날짜 없는 행은 맨 아래)
        rows.sort((a, b) -> {
            // Sorting is by descending string order. A missing date becomes "", which sorts below
            // any non-empty date, so undated rows end up last.
            String da = a.date() == null ? "" : a.date();
            String db = b.date() == null ? "" : b.date();
            return db.compareTo(da);
        });
        return rows;
    }

    @Transactional(readOnly = true)
    public List<ExpenseItemRow> getItems(Long companyId, String from, String to,
                                         String bank, String q) {
        // The keyword match is a case-insensitive substring search over name, plate and content
        // joined with spaces. The bank filter is exact and case-sensitive, so rows without a bank
        // drop out whenever a bank is given.
        String keyword = q != null ? q.trim().toLowerCase() : "";
        boolean allBanks = (bank == null || bank.isBlank());
        return getItems(companyId, from, to).stream()
                .filter(r -> allBanks || bank.equals(r.bank()))
                .filter(r -> keyword.isEmpty()
                        || (nz(r.vehicleName()) + " " + nz(r.vehiclePlate()) + " " + nz(r.content()))
                            .toLowerCase().contains(keyword))
                .toList();
    }

    private static String nz(String s) { return s != null ? s : ""; }

    // ── 차량 → 아이템 행 변환 ────────────────────────────────────
    private void addVehicleRows(List<ExpenseItemRow> rows, LedgerVehicleDto v) {
        String plate = v.getPlateNo();
        String name  = v.getVehicle();

        // 위탁차량은 구입·판매 대신 위탁료 수입만
        if (v.isConsignment()) {
            // A consignment vehicle yields at most one row: its fee, added only when both a
            // received date and a positive fee exist. The return skips its purchase, extra-cost
            // and sale fields.
            if (v.getConsignmentFeeReceivedAt() != null && isPositive(v.getConsignmentFee())) {
                rows.add(ExpenseItemRow.krw(v.getConsignmentFeeReceivedAt(),
                        plate, name, v.getConsignmentBank(),
                    "위탁료", v.getConsignmentFee(), BigDecimal.ZERO, true, true));
            }
            return;
        }

        // ── 구입 ── 분할 복수 행(계약금/중도금/잔금) 보존
        boolean hasPurchaseSplit = false;
        // Each positive split adds its own row, and zero, negative or null amounts add nothing.
        if (isPositive(v.getDepositAmount())) {
            rows.add(ExpenseItemRow.krw(v.getDepositPaidAt(),
                plate, name, v.getPurchaseBank(), "매입 계약금",
                v.getDepositAmount(), purchaseVat(v.getTaxType(), v.getDepositAmount()), false, true));
            hasPurchaseSplit = true;
        }
        List<LedgerVehicleDto.InterimItemDto> interims = v.getInterimPayments();
        // A listed set of interim payments takes priority; the single interim amount field is read
        // only when the list is null or empty.
        if (interims != null && !interims.isEmpty()) {
            for (LedgerVehicleDto.InterimItemDto it : interims) {
                if (!isPositive(it.amount())) continue;
                rows.add(ExpenseItemRow.krw(it.paidAt(),
                    plate, name, v.getPurchaseBank(), "매입 중도금",
                    it.amount(), purchaseVat(v.getTaxType(), it.amount()), false, true));
                hasPurchaseSplit = true;
            }
        } else if (isPositive(v.getInterimAmount())) {
            rows.add(ExpenseItemRow.krw(v.getInterimPaidAt(),
                plate, name, v.getPurchaseBank(), "매입 중도금",
                v.getInterimAmount(), purchaseVat(v.getTaxType(), v.getInterimAmount()), false, true));
            hasPurchaseSplit = true;
        }
        if (isPositive(v.getRemainderAmount())) {
            rows.add(ExpenseItemRow.krw(v.getRemainderPaidAt(),
                plate, name, v.getPurchaseBank(), "매입 잔금",
                v.getRemainderAmount(), purchaseVat(v.getTaxType(), v.getRemainderAmount()), false, true));
            hasPurchaseSplit = true;
        }
        // 분할이 하나도 없을 때만 총액 폴백
        if (!hasPurchaseSplit && isPositive(v.getPurchaseAmount())) {
            // Example: no deposit, interim or remainder, a purchase total of 11,000,000 and a
            // taxable type give one row with VAT 1,000,000. When any split row was added this
            // total is skipped, so the purchase is not counted twice.
            rows.add(ExpenseItemRow.krw(v.getPurchasedAt(),
                plate, name, v.getPurchaseBank(), "매입",
                v.getPurchaseAmount(), purchaseVat(v.getTaxType(), v.getPurchaseAmount()), false, v.isCanceled()));
        }

        // ── 기타비용(추가 아이템) ── 차량별 항목 유지
        if (v.getExtraItems() != null) {
            for (LedgerVehicleDto.ExtraItemDto e : v.getExtraItems()) {
                BigDecimal amt = e.amount();
                if (!isPositive(amt)) continue;
                // VAT is extracted only when the flag is exactly TRUE; false or null give zero.
                BigDecimal vat = Boolean.TRUE.equals(e.vatRefundable()) ? vatAmount(amt) : BigDecimal.ZERO;
                // 항목별 출금계좌 우선, 없으면 기본 지출계좌
                String bank = (e.bank() != null && !e.bank().isBlank())
                        ? e.bank() : v.getExtraCostBank();
                rows.add(ExpenseItemRow.krw(e.paidAt(),
                    plate, name, bank, e.name(), amt, vat, false, true));
            }
        }

        // ── 판매 ── 분할 복수 행(계약금/중도금/잔금) 보존
        boolean hasSaleSplit = false;
        if (isPositive(v.getSaleDepositAmount())) {
            rows.add(saleRow(v, v.getSaleDepositReceivedAt(), "매출 계약금", v.getSaleDepositAmount()));
            hasSaleSplit = true;
        }
        if (isPositive(v.getSaleInterimAmount())) {
            rows.add(saleRow(v, v.getSaleInterimReceivedAt(), "매출 중도금", v.getSaleInterimAmount()));
            hasSaleSplit = true;
        }
        if (isPositive(v.getSaleRemainderAmount())) {
            rows.add(saleRow(v, v.getSaleRemainderReceivedAt(), "매출 잔금", v.getSaleRemainderAmount()));
            hasSaleSplit = true;
        }
        // 분할이 하나도 없을 때만 총액 폴백
        // 디파짓으로 충당된 금액(KRW 환산)은 매출 총액에서 제외한다
        if (!hasSaleSplit && isPositive(v.getSaleAmountKrw())) {
            // Example: a 10,000,000 KRW sale with 2,000 USD of deposit applied at rate 1,300 gives
            // 10,000,000 − 2,600,000 = 7,400,000, in a row labelled as the remainder after the
            // deposit. If the deposit cannot be converted, the full amount stays under the plain
            // label. If the deposit covers everything, no row is added. This fallback uses the KRW
            // total directly, not saleRow.
            BigDecimal unpaid = v.getSaleAmountKrw();
            BigDecimal usedKrw = depositUsedKrw(v);
            if (usedKrw != null) unpaid = unpaid.subtract(usedKrw);
            if (isPositive(unpaid)) {
                rows.add(ExpenseItemRow.krw(v.getExportedAt(),
                    plate, name, v.getSaleBank(),
                    usedKrw != null ? "매출(디파짓 사용 뺀 나머지)" : "매출",
                    unpaid, BigDecimal.ZERO, true, false));
            }
        }
    }

    // 디파짓으로 충당된 외화금액을 KRW로 환산. 불가(=KRW 아님 && 환율 없음)하면 null → 전액을 매출 행으로 둠
    private static BigDecimal depositUsedKrw(LedgerVehicleDto v) {
        // Returns null rather than zero so the caller can tell "nothing subtracted" apart and pick
        // the label. A blank or missing currency counts as KRW, and the code is trimmed and
        // upper-cased before comparing.
        if (!isPositive(v.getSaleDepositApplied())) return null;
        String currency = (v.getSaleCurrency() == null || v.getSaleCurrency().isBlank())
                ? "KRW" : v.getSaleCurrency().trim().toUpperCase();
        if ("KRW".equals(currency)) return v.getSaleDepositApplied();
        return isPositive(v.getSaleExchangeRate())
                ? toKrw(v.getSaleDepositApplied(), v.getSaleExchangeRate())
                : null;
    }

    // 판매 분할 한 건 → 행 생성.
    // KRW면 그대로, 외화+환율 있으면 KRW 환산, 외화+환율 없으면 원금액을 그대로 가격 자리에 두고 외화 원금액 보존
    private static ExpenseItemRow saleRow(LedgerVehicleDto v, String date, String content, BigDecimal amount) {
        String currency = (v.getSaleCurrency() == null || v.getSaleCurrency().isBlank())
                ? "KRW" : v.getSaleCurrency().trim().toUpperCase();
        if ("KRW".equals(currency)) {
            return ExpenseItemRow.krw(date, v.getPlateNo(), v.getVehicle(), v.getSaleBank(),
                    content, amount, BigDecimal.ZERO, true, true);
        }
        // 외화: 환율 있으면 KRW 환산(가격), 없으면 원금액 그대로
        BigDecimal rate = isPositive(v.getSaleExchangeRate()) ? v.getSaleExchangeRate() : null;
        // Example: 9.89 USD at rate 1,350 gives 13,351.5, which rounds half up to 13,352. Without
        // a positive rate, the foreign amount itself fills the price slot and the rate stays null.
        // The Excel export checks that null rate to blank the price cell and add its note.
        BigDecimal krw = rate != null ? toKrw(amount, rate) : amount;
        return new ExpenseItemRow(date, v.getPlateNo(), v.getVehicle(), v.getSaleBank(),
                content, krw, BigDecimal.ZERO, true, currency, amount, rate, true);
    }

    // ── 부품 → 아이템 행 변환 ────────────────────────────────────
    private void addPartsRows(List<ExpenseItemRow> rows, LedgerPartsDto p) {
        // Parts rows carry no plate, and none of the parts rows below carries VAT.
        String name = partsName(p);

        // ── 구입 ── 분할 복수 행(계약금/중도금/잔금) 보존
        boolean hasPurchaseSplit = false;
        if (isPositive(p.getDepositAmount())) {
            rows.add(ExpenseItemRow.krw(p.getDepositPaidAt(),
                null, name, p.getPurchaseBank(), "매입 계약금",
                p.getDepositAmount(), BigDecimal.ZERO, false, true));
            hasPurchaseSplit = true;
        }
        List<LedgerPartsDto.InterimItemDto> interims = p.getInterimPayments();
        if (interims != null && !interims.isEmpty()) {
            for (LedgerPartsDto.InterimItemDto it : interims) {
                if (!isPositive(it.amount())) continue;
                rows.add(ExpenseItemRow.krw(it.paidAt(),
                    null, name, p.getPurchaseBank(), "매입 중도금",
                    it.amount(), BigDecimal.ZERO, false, true));
                hasPurchaseSplit = true;
            }
        } else if (isPositive(p.getInterimAmount())) {
            rows.add(ExpenseItemRow.krw(p.getInterimPaidAt(),
                null, name, p.getPurchaseBank(), "매입 중도금",
                p.getInterimAmount(), BigDecimal.ZERO, false, true));
            hasPurchaseSplit = true;
        }
        if (isPositive(p.getRemainderAmount())) {
            rows.add(ExpenseItemRow.krw(p.getRemainderPaidAt(),
                null, name, p.getPurchaseBank(), "매입 잔금",
                p.getRemainderAmount(), BigDecimal.ZERO, false, true));
            hasPurchaseSplit = true;
        }
        // 분할이 하나도 없을 때만 총액 폴백
        if (!hasPurchaseSplit && isPositive(p.getPurchaseAmount())) {
            rows.add(ExpenseItemRow.krw(p.getPurchasedAt(),
                null, name, p.getPurchaseBank(), "매입",
                p.getPurchaseAmount(), BigDecimal.ZERO, false, false));
        }

        // ── 기타비용(추가 아이템) ── 항목별 유지, 기본 출금계좌 fallback
        if (p.getExtraItems() != null) {
            for (LedgerPartsDto.ExtraItemDto e : p.getExtraItems()) {
                if (!isPositive(e.amount())) continue;
                String bank = (e.bank() != null && !e.bank().isBlank())
                        ? e.bank() : p.getExtraCostBank();
                rows.add(ExpenseItemRow.krw(e.paidAt(),
                    null, name, bank, e.name(), e.amount(), BigDecimal.ZERO, false, true));
            }
        }

        // ── 판매 ── 분할 복수 행(계약금/중도금/잔금) 보존
        boolean hasSaleSplit = false;
        if (isPositive(p.getSaleDepositAmount())) {
            rows.add(ExpenseItemRow.krw(p.getSaleDepositReceivedAt(),
                null, name, p.getSaleBank(), "매출 계약금",
                p.getSaleDepositAmount(), BigDecimal.ZERO, true, true));
            hasSaleSplit = true;
        }
        if (isPositive(p.getSaleInterimAmount())) {
            rows.add(ExpenseItemRow.krw(p.getSaleInterimReceivedAt(),
                null, name, p.getSaleBank(), "매출 중도금",
                p.getSaleInterimAmount(), BigDecimal.ZERO, true, true));
            hasSaleSplit = true;
        }
        if (isPositive(p.getSaleRemainderAmount())) {
            rows.add(ExpenseItemRow.krw(p.getSaleRemainderReceivedAt(),
                null, name, p.getSaleBank(), "매출 잔금",
                p.getSaleRemainderAmount(), BigDecimal.ZERO, true, true));
            hasSaleSplit = true;
        }
        // 분할이 하나도 없을 때만 총액 폴백
        if (!hasSaleSplit && isPositive(p.getSaleAmountKrw())) {
            // Unlike vehicles, a parts sale is always treated as KRW and no applied deposit is
            // subtracted.
            rows.add(ExpenseItemRow.krw(p.getExportedAt(),
                null, name, p.getSaleBank(), "매출",
                p.getSaleAmountKrw(), BigDecimal.ZERO, true, false));
        }
    }

    /**
     * Falls back to the item type when the description is null or blank; the item type itself may
     * be null.
     */
    private static String partsName(LedgerPartsDto p) {
        if (p.getDescription() != null && !p.getDescription().isBlank()) return p.getDescription();
        return p.getItemType();
    }

    // ── 공통 헬퍼 ────────────────────────────────────────────────
    private static BigDecimal toKrw(BigDecimal amount, BigDecimal rate) {
        // Rounds to whole won, half up.
        return amount.multiply(rate).setScale(0, java.math.RoundingMode.HALF_UP);
    }

    /**
     * Null counts as not positive, so every gate built on this skips missing amounts as well as
     * zero and negative ones.
     */
    private static boolean isPositive(BigDecimal v) {
        return v != null && v.compareTo(BigDecimal.ZERO) > 0;
    }

    private static BigDecimal purchaseVat(String taxType, BigDecimal amount) {
        // Only the exact lowercase string "none" disables VAT. Any other value, null included,
        // goes through the VAT-inclusive calculation.
        if ("none".equals(taxType)) return BigDecimal.ZERO;
        return vatAmount(amount);
    }

    // 부가세 = 금액 × 10/110 (금액에 부가세 포함 기준)
    private static BigDecimal vatAmount(BigDecimal amount) {
        // Treats the amount as including 10% VAT: 11,000 gives 110,000 / 110 = 1,000, and 1,000
        // gives 10,000 / 110 = 90.9…, which rounds half up to 91.
        return amount.multiply(BigDecimal.TEN)
                .divide(BigDecimal.valueOf(110), 0, RoundingMode.HALF_UP);
    }
}
