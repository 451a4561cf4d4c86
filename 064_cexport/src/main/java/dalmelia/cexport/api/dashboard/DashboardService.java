/*
 * Assembles the per-company dashboard and the list of approval documents close to expiry, reading
 * through the vehicle, parts, shipper and company repositories and the customs connection service.
 * getDashboard reads the clock once and derives a calendar-month window from it. It reuses that
 * window for the counters, the tax refund block and the finance block, and the private helpers for
 * the last two are skipped entirely when their flags are false. Vehicle and parts rows are paired
 * with a timestamp, merged into shared lists, sorted newest first and cut to five. getExpiringDocs
 * picks each document that applies to the company and its active shippers and passes every
 * candidate through addIfExpiringOrExpired, which applies a 90-day validity window.
 */
package dalmelia.cexport.api.dashboard;

import dalmelia.cexport.api.customs.CustomsConnectionService;
import dalmelia.cexport.api.customs.dto.response.CustomsBrokerOptionDto;
import dalmelia.cexport.api.dashboard.dto.response.DashboardSummaryDto;
import dalmelia.cexport.api.dashboard.dto.response.ExpiringDocDto;
import dalmelia.cexport.domain.company.Company;
import dalmelia.cexport.domain.company.CompanyEntityType;
import dalmelia.cexport.domain.company.CompanyType;
import dalmelia.cexport.domain.shipper.Shipper;
import dalmelia.cexport.domain.vehicle.Parts;
import dalmelia.cexport.domain.vehicle.Vehicle;
import dalmelia.cexport.domain.vehicle.VehicleOwnerType;
import dalmelia.cexport.domain.vehicle.VehicleStage;
import dalmelia.cexport.repository.CompanyRepository;
import dalmelia.cexport.repository.PartsRepository;
import dalmelia.cexport.repository.ShipperRepository;
import dalmelia.cexport.repository.VehicleRepository;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.springframework.data.domain.PageRequest;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.util.StringUtils;

/**
 * Read-only service with no mutable fields; calls share only the injected repositories and the two
 * constants below.
 */
@Slf4j
@Service
@RequiredArgsConstructor
public class DashboardService {

    private final VehicleRepository vehicleRepository;
    private final PartsRepository partsRepository;
    private final CustomsConnectionService customsConnectionService;
    private final ShipperRepository shipperRepository;
    private final CompanyRepository companyRepository;

    /**
     * Documents with this many days of validity or fewer are reported; addIfExpiringOrExpired
     * skips only when daysLeft is greater than 14, so exactly 14 days left is still included.
     */
    private static final int WARNING_DAYS = 14;

    /**
     * One ISO-style date pattern is used for every date string the dashboard returns.
     */
    private static final DateTimeFormatter DATE_FMT = DateTimeFormatter.ofPattern("yyyy-MM-dd");

