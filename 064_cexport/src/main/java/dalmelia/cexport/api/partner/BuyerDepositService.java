package dalmelia.cexport.api.partner;

import dalmelia.cexport.api.partner.dto.request.BuyerDepositRequest;
import dalmelia.cexport.api.partner.dto.response.BuyerDepositBalanceDto;
import dalmelia.cexport.api.partner.dto.response.BuyerDepositEntryDto;
import dalmelia.cexport.api.partner.dto.response.BuyerDepositsDto;
import dalmelia.cexport.api.partner.dto.response.DepositBalanceDto;
import dalmelia.cexport.api.partner.dto.response.DepositUsageDto;
import dalmelia.cexport.domain.company.CompanyType;
import dalmelia.cexport.domain.partner.Buyer;
import dalmelia.cexport.domain.partner.BuyerDepositEntry;
import dalmelia.cexport.domain.partner.BuyerDepositEntryType;
import dalmelia.cexport.domain.shipper.Shipper;
import dalmelia.cexport.domain.vehicle.Vehicle;
import dalmelia.cexport.domain.vehicle.VehicleStage;
import dalmelia.cexport.global.error.BusinessException;
import dalmelia.cexport.global.error.ErrorCode;
import dalmelia.cexport.repository.BuyerDepositBalanceRow;
import dalmelia.cexport.repository.BuyerDepositEntryRepository;
import dalmelia.cexport.repository.BuyerRepository;
import dalmelia.cexport.repository.CompanyRepository;
import dalmelia.cexport.repository.VehicleRepository;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.time.LocalDate;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.TreeMap;
import java.util.stream.Collectors;

import lombok.RequiredArgsConstructor;

import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

/**
 * 바이어 디파짓(선입금) 서비스 — 통화별 잔액, 입금·환불, 차량별 사용(차감).
 *
 * <p>차량당 사용 기록은 하나이고, 통화나 바이어가 바뀌면 기존 사용 기록을 지우고 새로 만든다.
 * 잔액을 바꾸는 작업은 바이어 행 락을 잡은 뒤 잔액이 음수가 되지 않는지 확인한다.
 */
@Service
@RequiredArgsConstructor
public class BuyerDepositService {

    /**
     * KRW amounts must be whole units, and KRW uses a fixed rate of 1.
     */
    private static final String KRW = "KRW";

    private final BuyerRepository buyerRepository;
    private final BuyerDepositEntryRepository entryRepository;
    private final VehicleRepository vehicleRepository;
    private final CompanyRepository companyRepository;

    // ── 조회 ─────────────────────────────────────────────────

    @Transactional(readOnly = true)
    public BuyerDepositsDto getDeposits(Long companyId, Long buyerId) {
        requireBuyer(companyId, buyerId);
        List<BuyerDepositEntry> entries =
                entryRepository.findByCompanyIdAndBuyerIdOrderByEntryDateDescIdDesc(companyId, buyerId);
        // 통화별 잔액 = signedAmount 합. 0이 되어도 그 통화 행은 유지.
        Map<String, BigDecimal> balances = new TreeMap<>();
        for (BuyerDepositEntry e : entries) {
            balances.merge(e.getCurrency(), e.signedAmount(), BigDecimal::add);
        }
        List<Long> usedVehicleIds = entries.stream()
                .map(BuyerDepositEntry::getVehicleId).filter(Objects::nonNull).distinct().toList();
        // A used vehicle that is not found here gets no label and no rate in its entry.
        Map<Long, Vehicle> vehicles = usedVehicles(companyId, usedVehicleIds);
        return new BuyerDepositsDto(
                balances.entrySet().stream()
                        .map(b -> new DepositBalanceDto(b.getKey(), b.getValue())).toList(),
                entries.stream()
                        .map(e -> entryDto(e, e.getVehicleId() != null ? vehicles.get(e.getVehicleId()) : null)).toList());
    }

    /**
     * 사용 거래는 차량의 매출 통화와 같을 때만 사용 환율을 함께 내린다.
     * 차량을 찾지 못하면 라벨 없이 거래만 내린다.
     */
    private static BuyerDepositEntryDto entryDto(BuyerDepositEntry e, Vehicle vehicle) {
        String label = vehicle != null ? vehicleLabel(vehicle) : null;
        // The rate is shown only while the vehicle's sale currency still matches the use currency.
        // Otherwise the vehicle's current rate does not apply to this entry.
        if (e.getType() == BuyerDepositEntryType.USE && vehicle != null
                && vehicle.saleCurrencyOrKrw().equals(e.getCurrency())) {
            return BuyerDepositEntryDto.from(e, label, usageRate(vehicle, e.getCurrency()));
        }
        return BuyerDepositEntryDto.from(e, label);
    }

