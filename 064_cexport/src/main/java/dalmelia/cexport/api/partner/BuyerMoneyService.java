/*
 * Builds one buyer's settlement statement from that buyer's vehicle and parts sales and deposit
 * ledger entries. load first fetches the buyer within the company. It turns each sale target into
 * a Line via toLine and into up to four Receipt rows via addReceipts, then sorts the receipts.
 * summarize then groups lines by currency and joins in the per-currency deposit balances.
 * Foreign-currency amounts convert through each item's own exchange rate, and a missing rate makes
 * totals null rather than zero. getMoney returns only the summary and receipts of the same
 * Statement, and every helper is static, so no state is shared between calls.
 */
package dalmelia.cexport.api.partner;

import dalmelia.cexport.api.partner.dto.response.BuyerMoneyDto;
import dalmelia.cexport.api.partner.dto.response.BuyerMoneyDto.CurrencySummary;
import dalmelia.cexport.api.partner.dto.response.BuyerMoneyDto.Kind;
import dalmelia.cexport.api.partner.dto.response.BuyerMoneyDto.Receipt;
import dalmelia.cexport.domain.partner.Buyer;
import dalmelia.cexport.domain.partner.BuyerDepositEntry;
import dalmelia.cexport.domain.partner.BuyerDepositEntryType;
import dalmelia.cexport.domain.vehicle.Parts;
import dalmelia.cexport.domain.vehicle.Vehicle;
import dalmelia.cexport.global.error.BusinessException;
import dalmelia.cexport.global.error.ErrorCode;
import dalmelia.cexport.repository.BuyerDepositBalanceRow;
import dalmelia.cexport.repository.BuyerDepositEntryRepository;
import dalmelia.cexport.repository.BuyerRepository;
import dalmelia.cexport.repository.PartsRepository;
import dalmelia.cexport.repository.VehicleRepository;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import lombok.RequiredArgsConstructor;

import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.util.StringUtils;

@Service
@RequiredArgsConstructor
public class BuyerMoneyService {

    /**
     * Used as the currency when a vehicle has none and for every parts line; KRW lines skip rate
     * conversion entirely.
     */
    private static final String KRW = "KRW";

    /** 판매금 3종 — 차량·부품 공통. */
    private static final List<String> INSTALLMENTS = List.of("계약금", "중도금", "잔금");
    /** 디파짓 사용분의 installment 라벨. */
    static final String DEPOSIT_USE = "디파짓 사용";
    /** 수금 이력 정렬용 installment 순번 — 판매금 3종 + 디파짓 사용. 정렬키 전용. */
    private static final List<String> RECEIPT_KINDS =
            List.of("계약금", "중도금", "잔금", DEPOSIT_USE);

    /** 날짜 desc(미정 뒤) → kind → id desc → installment 순번 desc. */
    private static final Comparator<Receipt> RECEIPT_ORDER =
            Comparator.comparing(Receipt::date, Comparator.nullsLast(Comparator.reverseOrder()))
                    .thenComparing(BuyerMoneyDto.Receipt::kind)
                    .thenComparing(Receipt::refId, Comparator.reverseOrder())
                    .thenComparing(r -> RECEIPT_KINDS.indexOf(r.installment()),
                            Comparator.reverseOrder());

    /**
     * Injected through the Lombok-generated constructor; every query below passes companyId along
     * with buyerId.
     */
    private final BuyerRepository buyerRepository;
    private final VehicleRepository vehicleRepository;
    private final PartsRepository partsRepository;
    private final BuyerDepositEntryRepository depositEntryRepository;

    /** 통화별 소계와 수금 이력만 담은 DTO. */
    @Transactional(readOnly = true)
    public BuyerMoneyDto getMoney(Long companyId, Long buyerId) {
        // Runs the full load and drops buyerName and lines, so it costs the same queries as load.
        Statement s = load(companyId, buyerId);
        return new BuyerMoneyDto(s.summary(), s.receipts());
    }

