package dalmelia.cexport.api.ledger;

import dalmelia.cexport.api.fx.FxRateService;
import dalmelia.cexport.api.ledger.dto.request.SaleReceiptRequest;
import dalmelia.cexport.api.ledger.dto.response.SaleReceiptResultDto;
import dalmelia.cexport.api.partner.BuyerDepositService;
import dalmelia.cexport.domain.partner.Buyer;
import dalmelia.cexport.domain.partner.BuyerDepositEntry;
import dalmelia.cexport.domain.vehicle.SaleReceiptSlot;
import dalmelia.cexport.domain.vehicle.Vehicle;
import dalmelia.cexport.domain.vehicle.VehicleStage;
import dalmelia.cexport.global.error.BusinessException;
import dalmelia.cexport.global.error.ErrorCode;
import dalmelia.cexport.repository.BuyerDepositEntryRepository;
import dalmelia.cexport.repository.BuyerRepository;
import dalmelia.cexport.repository.VehicleRepository;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import lombok.RequiredArgsConstructor;

import org.springframework.stereotype.Service;
import org.springframework.transaction.PlatformTransactionManager;
import org.springframework.transaction.support.TransactionTemplate;

/**
 * 한 명의 구매자가 여러 대에 대해 하나로 보낸 입금을 차 카드에 나눠 장부에 담는다.
 *
 * <p>한 번의 입금은 여러 차에 적용될 수 있고, 남은 돈은 바이어 예치금으로 보관된다.</p>
 */
@Service
@RequiredArgsConstructor
public class SaleReceiptService {

    /** 원화 통화 코드 */
    private static final String KRW = "KRW";
    /** 15자리 금액 상한 */
    private static final BigDecimal MAX_AMOUNT = new BigDecimal("999999999999999");
    /** 남은 돈 예치금 메모 */
    private static final String SURPLUS_MEMO = "여러 대 한 번에 입금 — 남은 돈";

    private final VehicleRepository vehicleRepository;
    private final BuyerRepository buyerRepository;
    private final BuyerDepositEntryRepository depositEntryRepository;
    private final FxRateService fxRateService;
    private final PlatformTransactionManager transactionManager;

    /**
     * 묶음 입금을 받는다. 환율 조회는 트랜잭션 밖에서 먼저 끝내고,
     * 검증+저장만 트랜잭션으로 묶는다.
     */
    public SaleReceiptResultDto receive(Long companyId, SaleReceiptRequest req) {
        // The currency is normalised once here. Every later check compares vehicles against this
        // value, and the surplus entry is stored in it.
        String currency = BuyerDepositEntry.normalizeCurrency(req.getCurrency());

        // 남은 돈의 환율. 사용자가 직접 준 환율이 있으면 그것을 쓰고,
        // 없으면 자동 환율로 채운다. 조회에 실패하면 rate=null 로 둔다
        BigDecimal surplusRate = req.getSurplus() == null ? null
                : surplusRate(companyId, currency, req.getReceivedAt(), req.getSurplus().getFxRate());

        // The vehicle row locks taken in save are held only for the length of this template. Any
        // rejection thrown inside rolls back every vehicle change and the surplus.
        return new TransactionTemplate(transactionManager).execute(status ->
                save(companyId, req, currency, surplusRate));
    }