    /** 여러 바이어의 통화별 잔액을 한 번에 조회. 잔액 0 통화는 제외, 통화순 정렬. */
    @Transactional(readOnly = true)
    public Map<Long, List<DepositBalanceDto>> balancesByBuyer(Long companyId, Collection<Long> buyerIds) {
        // With no buyers, the query is skipped.
        if (buyerIds.isEmpty()) {
            return Map.of();
        }
        // The rows are sorted before grouping, so each buyer's list is in currency order. A buyer
        // whose balances are all zero has no key in the map.
        return entryRepository.balancesOf(companyId, buyerIds).stream()
                .filter(r -> r.balance().signum() != 0)
                .sorted((a, b) -> a.currency().compareTo(b.currency()))
                .collect(Collectors.groupingBy(BuyerDepositBalanceRow::buyerId,
                        Collectors.mapping(r -> new DepositBalanceDto(r.currency(), r.balance()),
                                Collectors.toList())));
    }

    /** 회사 전체 바이어의 통화별 잔액(0 통화 제외). */
    @Transactional(readOnly = true)
    public List<BuyerDepositBalanceDto> companyBalances(Long companyId) {
        return entryRepository.balancesOfCompany(companyId).stream()
                .filter(r -> r.balance().signum() != 0)
                .map(BuyerDepositBalanceDto::from)
                .toList();
    }

    // ── 바이어 삭제 가드 ─────────────────────────────────────

    /**
     * 디파짓 기록이 하나라도 남아 있으면 거절한다 — 잔액이 0인 바이어여도 마찬가지.
     */
    @Transactional(readOnly = true)
    public void requireNoEntries(Long companyId, Long buyerId) {
        if (entryRepository.existsByCompanyIdAndBuyerId(companyId, buyerId)) {
            throw new BusinessException(ErrorCode.BUYER_HAS_DEPOSITS);
        }
    }

    // ── 입금 / 환급 ──────────────────────────────────────────

    @Transactional
    public BuyerDepositsDto deposit(Long companyId, Long buyerId, BuyerDepositRequest req) {
        requireBuyer(companyId, buyerId);
        entryRepository.save(BuyerDepositEntry.deposit(companyId, buyerId,
                req.getCurrency(), req.getAmount(), req.getEntryDate(), req.getFxRate(), req.getBank(), req.getMemo()));
        return getDeposits(companyId, buyerId);
    }

    /**
     * 환급 — 해당 통화 잔액 안에서만. 바이어 행 락을 잡은 직렬 구간에서 잔액을 본다(동시 환급 이중 지급 방지).
     */
    @Transactional
    public BuyerDepositsDto refund(Long companyId, Long buyerId, BuyerDepositRequest req) {
        // The buyer lock is taken before the balance is read, so two refunds cannot both pass
        // against the same balance.
        lockBuyer(companyId, buyerId);
        BuyerDepositEntry refund = BuyerDepositEntry.refund(companyId, buyerId,
                req.getCurrency(), req.getAmount(), req.getEntryDate(), req.getFxRate(), req.getBank(), req.getMemo());
        BigDecimal balance = entryRepository.balanceOf(companyId, buyerId, refund.getCurrency());
        // Refunding exactly the balance is allowed and leaves zero.
        if (refund.getAmount().compareTo(balance) > 0) {
            throw new BusinessException(ErrorCode.BUYER_DEPOSIT_SHORT, "남은 디파짓("
                    + money(refund.getCurrency(), balance) + ")보다 많이 환불할 수 없어요.");
        }
        entryRepository.save(refund);
        return getDeposits(companyId, buyerId);
    }