    @Transactional(readOnly = true)
    public DashboardSummaryDto getDashboard(Long companyId, boolean includeMoney, boolean includeTaxRefund) {

        // Every month window below derives from this single reading of the clock, so the counters,
        // monthly chart, tax and finance blocks agree even if the call crosses midnight.
        LocalDate today = LocalDate.now();
        LocalDate monthStart = today.withDayOfMonth(1);
        // The end bound is the first day of the following month at midnight, so the window runs
        // from the first of this month to the first of the next.
        LocalDate monthEnd = monthStart.plusMonths(1);
        LocalDateTime monthStartDt = monthStart.atStartOfDay();
        LocalDateTime monthEndDt = monthEnd.atStartOfDay();

        // ── Stats ──────────────────────────────────────────────────────────────
        long newVehicles      = vehicleRepository.countNewThisMonth(companyId, monthStartDt, monthEndDt);
        // These two counts take only the company id, unlike the two period-bounded counts around
        // them.
        long malsoWaiting     = vehicleRepository.countMalsoWaiting(companyId);
        long certWaiting      = vehicleRepository.countCertWaiting(companyId);
        long exportedThisMonth = vehicleRepository.countExportedThisMonth(companyId, monthStartDt, monthEndDt);

        DashboardSummaryDto.DashboardStats stats = new DashboardSummaryDto.DashboardStats(
                newVehicles, malsoWaiting, certWaiting, exportedThisMonth);

        // ── Recent process items (mixed: Vehicle + Parts, sorted by date) ─────
        List<Vehicle> processVehicles = vehicleRepository.findRecentProcessWithShipper(companyId, PageRequest.of(0, 5));
        // Each query returns at most five rows; pairing every item with its sort timestamp lets
        // vehicles and parts, up to ten in all, be ranked together before trimming back to five.
        List<Map.Entry<LocalDateTime, DashboardSummaryDto.ProcessItem>> processEntries = new ArrayList<>();

        for (Vehicle v : processVehicles) {
            // mapProcessStatus switches directly on the enum, so a vehicle with a null stage would
            // throw a NullPointerException here.
            String status = mapProcessStatus(v.getStage(), v.isMalsoPrinted());
            String label  = mapProcessLabel(status);
            // The sort key prefers the last update, then the creation time; when both are null the
            // entry is keyed LocalDateTime.MIN so it sorts after every dated item.
            LocalDateTime sortKey = v.getUpdatedAt() != null ? v.getUpdatedAt() : v.getCreatedAt();
            // The purchase date is a fallback for the displayed date only; it never affects
            // ordering.
            String stageDate = sortKey != null ? sortKey.toLocalDate().format(DATE_FMT)
                    : v.getPurchasedAt() != null ? v.getPurchasedAt().format(DATE_FMT) : null;
            processEntries.add(Map.entry(sortKey != null ? sortKey : LocalDateTime.MIN,
                    new DashboardSummaryDto.ProcessItem(
                            v.getId(), v.getPlateNo(), v.getShipper().getName(),
                            v.getDisplayName(), status, label, stageDate)));
        }

        List<Parts> processParts = partsRepository.findRecentInProcessByCompanyId(companyId, PageRequest.of(0, 5));
        for (Parts p : processParts) {
            // Parts have no stage enum: a missing certificate date marks them as waiting and a
            // present one as in progress, reusing two of the status codes mapProcessStatus emits
            // for vehicles.
            String status = p.getCertDate() == null ? "certificate" : "certificate_progress";
            String label  = p.getCertDate() == null ? "신고필증 대기" : "신고필증 진행";
            LocalDateTime sortKey = p.getUpdatedAt() != null ? p.getUpdatedAt() : p.getCreatedAt();
            String dateStr = sortKey != null ? sortKey.toLocalDate().format(DATE_FMT) : null;
            // Parts put their item type where a vehicle's plate number goes, and a missing shipper
            // shows as a dash.
            processEntries.add(Map.entry(sortKey != null ? sortKey : LocalDateTime.MIN,
                    new DashboardSummaryDto.ProcessItem(
                            p.getId(), p.getItemType(),
                            p.getShipper() != null ? p.getShipper().getName() : "-",
                            p.getDescription(), status, label, dateStr)));
        }

        // The reversed comparison puts the newest timestamp first, so vehicles and parts
        // interleave by time rather than by source before the top five are kept.
        processEntries.sort((a, b) -> b.getKey().compareTo(a.getKey()));
        List<DashboardSummaryDto.ProcessItem> processList = processEntries.stream()
                .limit(5)
                .map(Map.Entry::getValue)
                .collect(Collectors.toList());

        // ── Recent items (mixed: Vehicle + Parts, sorted by date) ─────────────
        List<Vehicle> recentVehicleList = vehicleRepository.findRecentPurchasedWithShipper(companyId, PageRequest.of(0, 5));
        List<Parts>   recentPartsList   = partsRepository.findRecentByCompanyId(companyId, PageRequest.of(0, 5));

        // Same merge, sort and trim pattern as above, but keyed on creation time, so later edits
        // do not move an item up this list.
        List<Map.Entry<LocalDateTime, DashboardSummaryDto.RecentItem>> recentEntries = new ArrayList<>();

        for (Vehicle v : recentVehicleList) {
            LocalDateTime sortKey = v.getCreatedAt() != null ? v.getCreatedAt()
                    : v.getPurchasedAt() != null ? v.getPurchasedAt().atStartOfDay() : null;
            // For a vehicle without a creation time, the purchase date at midnight serves as both
            // sort key and displayed date.
            String dateStr = sortKey != null ? sortKey.toLocalDate().format(DATE_FMT) : null;
            recentEntries.add(Map.entry(sortKey != null ? sortKey : LocalDateTime.MIN,
                    new DashboardSummaryDto.RecentItem(
                            v.getId(), "vehicle", v.getVin(), v.getDisplayName(),
                            v.getShipper().getName(), ownerTypeLabel(v.getOwnerType()),
                            ownerTypeBadge(v.getOwnerType()), dateStr)));
        }

        for (Parts p : recentPartsList) {
            // Parts are keyed on creation time alone; an undated part gets MIN and lands last.
            LocalDateTime sortKey = p.getCreatedAt();
            String dateStr = sortKey != null ? sortKey.toLocalDate().format(DATE_FMT) : null;
            // Parts always get a fixed owner label and gray badge, and their HS code fills the
            // field a vehicle fills with its VIN.
            recentEntries.add(Map.entry(sortKey != null ? sortKey : LocalDateTime.MIN,
                    new DashboardSummaryDto.RecentItem(
                            p.getId(), "parts", p.getHsCode() != null ? p.getHsCode() : "-",
                            p.getDescription(),
                            p.getShipper() != null ? p.getShipper().getName() : "-",
                            "파츠/기타", "gray", dateStr)));
        }

        recentEntries.sort((a, b) -> b.getKey().compareTo(a.getKey()));
        List<DashboardSummaryDto.RecentItem> recentItems = recentEntries.stream()
                .limit(5)
                .map(Map.Entry::getValue)
                .collect(Collectors.toList());

        // ── Monthly export (last 6 months) ────────────────────────────────────
        // 이번 달만 highlight: 오늘 날짜의 월과 i 월이 같고 년도도 같을 때 true
        int currentMonthValue = today.getMonthValue();
        // Six entries are built in order from oldest to newest, ending with the current month.
        List<DashboardSummaryDto.MonthlyExport> monthlyExport = new ArrayList<>();
        // i counts months back from today; with today in March, i = 5 gives October of the
        // previous year and i = 0 gives March. Each month issues two count queries, twelve in all.
        for (int i = 5; i >= 0; i--) {
            // minusMonths may clamp the day (the 31st can become the 30th), but withDayOfMonth(1)
            // resets it, so every window starts on the first.
            LocalDate start = today.minusMonths(i).withDayOfMonth(1);
            LocalDate end   = start.plusMonths(1);
            LocalDateTime startDt = start.atStartOfDay();
            LocalDateTime endDt   = end.atStartOfDay();
            // Reuses the current-month vehicle export query, here with each month's own bounds.
            long vehicleCount = vehicleRepository.countExportedThisMonth(companyId, startDt, endDt);
            long partsCount   = partsRepository.countExportedInPeriod(companyId, startDt, endDt);
            // Six consecutive months have distinct month numbers, so only the i = 0 entry can
            // match; the year check keeps that true when the range crosses a year boundary.
            boolean isCurrent = (start.getMonthValue() == currentMonthValue && start.getYear() == today.getYear());
            monthlyExport.add(new DashboardSummaryDto.MonthlyExport(
                    start.getMonthValue() + "월", vehicleCount + partsCount,
                    vehicleCount, partsCount, isCurrent));
        }

        // ── Tax refund summary ────────────────────────────────────────────────
        // 이번 달 환급액 = taxBase × 10 / 110 (정수, 반올림)
        DashboardSummaryDto.TaxRefundSummary taxRefund = includeTaxRefund
                ? taxRefundSummary(companyId, today, monthStartDt, monthEndDt)
                : null;

        // ── Customs brokers (dalmelia-sync 연동 실패 시 빈 목록 반환) ──
        List<DashboardSummaryDto.CustomsConnect> customsConnect;
        // Any exception from the broker lookup, including a failed connection, is reduced to a
        // warning and an empty list, so the rest of the dashboard is still returned.
        try {
            List<CustomsBrokerOptionDto> brokers = customsConnectionService.getBrokerOptions(companyId);
            customsConnect = brokers.stream()
                    .filter(b -> b.getConnectionStatus() != null)
                    .map(b -> {
                        // The comparison ignores case, and only ACTIVE counts as connected;
                        // brokers with a null status were already dropped by the preceding filter.
                        boolean connected = "ACTIVE".equalsIgnoreCase(b.getConnectionStatus());
                        // The shown date is the approval instant converted in the server's default
                        // zone, or today when no approval time exists.
                        String lastDate = b.getApprovedAt() != null
                                ? b.getApprovedAt().atZone(ZoneId.systemDefault()).toLocalDate().format(DATE_FMT)
                                : today.format(DATE_FMT);
                        // Entries that are not connected are built here and then removed by the
                        // following filter, so the result holds connected brokers only.
                        return new DashboardSummaryDto.CustomsConnect(
                                b.getBrokerCompanyName(), connected, connected ? lastDate : null);
                    })
                    .filter(DashboardSummaryDto.CustomsConnect::isConnected)
                    .collect(Collectors.toList());
        } catch (Exception e) {
            log.warn("[Dashboard] 관세사 연동 상태 조회 실패 (dalmelia-sync 연결 불가): {}", e.getMessage());
            customsConnect = List.of();
        }

        // ── Finance (includeMoney일 때만) ─────────────────────────────────────
        DashboardSummaryDto.FinanceSummary finance = includeMoney
                ? financeSummary(companyId, monthStartDt, monthEndDt)
                : null;

        // Both flags are echoed in the DTO next to the tax and finance blocks, which are null when
        // their flag was false.
        return new DashboardSummaryDto(
                stats, processList, recentItems, monthlyExport,
                taxRefund, customsConnect, finance, includeMoney, includeTaxRefund);
    }