    private SaleReceiptResultDto save(Long companyId, SaleReceiptRequest req, String currency,
                                      BigDecimal surplusRate) {
        // Vehicles are locked before any check, so the validation and the updates see the same row
        // state. An unknown ID has already thrown here, so v is never null below.
        Map<Long, Vehicle> vehicles = lockVehicles(companyId, req.getItems());
        Buyer buyer = buyerRepository.findByIdAndCompanyId(req.getBuyerId(), companyId)
                .orElseThrow(() -> new BusinessException(ErrorCode.BUYER_NOT_FOUND));

        // 은행 — 묶음이라 이름 하나만 받는다
        String bank = trimToNull(req.getBank());

        // ① 사전 전수 검증. 어느 한 대가 틀려도 한 대도 반영하지 않는다.
        Set<Long> seen = new HashSet<>();
        for (SaleReceiptRequest.Item item : req.getItems()) {
            Vehicle v = vehicles.get(item.getVehicleId());
            String label = BuyerDepositService.vehicleLabel(v);
            // lockVehicles drops repeated IDs, so without this check a repeated item would map to
            // the same vehicle and be applied twice.
            if (!seen.add(v.getId())) {
                reject(label, "같은 차가 두 번 들어 있어요.");
            }
            checkVehicle(v, label, buyer, currency);
            checkAmount(v, label, currency, item.getAmount());
        }

        // 남은 돈은 바이어 예치금으로 남긴다. 검증이 다 끝난 뒤에만 만든다
        BuyerDepositEntry surplus = req.getSurplus() == null ? null : BuyerDepositEntry.deposit(
                companyId, buyer.getId(), currency, req.getSurplus().getAmount(), req.getReceivedAt(),
                surplusRate, bank, SURPLUS_MEMO);

        // ② 검증이 끝났으니 이제 차례로 적용한다
        List<SaleReceiptResultDto.Applied> applied = new ArrayList<>();
        List<SaleReceiptResultDto.Skipped> skipped = new ArrayList<>();
        List<String> bankNotes = new ArrayList<>();

        for (SaleReceiptRequest.Item item : req.getItems()) {
            Vehicle v = vehicles.get(item.getVehicleId());
            String label = BuyerDepositService.vehicleLabel(v);
            // 소수점 금액은 앞의 검증에서 거절했으므로 정수 자리로만 맞춘다
            BigDecimal amount = item.getAmount().setScale(0, RoundingMode.UNNECESSARY);

            // 빈 수금 칸이 없으면 예외로 거절하지 않고 skipped 로 돌려준다
            SaleReceiptSlot slot = v.receiveSalePayment(amount, req.getReceivedAt());
            // A full vehicle is skipped, not rejected. The other vehicles still apply, and the
            // surplus is still saved.
            if (slot == null) {
                skipped.add(new SaleReceiptResultDto.Skipped(v.getId(), label,
                        "수금 칸 3개(계약금·중도금·잔금)가 다 찼어요."));
                continue;
            }
            applied.add(new SaleReceiptResultDto.Applied(v.getId(), label, slot, amount));

            if (bank != null) {
                fillSaleBank(v, label, bank, bankNotes);
            }
        }

        // The surplus is saved last, in the same transaction as the vehicle updates.
        Long depositEntryId = surplus == null ? null : depositEntryRepository.save(surplus).getId();
        return new SaleReceiptResultDto(applied, skipped, bankNotes, depositEntryId);
    }

    /**
     * 차를 중복 없이 ID 오름차순으로 잠가 불러온다.
     *
     * <p>못 찾은 차는 입력 오류로 거절한다.</p>
     */
    private Map<Long, Vehicle> lockVehicles(Long companyId, List<SaleReceiptRequest.Item> items) {
        // Locking in ascending ID order keeps concurrent receipts that share vehicles from waiting
        // on each other in opposite order.
        List<Long> ids = items.stream().map(SaleReceiptRequest.Item::getVehicleId)
                .distinct().sorted().toList();
        Map<Long, Vehicle> out = new HashMap<>();
        for (Long id : ids) {
            Vehicle v = vehicleRepository.findByIdAndCompanyIdForUpdate(id, companyId)
                    .orElseThrow(() -> new BusinessException(ErrorCode.INVALID_INPUT,
                            "찾을 수 없는 차가 있어요(#" + id + "). 목록을 새로 불러와 주세요."));
            out.put(id, v);
        }
        return out;
    }

    private static void checkVehicle(Vehicle v, String label, Buyer buyer, String currency) {
        if (v.getBuyer() == null || !Objects.equals(v.getBuyer().getId(), buyer.getId())) {
            reject(label, "이 바이어의 차가 아니에요.");
        }
        if (v.getStage() == VehicleStage.CANCELED) {
            reject(label, "매입취소한 차예요.");
        }
        if (v.isConsignment()) {
            reject(label, "위탁 차량은 차값이 화주 것이라 넣을 수 없어요.");
        }
        if (!v.saleCurrencyOrKrw().equals(currency)) {
            reject(label, "매출 통화가 " + v.saleCurrencyOrKrw() + "라서 " + currency
                    + " 입금에 넣을 수 없어요.");
        }
        if (!KRW.equals(currency)
                && (v.getSaleExchangeRate() == null || v.getSaleExchangeRate().signum() <= 0)) {
            reject(label, "매출 환율이 없어요. 매입/매출에서 환율을 먼저 넣어 주세요.");
        }
    }