    /**
     * 입금/환급 기록 수정 — 금액·통화·날짜·환율·은행·메모를 고친다(종류는 불변).
     * 사용 기록은 여기서 고치지 않는다 — 차량의 사용 금액 설정으로만 바꾼다.
     * 수정 후 잔액이 음수가 되면 거절한다.
     */
    @Transactional
    public BuyerDepositsDto updateEntry(Long companyId, Long buyerId, Long entryId, BuyerDepositRequest req) {
        lockBuyer(companyId, buyerId); // 잔액을 읽고 검증하는 구간의 직렬화 (환급과 동일 패턴)
        BuyerDepositEntry entry = findEntry(companyId, buyerId, entryId);
        if (entry.getType() == BuyerDepositEntryType.USE) {
            throw new BusinessException(ErrorCode.INVALID_INPUT,
                    "디파짓 사용은 매입/매출에서 그 차의 사용 금액을 바꿔 주세요.");
        }
        // The changed entry is built only to get its currency and signed amount for the check. It
        // is never saved, and the original entry is updated in place below.
        BuyerDepositEntry changed = entry.getType() == BuyerDepositEntryType.DEPOSIT
                ? BuyerDepositEntry.deposit(companyId, buyerId, req.getCurrency(), req.getAmount(), req.getEntryDate(),
                        req.getFxRate(), req.getBank(), req.getMemo())
                : BuyerDepositEntry.refund(companyId, buyerId, req.getCurrency(), req.getAmount(), req.getEntryDate(),
                        req.getFxRate(), req.getBank(), req.getMemo());
        // 수정으로 음수가 되는 통화가 있는지 DB 잔액 기준으로 확인
        checkBalanceAfterChange(companyId, buyerId, entry, changed);
        entry.changeEntry(req.getCurrency(), req.getAmount(), req.getEntryDate(), req.getFxRate(), req.getBank(), req.getMemo());
        return getDeposits(companyId, buyerId);
    }

    /** 수정으로 새 상태 잔액이 음수가 되면 거절 — 두 통화(원통화 복귀 / 새 통화 차감) 중 줄어드는 쪽만 본다. */
    private void checkBalanceAfterChange(Long companyId, Long buyerId,
                                         BuyerDepositEntry entry, BuyerDepositEntry changed) {
        // 통화별 순변화 — 원래 부호의 역(복귀) + 새 부호(반영)
        Map<String, BigDecimal> diff = new TreeMap<>();
        // For example, changing a deposit of USD 100 into EUR 80 gives USD -100 and EUR +80, so
        // only USD is checked. Changing USD 100 to USD 60 gives USD -40.
        diff.merge(entry.getCurrency(), entry.signedAmount().negate(), BigDecimal::add);
        diff.merge(changed.getCurrency(), changed.signedAmount(), BigDecimal::add);
        for (Map.Entry<String, BigDecimal> d : diff.entrySet()) {
            if (d.getValue().signum() >= 0) {
                continue; // 잔액이 줄지 않는 통화 — 이 수정으로 음수가 되지 않는다
            }
            String currency = d.getKey();
            BigDecimal balance = entryRepository.balanceOf(companyId, buyerId, currency);
            // A result of exactly zero is allowed; only a negative balance is rejected.
            if (balance.add(d.getValue()).signum() < 0) {
                throw new BusinessException(ErrorCode.BUYER_DEPOSIT_SHORT,
                        shortAfterChange(entry, changed, currency, balance));
            }
        }
    }

    /** 음수 거절 메시지 — 환급 수정 / 통화 전환 / 금액 감소 케이스별 사유를 안내한다. */
    private static String shortAfterChange(BuyerDepositEntry entry, BuyerDepositEntry changed,
                                           String currency, BigDecimal balance) {
        if (entry.getType() == BuyerDepositEntryType.REFUND) {
            BigDecimal available = currency.equals(entry.getCurrency())
                    ? balance.add(entry.getAmount()) // 같은 통화면 되돌리는 환급분까지 잔액이 된다
                    : balance;
            return "남은 디파짓(" + money(currency, available) + ")보다 많이 환불할 수 없어요.";
        }
        if (!currency.equals(changed.getCurrency())) {
            return "이 입금의 통화를 바꾸면 " + currency + " 디파짓 잔액이 0 보다 작아져요. 먼저 "
                    + currency + " 사용·환불을 줄여 주세요.";
        }
        // This is the smallest deposit amount that keeps the balance at zero or above. For
        // example, a deposit of 100 with a balance of 30 cannot go below 70.
        return "입금액을 " + money(currency, entry.getAmount().subtract(balance))
                + "보다 적게 하면 디파짓 잔액이 0 보다 작아져요. 먼저 사용·환불을 줄여 주세요.";
    }