    /**
     * 단일 바이어의 정산 집계. 차량·부품 라인, 라인별 수금 이력, 통화별 소계를 한 번에 만든다.
     */
    @Transactional(readOnly = true)
    public Statement load(Long companyId, Long buyerId) {
        // An unknown buyer, or one outside this company, raises BUYER_NOT_FOUND before any sale or
        // deposit query runs.
        Buyer buyer = buyerRepository.findByIdAndCompanyId(buyerId, companyId)
                .orElseThrow(() -> new BusinessException(ErrorCode.BUYER_NOT_FOUND));

        List<Line> lines = new ArrayList<>();
        List<Receipt> receipts = new ArrayList<>();

        // 차량별 '디파짓 사용' 거래 날짜 — 같은 차량에 여러 건이면 첫 건을 쓴다.
        Map<Long, LocalDate> useDates = depositEntryRepository
                .findByCompanyIdAndBuyerIdAndType(companyId, buyerId, BuyerDepositEntryType.USE)
                .stream()
                .collect(Collectors.toMap(BuyerDepositEntry::getVehicleId, BuyerDepositEntry::getEntryDate,
                        (a, b) -> a));

        for (Vehicle v : vehicleRepository.findSaleTargetsByBuyer(companyId, buyerId)) {
            String currency = currencyOf(v.getSaleCurrency());
            // For a foreign-currency vehicle a null, zero or negative rate becomes null, e.g. a
            // USD sale with rate 0 counts as having no rate. For KRW the rate is always null.
            // useDates.get yields null for a vehicle with no USE entry, so its deposit-use receipt
            // has no date.
            SaleInput in = new SaleInput(currency,
                    KRW.equals(currency) ? null : positiveOrNull(v.getSaleExchangeRate()),
                    v.getSaleAmountKrw(), v.getSaleDepositAmount(), v.getSaleDepositReceivedAt(),
                    v.getSaleInterimAmount(), v.getSaleInterimReceivedAt(),
                    v.getSaleRemainderAmount(), v.getSaleRemainderReceivedAt(),
                    v.getSaleDepositApplied(), useDates.get(v.getId()));
            lines.add(toLine(Kind.VEHICLE, v.getId(), v.getPlateNo(), v.getVin(),
                    v.getDisplayName(), v.getPurchasedAt(), v.getExportedAt(),
                    v.getSaleRemainderDueDate(), in));
            addReceipts(receipts, Kind.VEHICLE, v.getId(), vehicleLabel(v), in);
        }
        // Parts are always KRW with no rate and no deposit-use amount, so parts lines are never
        // rate-missing and give at most three receipts.
        for (Parts p : partsRepository.findSaleTargetsByBuyer(companyId, buyerId)) {
            SaleInput in = new SaleInput(KRW, null, p.getSaleAmountKrw(),
                    p.getSaleDepositAmount(), p.getSaleDepositReceivedAt(), p.getSaleInterimAmount(),
                    p.getSaleInterimReceivedAt(), p.getSaleRemainderAmount(),
                    p.getSaleRemainderReceivedAt(), null, null); // 부품은 디파짓 연동 없음
            // One name serves both the line and its receipts, whereas vehicle receipts use
            // vehicleLabel with the plate in front.
            String name = partsName(p);
            lines.add(toLine(Kind.PARTS, p.getId(), null, null, name,
                    p.getPurchasedAt(), p.getExportedAt(), p.getSaleRemainderDueDate(), in));
            addReceipts(receipts, Kind.PARTS, p.getId(), name, in);
        }
        // Sorted once after both loops, so vehicle and parts receipts interleave. Order is newest
        // date first with undated last, then kind, then higher id first. Within one item, deposit
        // use comes first, then remainder, interim and down payment.
        receipts.sort(RECEIPT_ORDER);

        // 통화별 디파짓 잔액 — 같은 통화 행은 합산한다.
        Map<String, BigDecimal> depositBalances = depositEntryRepository
                .balancesOf(companyId, List.of(buyerId)).stream()
                .collect(Collectors.toMap(
                        BuyerDepositBalanceRow::currency, BuyerDepositBalanceRow::balance,
                        BigDecimal::add));

        // Balance rows sharing a currency were added together by the toMap merge function, so
        // repeated currencies in balancesOf add up instead of throwing.
        return new Statement(buyer.getName(), lines,
                summarize(lines, depositBalances), receipts);
    }