    /**
     * Totals this month's refund per evidence type from the rows of findTaxRefundBasesInPeriod;
     * today is used only for the title's month number.
     */
    private DashboardSummaryDto.TaxRefundSummary taxRefundSummary(
            Long companyId, LocalDate today, LocalDateTime monthStartDt, LocalDateTime monthEndDt) {

        // 이번 달 환급액: taxBase × 10 / 110 (정수 계산, 반올림)
        LocalDate monthStart = monthStartDt.toLocalDate();
        // The year-month key is zero padded, so month 3 is written as "03", and it is passed to
        // the query together with the datetime window.
        String thisYearMonth = String.format("%d-%02d",
                monthStart.getYear(), monthStart.getMonthValue());

        List<Object[]> refundRows = vehicleRepository.findTaxRefundBasesInPeriod(
                companyId, thisYearMonth, monthStartDt, monthEndDt);

        int wasteCount = 0, invoiceCount = 0;
        BigDecimal wasteRefund = BigDecimal.ZERO, invoiceRefund = BigDecimal.ZERO;

        for (Object[] row : refundRows) {
            // Column 0 is the evidence type, with null treated like NONE and skipped. Column 1 is
            // the tax base, taken as a BigDecimal or parsed from the value's string form, and null
            // counts as zero.
            String type = row[0] != null ? row[0].toString() : "NONE";
            if ("NONE".equals(type)) continue;
            BigDecimal base = row[1] == null ? BigDecimal.ZERO
                    : row[1] instanceof BigDecimal bd ? bd : new BigDecimal(row[1].toString());
            // 환급액 = taxBase × 10 / 110, 소수점 반올림
            BigDecimal refund = base.multiply(BigDecimal.TEN)
                    .divide(BigDecimal.valueOf(110), 0, RoundingMode.HALF_UP);
            // Only INVOICE goes to the invoice bucket, and every other non-NONE type joins the
            // contract bucket. Each row is rounded before summing: a base of 1,100,000 gives
            // 100,000, and 1,005 gives 10,050/110 = 91.36, rounded to 91.
            if ("INVOICE".equals(type)) { invoiceCount++; invoiceRefund = invoiceRefund.add(refund); }
            else { wasteCount++; wasteRefund = wasteRefund.add(refund); }
        }

        List<DashboardSummaryDto.TaxRefundItem> taxItems = new ArrayList<>();
        // A bucket with no rows is left out instead of shown as zero; the total still adds both
        // buckets.
        if (wasteCount > 0)
            taxItems.add(new DashboardSummaryDto.TaxRefundItem("매매계약서", wasteCount, fmtWonExact(wasteRefund)));
        if (invoiceCount > 0)
            taxItems.add(new DashboardSummaryDto.TaxRefundItem("세금계산서", invoiceCount, fmtWonExact(invoiceRefund)));

        BigDecimal taxTotal = wasteRefund.add(invoiceRefund);
        // The title's month number matches the queried window because both come from the same
        // date.
        return new DashboardSummaryDto.TaxRefundSummary(
                today.getMonthValue() + "월 기준", taxItems, fmtWonExact(taxTotal));
    }