    /** 입금/환급 기록 삭제 — 입금은 삭제 후 잔액 검증, 사용은 차량 쪽에서만. */
    @Transactional
    public void deleteEntry(Long companyId, Long buyerId, Long entryId) {
        lockBuyer(companyId, buyerId);
        BuyerDepositEntry entry = findEntry(companyId, buyerId, entryId);
        if (entry.getType() == BuyerDepositEntryType.USE) {
            throw new BusinessException(ErrorCode.INVALID_INPUT,
                    "디파짓 사용은 매입/매출에서 그 차의 사용 금액을 0 으로 해서 지워 주세요.");
        }
        if (entry.getType() == BuyerDepositEntryType.DEPOSIT) {
            // 삭제하면 해당 통화 잔액이 내려간다 — 환급·사용보다 작아지면 거절(음수 금지)
            BigDecimal after = entryRepository
                    .balanceOf(companyId, buyerId, entry.getCurrency()).subtract(entry.getAmount());
            // Deleting a deposit may bring the balance to exactly zero, but not below.
            if (after.signum() < 0) {
                throw new BusinessException(ErrorCode.BUYER_DEPOSIT_SHORT,
                        "이 입금을 지우면 디파짓 잔액이 0 보다 작아져요. 먼저 사용·환불을 줄여 주세요.");
            }
        }
        entryRepository.delete(entry);
    }

    // ── 사용(차감) ───────────────────────────────────────────

    /**
     * 그 차의 디파짓 사용 금액 설정 — 차량당 사용 기록 하나. 0이면 사용을 지운다.
     * 통화나 바이어가 바뀌면 기존 사용 기록을 지우고 새로 만든다. 잔액과 총매출 상한을 함께 본다.
     */
    @Transactional
    public DepositUsageDto setUsage(Long companyId, Long vehicleId, BigDecimal amount) {
        // The vehicle row is locked first; the buyer row is locked only when a non-zero amount is
        // set.
        Vehicle vehicle = vehicleRepository.findByIdAndCompanyIdForUpdate(vehicleId, companyId)
                .orElseThrow(() -> new BusinessException(ErrorCode.VEHICLE_NOT_FOUND));
        String currency = vehicle.saleCurrencyOrKrw();
        if (amount.signum() == 0) {
            // Clearing skips the usability checks and the buyer lock, so a use can still be
            // removed after the vehicle is canceled, consigned or loses its buyer.
            return clearUsage(companyId, vehicle, currency);
        }
        checkUsable(vehicle, currency, amount);
        Long buyerId = vehicle.getBuyer().getId();
        Buyer buyer = lockBuyer(companyId, buyerId);
        checkSameShipperIfAgency(companyId, vehicle, buyer);

        BuyerDepositEntry use = findUse(companyId, vehicleId);
        // A use only counts as the same record when both buyer and currency match. Otherwise the
        // old use sits in another buyer's or currency's balance, so nothing is added back here and
        // the old row is replaced below.
        boolean sameKey = use != null && use.getBuyerId().equals(buyerId) && use.getCurrency().equals(currency);
        BigDecimal current = sameKey ? use.getAmount() : BigDecimal.ZERO;
        // The balance from the database already has this vehicle's current use subtracted, so it
        // is added back to give what this vehicle may spend. For example, a balance of 300 with a
        // current use of 200 gives 500 available, so the use can be raised to 500.
        BigDecimal available = entryRepository.balanceOf(companyId, buyerId, currency).add(current);
        if (amount.compareTo(available) > 0) {
            throw new BusinessException(ErrorCode.BUYER_DEPOSIT_SHORT, "디파짓 잔액("
                    + money(currency, available) + ")보다 많이 쓸 수 없어요.");
        }
        // 총매출 상한 검사
        checkNotOverUnpaid(vehicle, currency, amount);
        // 사용 시점의 매출 환율로 기록
        BigDecimal rate = usageRate(vehicle, currency);

        if (!sameKey) {
            if (use != null) {
                entryRepository.delete(use); // 통화·바이어가 바뀌면 이 차의 기존 사용 기록을 먼저 지운다
            }
            // A new use is dated today.
            entryRepository.save(BuyerDepositEntry.use(companyId, buyerId, vehicleId, currency, amount, LocalDate.now(), rate));
        } else if (use.getAmount().compareTo(amount) != 0) {
            use.changeUse(amount, LocalDate.now(), rate); // 같은 키 — 금액·날짜·환율 갱신
        }
        vehicle.applyDepositUsage(amount);
        // The remaining balance is what was available minus the new amount.
        return new DepositUsageDto(vehicleId, buyerId, currency, amount, available.subtract(amount));
    }