    private static Line toLine(Kind kind, Long id, String plateNo, String vin, String name,
                               LocalDate purchasedAt, LocalDate exportedAt, LocalDate dueDate,
                               SaleInput in) {
        boolean krw = KRW.equals(in.currency());
        // True only for a foreign-currency line whose rate was null or removed by positiveOrNull.
        boolean rateMissing = !krw && in.rate() == null;
        BigDecimal depositUsed = nz(in.depositUsed());
        // received 는 현금 수금 + 디파짓 사용액의 단순 합이다.
        BigDecimal received = nz(in.deposit()).add(nz(in.interim())).add(nz(in.remainder()))
                .add(depositUsed);
        // 건별 환율로 KRW 환산한다. 환율이 비면 환산하지 않는다.
        BigDecimal receivedKrw = krw || rateMissing ? received
                : received.multiply(in.rate()).setScale(0, RoundingMode.HALF_UP);
        BigDecimal totalKrw = nz(in.totalKrw());
        // A null, zero or negative KRW total marks the line as having no sale amount; it then
        // shows received as its total and zero unpaid.
        boolean noTotal = totalKrw.signum() <= 0;
        // The paid-off test runs in KRW and includes deposit use, e.g. a total of 10,000,000
        // against 7,000 USD at 1,450 gives 10,150,000, so the line is paid off.
        boolean paidOff = !noTotal && !rateMissing && receivedKrw.compareTo(totalKrw) >= 0;

        BigDecimal saleTotal;
        BigDecimal unpaid;
        if (noTotal) {
            saleTotal = received;          // 판매 금액이 없으면 받은 돈을 합계로 쓴다
            unpaid = BigDecimal.ZERO;
        } else if (rateMissing) {
            saleTotal = null;              // 환율 부재 → 환산 불가. null 로 보내야
            unpaid = null;                 //   0 으로 보이지 않는다
        } else {
            // Unpaid is found in KRW and clamped at zero for overpayment, then converted back.
            // Example: total 10,000,000, received 5,000 USD at 1,300 gives receivedKrw 6,500,000
            // and unpaidKrw 3,500,000. That makes unpaid 2,692 USD and saleTotal 7,692 USD, each
            // rounded to whole units on its own.
            BigDecimal unpaidKrw = totalKrw.subtract(receivedKrw).max(BigDecimal.ZERO);
            saleTotal = krw ? totalKrw : totalKrw.divide(in.rate(), 0, RoundingMode.HALF_UP);
            unpaid = krw ? unpaidKrw : unpaidKrw.divide(in.rate(), 0, RoundingMode.HALF_UP);
        }

        String currency = in.currency();
        // A rate-missing line with a positive total counts as receivable, because paidOff is false
        // whenever the rate is missing.
        boolean receivable = !noTotal && !paidOff;
        // Raised only when there is a total to convert; a rate-missing line with no total is
        // reported as noTotal instead.
        boolean missingRate = !noTotal && rateMissing;
        // Takes the latest non-null date of the three payments and the deposit use, without
        // checking that an amount goes with each date.
        LocalDate lastReceivedAt = latest(in.depositAt(), in.interimAt(), in.remainderAt(),
                in.depositUsedAt());
        return new Line(kind, id, plateNo, vin, name, purchasedAt, exportedAt, currency, saleTotal,
                received, depositUsed, unpaid, receivable, noTotal, missingRate, lastReceivedAt,
                dueDate);
    }

    /** 라인의 수금 이력 — 금액이 있는 항목만, 최대 4건. */
    private static void addReceipts(List<Receipt> out, Kind kind, Long id, String tradeName,
                                    SaleInput in) {
        // Each call checks its own amount, so a line adds between zero and four receipts in fixed
        // installment order.
        addReceipt(out, kind, id, tradeName, INSTALLMENTS.get(0), in.deposit(), in.depositAt(), in);
        addReceipt(out, kind, id, tradeName, INSTALLMENTS.get(1), in.interim(), in.interimAt(), in);
        addReceipt(out, kind, id, tradeName, INSTALLMENTS.get(2), in.remainder(), in.remainderAt(), in);
        // 디파짓 사용분도 현금 수금과 같이 이력에 넣는다.
        addReceipt(out, kind, id, tradeName, DEPOSIT_USE, in.depositUsed(),
                in.depositUsedAt(), in);
    }

    /** 한 항목만 — null/0 이면 안 넣는다. */
    private static void addReceipt(List<Receipt> out, Kind kind, Long id, String tradeName,
                                   String installment, BigDecimal amount, LocalDate date,
                                   SaleInput in) {
        // Null, zero and negative amounts are skipped, so only money actually received is listed.
        if (amount == null || amount.signum() <= 0) return;
        boolean krw = KRW.equals(in.currency());
        // Converts at the line's rate and rounds to whole won, e.g. 1,234.50 USD at 1,300.5 is
        // 1,605,467.25, which becomes 1,605,467. Without a rate amountKrw is null, yet the receipt
        // is still listed.
        BigDecimal amountKrw = krw ? amount
                : in.rate() != null
                ? amount.multiply(in.rate()).setScale(0, RoundingMode.HALF_UP)
                : null;                       // 환율 부재 → KRW 산정 불가
        // LocalDate.toString gives ISO yyyy-MM-dd, so the comparator's string ordering matches
        // date order. The rate is sent only for foreign currency.
        out.add(new Receipt(date != null ? date.toString() : null, kind, id, tradeName, installment,
                in.currency(), amount, krw ? null : in.rate(), amountKrw));
    }