    private static void checkAmount(Vehicle v, String label, String currency, BigDecimal amount) {
        if (amount.signum() <= 0) {
            reject(label, "입금액은 0보다 커야 해요.");
        }
        // stripTrailingZeros lets 1500.00 count as a whole number, while 1500.5 is rejected.
        if (amount.stripTrailingZeros().scale() > 0) {
            reject(label, "차 매출 금액은 소수점 없이 넣어 주세요.");
        }
        if (amount.compareTo(MAX_AMOUNT) > 0) {
            reject(label, "금액이 너무 커요.");
        }
        // 빈 수금 칸이 있는 차만 미수금 초과를 막는다
        if (v.firstEmptySaleSlot() != null && v.wouldExceedSaleTotal(amount)) {
            reject(label, "미수금보다 많아요. 최대 " + money(currency, maxReceivable(v, currency))
                    + "까지 넣을 수 있어요.");
        }
    }

    /** 지금 이 차에 넣을 수 있는 최대 정수 금액 */
    private static BigDecimal maxReceivable(Vehicle v, String currency) {
        // For non-KRW, checkVehicle has already ensured the rate is positive, so the division
        // cannot hit zero.
        BigDecimal rate = KRW.equals(currency) ? BigDecimal.ONE : v.getSaleExchangeRate();
        // The start is one above the floored estimate, then the loop steps down until
        // wouldExceedSaleTotal agrees. Example: sale 13,579,000 KRW at rate 1357.9 is 10000 units;
        // with 4000 received, x starts at 6001.
        BigDecimal x = v.getSaleAmountKrw().divide(rate, 10, RoundingMode.FLOOR)
                .subtract(v.receivedSaleAmount()).setScale(0, RoundingMode.FLOOR).add(BigDecimal.ONE);
        while (x.signum() > 0 && v.wouldExceedSaleTotal(x)) {
            x = x.subtract(BigDecimal.ONE);
        }
        // The result is never negative, even if more than the total has already been received.
        return x.max(BigDecimal.ZERO);
    }

    /** 매출 은행이 비어 있을 때만 채우고, 다르게 들어 있으면 안내만 남긴다 */
    private static void fillSaleBank(Vehicle v, String label, String bank, List<String> notes) {
        String current = trimToNull(v.getSaleBank());
        if (current == null) {
            v.updateBanks(null, bank, null, null, null);
        } else if (!current.equals(bank)) {
            notes.add(label + ": 매출 은행이 '" + current + "'(으)로 되어 있어 그대로 둬요."
                    + " 이 차의 받은 돈은 '" + current + "' 통장에 잡혀요.");
        }
    }

    /**
     * 남은 돈의 환율. 준 값이 없으면 그날 환율을 조회하고, 조회에 실패하면 null 로 둔다.
     */
    private BigDecimal surplusRate(Long companyId, String currency, LocalDate date, BigDecimal given) {
        // A rate given in the request wins even for KRW.
        if (given != null) {
            return given;
        }
        if (KRW.equals(currency)) {
            return BigDecimal.ONE;
        }
        try {
            // Only BusinessException is turned into null; other failures propagate before any
            // transaction starts. rate() itself is also null when the currency's auto input is
            // off, so the surplus can be stored without a rate that way too.
            return fxRateService.rateOn(companyId, date, currency).rate();
        } catch (BusinessException e) {
            return null;
        }
    }

    private static void reject(String label, String message) {
        // Every check failure ends here and prefixes the vehicle label, so the message names which
        // car failed.
        throw new BusinessException(ErrorCode.INVALID_INPUT, label + ": " + message);
    }

    /** "USD 1,500" 식으로 적는다 */
    private static String money(String currency, BigDecimal amount) {
        // This shows up to two decimals without padding, e.g. 1500 gives "USD 1,500" and 1357.9
        // gives "1,357.9".
        return currency + " " + new DecimalFormat("#,##0.##").format(amount);
    }

    private static String trimToNull(String v) {
        // Blank and whitespace-only input both become null, so an empty bank name never overwrites
        // or conflicts with a stored one.
        return v == null || v.isBlank() ? null : v.trim();
    }
}