    private DepositUsageDto clearUsage(Long companyId, Vehicle vehicle, String currency) {
        BuyerDepositEntry use = findUse(companyId, vehicle.getId());
        // The existing use's buyer and currency come first, because the vehicle's buyer or sale
        // currency may have changed since the use was recorded.
        Long buyerId = use != null ? use.getBuyerId()
                : (vehicle.getBuyer() != null ? vehicle.getBuyer().getId() : null);
        String balanceCurrency = use != null ? use.getCurrency() : currency;
        if (use != null) {
            entryRepository.delete(use);
            entryRepository.flush(); // 삭제 행이 잔액에서 빠진 상태로 아래 잔액을 읽는다
        }
        vehicle.applyDepositUsage(null);
        // With no use and no buyer on the vehicle, the reply has a null buyer and a zero balance.
        BigDecimal balance = buyerId != null
                ? entryRepository.balanceOf(companyId, buyerId, balanceCurrency) : BigDecimal.ZERO;
        return new DepositUsageDto(vehicle.getId(), buyerId, balanceCurrency, BigDecimal.ZERO, balance);
    }

    /** 사용 가능 조건 — 차/바이어/단계/위탁/금액 형식 (잔액·총매출 검사는 호출 위치에서) */
    private static void checkUsable(Vehicle vehicle, String currency, BigDecimal amount) {
        if (vehicle.getBuyer() == null) {
            throw new BusinessException(ErrorCode.INVALID_INPUT, "바이어를 먼저 골라 주세요.");
        }
        if (vehicle.getStage() == VehicleStage.CANCELED) {
            throw new BusinessException(ErrorCode.INVALID_INPUT, "매입취소한 차에는 디파짓을 쓸 수 없어요.");
        }
        if (vehicle.isConsignment()) {
            throw new BusinessException(ErrorCode.INVALID_INPUT, "위탁 차량은 차값이 화주 것이라 디파짓을 쓸 수 없어요.");
        }
        // Trailing zeros are stripped first, so 1000.00 KRW passes as whole won, while 1.50 has
        // scale 1.
        BigDecimal plain = amount.stripTrailingZeros();
        if (KRW.equals(currency) && plain.scale() > 0) {
            throw new BusinessException(ErrorCode.INVALID_INPUT, "원화는 1원 단위로 넣어 주세요.");
        }
        if (plain.scale() > 2) {
            throw new BusinessException(ErrorCode.INVALID_INPUT, "금액은 소수 둘째 자리까지 넣을 수 있어요.");
        }
    }

    /** 에이전시는 차량의 Shipper와 바이어의 Shipper가 같아야만 디파짓 사용이 허용된다. */
    private void checkSameShipperIfAgency(Long companyId, Vehicle vehicle, Buyer buyer) {
        // A company that is not found is treated as not an agency.
        boolean agency = companyRepository.findById(companyId)
                .map(c -> c.getType() == CompanyType.AGENCY)
                .orElse(false);
        if (!agency) {
            return;
        }
        Shipper carShipper = vehicle.getShipper();
        Shipper buyerShipper = buyer.getShipper();
        // For an agency, a missing shipper on either side is rejected.
        if (carShipper != null && buyerShipper != null
                && Objects.equals(carShipper.getId(), buyerShipper.getId())) {
            return;
        }
        throw new BusinessException(ErrorCode.INVALID_INPUT,
                "이 차의 화주와 바이어의 화주가 달라 디파짓을 쓸 수 없어요. 이 차 화주의 바이어를 골라 주세요.");
    }