    /**
     * Computes purchase, sale and margin totals for the given window; the sale amount and the sale
     * count each add two sources.
     */
    private DashboardSummaryDto.FinanceSummary financeSummary(
            Long companyId, LocalDateTime from, LocalDateTime to) {

        // The consignment queries take LocalDate bounds, so the datetimes are cut to dates; for
        // the month window, the upper date is the first day of the following month.
        LocalDate fromDate = from.toLocalDate();
        LocalDate toDate   = to.toLocalDate();

        BigDecimal totalPurchase = vehicleRepository.sumPurchaseAmountInPeriod(companyId, from, to);

        // 판매금액 = SALE 기준(통관완료) + 위수탁 기준(수수료 입금완료)
        BigDecimal totalSale = vehicleRepository.sumSaleAmountExportedInPeriod(companyId, from, to)
                .add(vehicleRepository.sumConsignmentFeeReceivedInPeriod(companyId, fromDate, toDate));

        // 마진 = 판매금액 - 구매금액
        BigDecimal totalProfit = totalSale.subtract(totalPurchase);

        // The counts mirror the amount sources: purchases alone, and sales plus consignment fees
        // received.
        long purchaseCount = vehicleRepository.countPurchaseInPeriod(companyId, from, to);
        long saleCount = vehicleRepository.countSoldInPeriod(companyId, from, to)
                + vehicleRepository.countConsignmentFeeReceivedInPeriod(companyId, fromDate, toDate);

        DashboardSummaryDto.PurchaseSales purchaseSummary =
                new DashboardSummaryDto.PurchaseSales(fmtW(totalPurchase), purchaseCount);
        DashboardSummaryDto.PurchaseSales salesSummary =
                new DashboardSummaryDto.PurchaseSales(fmtW(totalSale), saleCount);
        // The margin may be negative, and fmtW then shows it with a leading minus.
        return new DashboardSummaryDto.FinanceSummary(purchaseSummary, salesSummary, fmtW(totalProfit));
    }