    /** 통화별 소계 — 통화코드 오름차순. 라인 없이 디파짓 잔액만 있는 통화도 포함한다. */
    private static List<CurrencySummary> summarize(List<Line> lines,
                                                   Map<String, BigDecimal> depositBalances) {
        // TreeMap and TreeSet keep currencies in ascending code order. Deposits can only add
        // currencies to this set, and only when their balance is non-zero.
        Map<String, List<Line>> byCurrency = lines.stream()
                .collect(Collectors.groupingBy(Line::currency, TreeMap::new, Collectors.toList()));
        // 잔액이 0 이 아닌 디파짓 통화는 라인이 0건이어도 소계에 올린다.
        TreeSet<String> currencies = new TreeSet<>(byCurrency.keySet());
        depositBalances.forEach((currency, balance) -> {
            if (balance.signum() != 0) currencies.add(currency);
        });
        return currencies.stream()
                .map(currency -> {
                    // A deposit-only currency gets an empty list, so every sum and count is zero
                    // and only the deposit balance shows.
                    List<Line> ls = byCurrency.getOrDefault(currency, List.of());
                    // 수금 액면·디파짓 사용액은 환율 부재 라인을 뺀다. 건수는 전부 센다.
                    List<Line> priced = ls.stream().filter(l -> !l.rateMissing()).toList();
                    // saleTotal and unpaid are null on rate-missing lines, so sum drops those
                    // lines by itself. received and depositUsed are never null, which is why they
                    // must use the filtered priced list.
                    return new CurrencySummary(currency,
                            sum(ls, Line::saleTotal), sum(priced, Line::received), sum(ls, Line::unpaid),
                            count(ls, l -> l.kind() == Kind.VEHICLE),
                            count(ls, l -> l.kind() == Kind.PARTS),
                            count(ls, Line::receivable),
                            count(ls, Line::noTotal),
                            count(ls, Line::rateMissing),
                            sum(priced, Line::depositUsed),
                            // 잔액이 없는 통화는 0
                            depositBalances.getOrDefault(currency, BigDecimal.ZERO));
                })
                .toList();
    }

    /** null 값은 건너뛰고 합산한다. */
    private static BigDecimal sum(List<Line> lines, Function<Line, BigDecimal> field) {
        // Reducing from ZERO makes an empty or all-null list sum to 0, never null.
        return lines.stream().map(field).filter(Objects::nonNull).reduce(BigDecimal.ZERO, BigDecimal::add);
    }

    private static int count(List<Line> lines, Predicate<Line> test) {
        // The long count is cast to int for the DTO.
        return (int) lines.stream().filter(test).count();
    }

    private static String currencyOf(String raw) {
        return raw != null ? raw : KRW;
    }

    private static BigDecimal positiveOrNull(BigDecimal rate) {
        // Rejecting zero keeps the later divide calls in toLine from dividing by zero.
        return rate != null && rate.signum() > 0 ? rate : null;
    }

    /** 번호판 + 차명. 빈 번호판이면 차명만 (leading 공백 방지). */
    private static String vehicleLabel(Vehicle v) {
        String plate = v.getPlateNo() != null ? v.getPlateNo().trim() : "";
        // Example: plate " AB123 " and name "Sonata" give "AB123 Sonata". A null or blank plate
        // gives just "Sonata", because the outer trim removes the joining space.
        return (plate + " " + v.getDisplayName()).trim();
    }

    /** description 이 있으면 그걸 쓰고, 없으면 itemType. */
    private static String partsName(Parts p) {
        // A description that is empty or only whitespace falls back to itemType.
        return !StringUtils.hasText(p.getDescription()) ? p.getItemType() : p.getDescription();
    }

    /** null 을 뺀 가장 늦은 날짜, 없으면 null. */
    private static LocalDate latest(LocalDate... dates) {
        // With no dates, or only nulls, the result is null.
        return Stream.of(dates).filter(Objects::nonNull).max(Comparator.naturalOrder()).orElse(null);
    }

    private static BigDecimal nz(BigDecimal v) {
        // Lets absent amounts count as zero in totals and comparisons.
        return v != null ? v : BigDecimal.ZERO;
    }

    /** 차량·부품 판매 입력을 한 묶음으로. */
    private record SaleInput(
            String currency, BigDecimal rate, BigDecimal totalKrw,
            BigDecimal deposit, LocalDate depositAt,
            BigDecimal interim, LocalDate interimAt,
            BigDecimal remainder, LocalDate remainderAt,
            BigDecimal depositUsed, LocalDate depositUsedAt) {}

    /**
     * 라인 1건 — 차량 또는 부품. 표시 금액은 전부 라인 통화.
     */
    public record Line(
            Kind kind, Long id, String plateNo, String vin, String name,
            LocalDate purchasedAt, LocalDate exportedAt,
            String currency, BigDecimal saleTotal, BigDecimal received, BigDecimal depositUsed,
            BigDecimal unpaid, boolean receivable, boolean noTotal, boolean rateMissing,
            LocalDate lastReceivedAt, LocalDate remainderDueDate) {}

    /**
     * 바이어 1명 집계 — 라인, 통화별 소계, 수금 이력.
     */
    public record Statement(
            String buyerName, List<Line> lines,
            List<CurrencySummary> summary, List<Receipt> receipts
    ) {}
}