    /**
     * 총매출 상한 — 사용 후 받은 돈(계좌 입금 + 사용)이 총매출(KRW)을 넘지 않게 한다.
     * 외화는 매출 환율로 KRW 환산한다. 총매출이 없으면 검사하지 않는다.
     */
    private static void checkNotOverUnpaid(Vehicle vehicle, String currency, BigDecimal amount) {
        BigDecimal total = vehicle.getSaleAmountKrw();
        // With no total sale, or a total of zero or less, there is no cap.
        if (total == null || total.signum() <= 0) {
            return;
        }
        // Missing sale payment amounts count as zero.
        BigDecimal cash = nz(vehicle.getSaleDepositAmount())
                .add(nz(vehicle.getSaleInterimAmount()))
                .add(nz(vehicle.getSaleRemainderAmount()));
        BigDecimal received = cash.add(amount);
        BigDecimal receivedKrw;
        if (KRW.equals(currency)) {
            receivedKrw = received;
        } else {
            BigDecimal rate = vehicle.getSaleExchangeRate();
            if (rate == null || rate.signum() <= 0) {
                // 환율이 없는 외화는 상한을 따질 수 없다
                return;
            }
            // The received amount is converted to KRW and rounded to whole won. For example, cash
            // 1,000 plus use 500 at a rate of 1,300 gives 1,950,000 KRW.
            receivedKrw = received.multiply(rate).setScale(0, RoundingMode.HALF_UP);
        }
        if (receivedKrw.compareTo(total) > 0) {
            if (cash.signum() == 0) {
                // 계좌 입금이 없으면 원인을 짚어 주는 구체 메시지로 안내
                throw new BusinessException(ErrorCode.BUYER_DEPOSIT_OVER_UNPAID,
                        "총매출(" + money(KRW, total) + ")보다 많이 쓸 수 없어요. "
                        + "디파짓을 쓸 때 총매출이 비어 있으면 사용액으로 채워져요 — "
                        + "사용액을 늘리려면 총매출을 먼저 고쳐 주세요.");
            }
            throw new BusinessException(ErrorCode.BUYER_DEPOSIT_OVER_UNPAID);
        }
    }

    /** 사용 거래 기록용 환율 — KRW=1, 외화=저장된 매출가 환율(미설정이면 null) */
    private static BigDecimal usageRate(Vehicle vehicle, String currency) {
        if (KRW.equals(currency)) {
            return BigDecimal.ONE;
        }
        BigDecimal rate = vehicle.getSaleExchangeRate();
        return rate != null && rate.signum() > 0 ? rate : null;
    }

    private BuyerDepositEntry findUse(Long companyId, Long vehicleId) {
        return entryRepository.findByCompanyIdAndVehicleIdAndType(companyId, vehicleId, BuyerDepositEntryType.USE)
                .orElse(null);
    }

    private BuyerDepositEntry findEntry(Long companyId, Long buyerId, Long entryId) {
        return entryRepository.findByIdAndCompanyIdAndBuyerId(entryId, companyId, buyerId)
                .orElseThrow(() -> new BusinessException(ErrorCode.ENTITY_NOT_FOUND, "디파짓 기록을 찾을 수 없어요."));
    }

    private void requireBuyer(Long companyId, Long buyerId) {
        buyerRepository.findByIdAndCompanyId(buyerId, companyId)
                .orElseThrow(() -> new BusinessException(ErrorCode.BUYER_NOT_FOUND));
    }

    /** 바이어 행 락 — 환급/사용의 잔액 검사를 직렬화해 동시 요청이 잔액 검사를 우회하지 못하게 한다 */
    private Buyer lockBuyer(Long companyId, Long buyerId) {
        return buyerRepository.findByIdAndCompanyIdForUpdate(buyerId, companyId)
                .orElseThrow(() -> new BusinessException(ErrorCode.BUYER_NOT_FOUND));
    }

    private Map<Long, Vehicle> usedVehicles(Long companyId, List<Long> vehicleIds) {
        // With no vehicles, the query is skipped.
        if (vehicleIds.isEmpty()) {
            return Map.of();
        }
        return vehicleRepository.findByIdInAndCompanyId(vehicleIds, companyId).stream()
                .collect(Collectors.toMap(Vehicle::getId, v -> v, (a, b) -> a));
    }

    /** 차량 라벨 — "번호판 표시이름" */
    public static String vehicleLabel(Vehicle v) {
        // Trimming keeps a missing plate from leaving a leading space.
        String plate = v.getPlateNo() != null ? v.getPlateNo().trim() : "";
        return (plate + " " + v.getDisplayName()).trim();
    }

    /** "KRW 1,500,000" 형태 금액 표기 — 에러 메시지용 */
    private static String money(String currency, BigDecimal amount) {
        // Up to two decimals are shown, for example 1234.5 as "1,234.5".
        return currency + " " + new DecimalFormat("#,##0.##").format(amount);
    }

    private static BigDecimal nz(BigDecimal v) {
        return v != null ? v : BigDecimal.ZERO;
    }
}