    /**
     * Only the deregistration stage also looks at the printed flag; every listed stage maps to a
     * fixed code with no default branch.
     */
    private String mapProcessStatus(VehicleStage stage, boolean malsoPrinted) {
        return switch (stage) {
            case BEFORE_DEREGISTRATION -> malsoPrinted ? "malso_progress" : "malso";
            case BEFORE_REPORT         -> "certificate";
            case BEFORE_CERTIFICATE    -> "certificate_progress";
            case COMPLETED             -> "done";
            case CANCELED              -> "canceled";
        };
    }

    /**
     * Codes without a case here, such as canceled, reach default and are returned unchanged as
     * their own label.
     */
    private String mapProcessLabel(String status) {
        return switch (status) {
            case "malso"              -> "말소 대기";
            case "malso_progress"     -> "말소 진행";
            case "certificate"        -> "신고 필증 대기";
            case "certificate_progress" -> "신고 필증 진행";
            case "done"               -> "수출 완료";
            default                   -> status;
        };
    }

    /**
     * A null owner type gives a dash, and each listed constant has its own label; ownerTypeBadge
     * lists the same constants.
     */
    private String ownerTypeLabel(VehicleOwnerType type) {
        if (type == null) return "-";
        return switch (type) {
            case PERSONAL               -> "개인";
            case SOLE_GENERAL_INVOICE   -> "개인사업자(세금계산서)";
            case SOLE_GENERAL_WASTE     -> "개인사업자(비사업용확인서)";
            case SOLE_EXEMPT            -> "개인사업자(면세)";
            case SOLE_SIMPLIFIED        -> "개인사업자(간이)";
            case SOLE_NO_PROOF          -> "개인사업자(증빙불가)";
            case CORP_PROFIT            -> "법인사업자(영리)";
            case CORP_NONPROFIT         -> "법인사업자(비영리)";
            case SOLE_ZERO_RATE         -> "개인사업자(영세율)";
            case CORP_ZERO_RATE         -> "법인(영세율)";
            case SCRAP                  -> "폐차";
        };
    }

    /**
     * Only the three corporate types and null give gray; every other type gives blue.
     */
    private String ownerTypeBadge(VehicleOwnerType type) {
        if (type == null) return "gray";
        return switch (type) {
            case PERSONAL -> "blue";
            case SOLE_GENERAL_INVOICE, SOLE_GENERAL_WASTE, SOLE_EXEMPT,
                 SOLE_SIMPLIFIED, SOLE_NO_PROOF -> "blue";
            case CORP_PROFIT, CORP_NONPROFIT, CORP_ZERO_RATE -> "gray";
            case SOLE_ZERO_RATE -> "blue";
            case SCRAP -> "blue";
        };
    }

    /** 세금환급액 — 원 단위 전체 금액 (천 단위 구분) */
    private static String fmtWonExact(BigDecimal n) {
        // longValue drops any fraction, which suits refund amounts already rounded to whole won;
        // 1234567 becomes "1,234,567원".
        if (n == null) return "0원";
        return String.format("%,d원", n.longValue());
    }

    /**
     * Abbreviates large amounts: 250,000,000 gives "2.50억원"; 123,456 gives 12.3456, rounded to
     * "12만원"; -35,000 gives "-4만원" because 3.5 rounds up; 9,999 is shown in full as "9,999원".
     */
    private static String fmtW(BigDecimal n) {
        if (n == null) return "0원";
        long value = n.longValue();
        long abs = Math.abs(value);
        // The sign is removed and added back so the thresholds and rounding work on the magnitude;
        // the last branch formats the signed value directly.
        String sign = value < 0 ? "-" : "";
        if (abs >= 100_000_000L) {
            return String.format("%s%.2f억원", sign, abs / 100_000_000.0);
        }
        if (abs >= 10_000L) {
            return String.format("%s%,d만원", sign, Math.round(abs / 10_000.0));
        }
        return String.format("%,d원", value);
    }

    /**
     * 회사(에이전시 제외)와 활성 화주의 승인서류 대상: 사업자+신분증 합본이 있으면 합본,
     * 없으면 사업자등록증 + (법인이면 등기사항전부증명서, 아니면 대표자 신분증).
     * 발급일 기준 90일 유효, 남은 일수 14일 이하이거나 이미 만료된 서류만 반환 (남은 일수 오름차순).
     */
    @Transactional(readOnly = true)
    public List<ExpiringDocDto> getExpiringDocs(Long companyId) {
        // A null company id yields an empty list without touching any repository.
        if (companyId == null) return List.of();
        LocalDate today = LocalDate.now();
        List<ExpiringDocDto> out = new ArrayList<>();

        // A missing company is skipped silently, but its active shippers are still checked.
        Company company = companyRepository.findById(companyId).orElse(null);
        if (company != null && company.getType() != CompanyType.AGENCY) {
            // A combined file replaces the separate documents; otherwise the business registration
            // is checked, plus the corporate register for corporations or the representative ID
            // for other entity types.
            if (StringUtils.hasText(company.getBizIdCombinedFileKey())) {
                addIfExpiringOrExpired(out, today, "company", null, null,
                        "bizIdCombined", "사업자등록증+신분증 합본",
                        company.getBizIdCombinedFileKey(), company.getBizIdCombinedIssuedAt());
            } else {
                addIfExpiringOrExpired(out, today, "company", null, null,
                        "bizReg", "사업자등록증",
                        company.getBizRegFileKey(), company.getBizRegIssuedAt());
                if (company.getEntityType() == CompanyEntityType.CORP) {
                    addIfExpiringOrExpired(out, today, "company", null, null,
                            "corpRegister", "등기사항전부증명서",
                            company.getCorpRegisterFileKey(), company.getCorpRegisterIssuedAt());
                } else {
                    addIfExpiringOrExpired(out, today, "company", null, null,
                            "representativeId", "대표자 신분증",
                            company.getRepresentativeIdFileKey(), company.getRepresentativeIdIssuedAt());
                }
            }
        }

        // Shippers follow the same combined-or-separate rule, and a shipper counts as a
        // corporation when its type constant's name equals corp, ignoring case.
        List<Shipper> shippers = shipperRepository.findByCompanyIdAndActiveTrue(companyId);
        for (Shipper s : shippers) {
            if (StringUtils.hasText(s.getBizIdCombinedFileKey())) {
                addIfExpiringOrExpired(out, today, "shipper", s.getId(), s.getName(),
                        "bizIdCombined", "사업자등록증+신분증 합본",
                        s.getBizIdCombinedFileKey(), s.getBizIdCombinedIssuedAt());
            } else {
                addIfExpiringOrExpired(out, today, "shipper", s.getId(), s.getName(),
                        "bizReg", "사업자등록증",
                        s.getBizRegFileKey(), s.getBizRegIssuedAt());
                boolean corp = s.getType() != null && "corp".equalsIgnoreCase(s.getType().name());
                addIfExpiringOrExpired(out, today, "shipper", s.getId(), s.getName(),
                        corp ? "corpRegister" : "representativeId",
                        corp ? "등기사항전부증명서" : "대표자 신분증",
                        s.getRepresentativeIdFileKey(), s.getRepresentativeIdIssuedAt());
            }
        }

        // Sorts by days left in ascending order, so expired (negative) documents come first;
        // List.sort is stable, so ties keep insertion order with company documents ahead of
        // shipper ones.
        out.sort((a, b) -> {
            if (a.getDaysLeft() == b.getDaysLeft()) return 0;
            return Long.compare(a.getDaysLeft(), b.getDaysLeft());
        });
        return out;
    }

    private static void addIfExpiringOrExpired(List<ExpiringDocDto> out, LocalDate today,
            String source, Long shipperId, String shipperName,
            String docType, String docLabel, String fileKey, LocalDate issuedAt) {
        // A document without a stored file key or issue date is never reported, however old it is.
        if (fileKey == null || fileKey.isBlank()) return;
        if (issuedAt == null) return;
        // Issued 80 days ago gives 10 days left, a warning; 95 days gives -5, expired; 76 days
        // gives 14, still a warning; 75 days gives 15 and is skipped. A future issue date leaves
        // more than 90 days and is skipped.
        long daysSinceIssued = ChronoUnit.DAYS.between(issuedAt, today);
        // 발급일로부터 90일 유효
        long daysLeft = 90L - daysSinceIssued;
        if (daysLeft > WARNING_DAYS) return;
        String status = daysLeft < 0 ? "expired" : "warning";
        out.add(new ExpiringDocDto(source, shipperId, shipperName, docType, docLabel, issuedAt, daysLeft, status));
    }
}
