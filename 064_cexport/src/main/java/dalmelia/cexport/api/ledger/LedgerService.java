/*
 * Serves a company's ledger of vehicles and parts: paged and export listings, in-place edits of
 * purchase and sale figures, a tax-refund ZIP of Excel sheets plus stored documents, and monthly
 * and per-shipper profit. Every repository read and edit passes companyId, and edits look a row up
 * by id and company before changing it. Vehicle listings become DTOs through certNos, which
 * attaches certificate numbers with one batch query. The ZIP path groups vehicles with sectionOf,
 * writes one sheet per section through ledgerExcelService, then adds each vehicle's documents with
 * putDoc. Profit methods sum BigDecimal amounts with null as zero and derive refundable VAT with
 * vatOf.
 */
package dalmelia.cexport.api.ledger;

import dalmelia.cexport.api.ledger.dto.request.LedgerConsignmentUpdateRequest;
import dalmelia.cexport.api.ledger.dto.request.LedgerPartsUpdateRequest;
import dalmelia.cexport.api.ledger.dto.request.LedgerVehicleUpdateRequest;
import dalmelia.cexport.api.ledger.dto.response.LedgerPartsDto;
import dalmelia.cexport.api.ledger.dto.response.LedgerVehicleDto;
import dalmelia.cexport.api.ledger.dto.response.MonthlyProfitDto;
import dalmelia.cexport.api.ledger.dto.response.ShipperProfitDto;
import dalmelia.cexport.domain.partner.Buyer;
import dalmelia.cexport.domain.partner.Supplier;
import dalmelia.cexport.domain.vehicle.Parts;
import dalmelia.cexport.domain.vehicle.PartsExtraCost;
import dalmelia.cexport.domain.vehicle.PartsInterimPayment;
import dalmelia.cexport.domain.vehicle.TaxType;
import dalmelia.cexport.domain.vehicle.TradeType;
import dalmelia.cexport.domain.vehicle.Vehicle;
import dalmelia.cexport.domain.vehicle.VehicleExtraCost;
import dalmelia.cexport.domain.vehicle.VehicleInterimPayment;
import dalmelia.cexport.domain.vehicle.VehicleStage;
import dalmelia.cexport.global.aws.S3Upload;
import dalmelia.cexport.global.error.BusinessException;
import dalmelia.cexport.global.error.ErrorCode;
import dalmelia.cexport.global.zip.NameTrackingZipOutputStream;
import dalmelia.cexport.repository.BuyerRepository;
import dalmelia.cexport.repository.CertApplicationRepository;
import dalmelia.cexport.repository.PartsRepository;
import dalmelia.cexport.repository.PeriodKeys;
import dalmelia.cexport.repository.ShipperIds;
import dalmelia.cexport.repository.SupplierRepository;
import dalmelia.cexport.repository.VehicleExtraCostRepository;
import dalmelia.cexport.repository.VehicleRepository;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.time.LocalDate;
import java.time.YearMonth;
import java.time.format.DateTimeParseException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.IntConsumer;
import java.util.zip.ZipEntry;

import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.springframework.data.domain.Page;
import org.springframework.data.domain.PageImpl;
import org.springframework.data.domain.PageRequest;
import org.springframework.data.domain.Pageable;
import org.springframework.data.domain.Sort;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.util.StringUtils;

/**
 * 원장(매입·매출) 조회·편집, 세금환급 자료(엑셀·ZIP), 손익 통계.
 * 편집은 요청에서 null 인 값을 보존한다(엔티티 갱신 메서드 규칙 그대로).
 */
@Slf4j
@Service
@RequiredArgsConstructor
public class LedgerService {

    /**
     * Caps any requested page size; for example, size 1000 is served as 500.
     */
    private static final int MAX_PAGE_SIZE = 500;
    /**
     * Every stage except CANCELED, passed to the shipper vehicle queries so canceled vehicles
     * never count toward shipper profit.
     */
    private static final List<VehicleStage> ALL_BUT_CANCELED = List.of(
            VehicleStage.BEFORE_DEREGISTRATION, VehicleStage.BEFORE_REPORT,
            VehicleStage.BEFORE_CERTIFICATE, VehicleStage.COMPLETED);

    private final VehicleRepository vehicleRepository;
    private final PartsRepository partsRepository;
    private final SupplierRepository supplierRepository;
    private final BuyerRepository buyerRepository;
    private final CertApplicationRepository certApplicationRepository;
    private final VehicleExtraCostRepository vehicleExtraCostRepository;
    private final LedgerExcelService ledgerExcelService;
    private final S3Upload s3Upload;

    // ── 조회 ────────────────────────────────────────────────

    /**
     * 원장 차량 목록. mode=sales 면 수출 완료(COMPLETED)만, search 가 있으면 키워드 검색.
     * taxType·taxRefundOnly 는 조회 후 걸러 페이지를 다시 자른다.
     */
    @Transactional(readOnly = true)
    public Page<LedgerVehicleDto> getLedgerVehicles(Long companyId, int page, int size, String mode,
                                                    List<Long> shipperIds, String taxType, String search,
                                                    String yearMonth, boolean taxRefundOnly, boolean byPurchase) {
        // The emptiness check is taken before orDummy, so noPeriod reflects what the caller sent,
        // while the orDummy result is what reaches the query.
        List<Integer> months = PeriodKeys.parse(yearMonth);
        boolean noPeriod = months.isEmpty();
        List<Integer> monthKeys = PeriodKeys.orDummy(months);
        // Filtering taxType or refund targets after a database page would give short pages and
        // wrong totals, so in that case every matching row is fetched unpaged and paged in memory
        // below.
        boolean postFilter = StringUtils.hasText(taxType) || taxRefundOnly;
        // The id tie-break keeps rows with equal createdAt in a fixed order across pages.
        Sort sort = Sort.by(Sort.Direction.DESC, "createdAt").and(Sort.by(Sort.Direction.DESC, "id"));
        Pageable pageable = postFilter ? Pageable.unpaged(sort)
                : PageRequest.of(page, Math.min(size, MAX_PAGE_SIZE), sort);

        Page<Vehicle> result;
        if (StringUtils.hasText(search)) {
            result = vehicleRepository.searchByCompanyId(companyId, search.trim(), byPurchase, noPeriod, monthKeys, pageable);
        } else {
            // Only "sales" (any case) narrows to COMPLETED; any other mode passes a null stage.
            VehicleStage stage = "sales".equalsIgnoreCase(mode) ? VehicleStage.COMPLETED : null;
            // A null shipper list is treated as empty. ids.isEmpty() goes to the query as its own
            // flag alongside the orDummy list.
            List<Long> ids = shipperIds == null ? List.of() : shipperIds;
            result = vehicleRepository.findWithFilters(companyId, stage, null, ids.isEmpty(), ShipperIds.orDummy(ids),
                    null, byPurchase, noPeriod, monthKeys, true, "", pageable);
        }
        // The database page is already final here, so certificate numbers are fetched only for its
        // rows.
        if (!postFilter) {
            Map<Long, String> certNos = certNos(companyId, result.getContent());
            return result.map(v -> LedgerVehicleDto.from(v, certNos.get(v.getId())));
        }

        // taxType matches the enum name ignoring case and surrounding spaces; vehicles without a
        // tax type drop out whenever a taxType is given.
        List<Vehicle> filtered = result.getContent().stream()
                .filter(v -> !StringUtils.hasText(taxType)
                        || (v.getTaxType() != null && v.getTaxType().name().equalsIgnoreCase(taxType.trim())))
                .filter(v -> !taxRefundOnly || isTaxRefundTarget(v))
                .toList();
        // In-memory paging example: with 23 filtered rows and size 10, page 2 gives offset 20,
        // rows 20 to 23 (3 rows), total 23; page 5 clamps from and to to 23 and returns an empty
        // slice.
        PageRequest pr = PageRequest.of(page, Math.min(size, MAX_PAGE_SIZE));
        int from = (int) Math.min(pr.getOffset(), filtered.size());
        int to = Math.min(from + pr.getPageSize(), filtered.size());
        List<Vehicle> slice = filtered.subList(from, to);
        Map<Long, String> certNos = certNos(companyId, slice);
        return new PageImpl<>(slice.stream().map(v -> LedgerVehicleDto.from(v, certNos.get(v.getId()))).toList(),
                pr, filtered.size());
    }

    @Transactional(readOnly = true)
    public Page<LedgerPartsDto> getLedgerParts(Long companyId, int page, int size, List<Long> shipperIds) {
        PageRequest pr = PageRequest.of(page, Math.min(size, MAX_PAGE_SIZE),
                Sort.by(Sort.Direction.DESC, "createdAt").and(Sort.by(Sort.Direction.DESC, "id")));
        // A null or empty shipper list returns the whole company's parts.
        Page<Parts> result = (shipperIds == null || shipperIds.isEmpty())
                ? partsRepository.findByCompanyId(companyId, pr)
                : partsRepository.findByCompanyIdAndShipperIdIn(companyId, shipperIds, pr);
        return result.map(LedgerPartsDto::from);
    }

    @Transactional(readOnly = true)
    public List<LedgerVehicleDto> getLedgerVehiclesByIds(Long companyId, List<Long> ids) {
        // No query for a null or empty id list; a new mutable list is returned.
        if (ids == null || ids.isEmpty()) return new ArrayList<>();
        return toDtos(companyId, vehicleRepository.findAllForExportByIds(companyId, ids));
    }

    @Transactional(readOnly = true)
    public List<LedgerPartsDto> getLedgerPartsByIds(Long companyId, List<Long> ids) {
        if (ids == null || ids.isEmpty()) return new ArrayList<>();
        return new ArrayList<>(partsRepository.findAllForExportByIds(companyId, ids).stream()
                .map(LedgerPartsDto::from).toList());
    }

    /** 엑셀용 — 화주·매입월(yyyy-MM, 매입일 없으면 등록일) 선택 필터. 정렬은 호출 측이 한다. */
    @Transactional(readOnly = true)
    public List<LedgerVehicleDto> getLedgerVehiclesForExport(Long companyId, Long shipperId, String yearMonth) {
        YearMonth ym = parseYearMonth(yearMonth);
        List<Vehicle> vehicles;
        // No month given means no date filter.
        if (ym == null) {
            vehicles = shipperId == null ? vehicleRepository.findAllForExport(companyId)
                    : vehicleRepository.findAllForExportByShipper(companyId, shipperId);
        } else {
            // Half-open month window: from day 1 of the month up to, but excluding, day 1 of the
            // next month.
            LocalDate from = ym.atDay(1);
            LocalDate to = ym.plusMonths(1).atDay(1);
            vehicles = shipperId == null ? vehicleRepository.findAllForExportByPeriod(companyId, from, to)
                    : vehicleRepository.findAllForExportByShipperAndPeriod(companyId, shipperId, from, to);
        }
        return toDtos(companyId, vehicles);
    }

    @Transactional(readOnly = true)
    public List<LedgerPartsDto> getLedgerPartsForExport(Long companyId, Long shipperId) {
        // A null month means no month filter.
        return getLedgerPartsForExport(companyId, shipperId, null);
    }

    @Transactional(readOnly = true)
    public List<LedgerPartsDto> getLedgerPartsForExport(Long companyId, Long shipperId, String yearMonth) {
        YearMonth ym = parseYearMonth(yearMonth);
        List<Parts> parts = shipperId == null ? partsRepository.findAllForExport(companyId)
                : partsRepository.findAllForExportByShipper(companyId, shipperId);
        List<LedgerPartsDto> out = new ArrayList<>();
        for (Parts p : parts) {
            // The date used is purchasedAt, else the creation date. With a month given, parts with
            // neither date are skipped; the month test runs in memory after the unfiltered query.
            LocalDate basis = p.getPurchasedAt() != null ? p.getPurchasedAt()
                    : (p.getCreatedAt() != null ? p.getCreatedAt().toLocalDate() : null);
            if (ym != null && (basis == null || !YearMonth.from(basis).equals(ym))) continue;
            out.add(LedgerPartsDto.from(p));
        }
        return out;
    }

    /**
     * 세금환급 대상(취소·내수 제외). yearMonth 가 있으면 환급월이 그 달이거나, 환급월이 없고
     * 매입일(없으면 등록일)이 그 달인 차량.
     */
    @Transactional(readOnly = true)
    public List<LedgerVehicleDto> getTaxRefundVehiclesForExport(Long companyId, Long shipperId, String yearMonth) {
        YearMonth ym = parseYearMonth(yearMonth);
        List<Vehicle> vehicles;
        if (ym == null) {
            // Without a month, every target is fetched unpaged, newest first, and shipperId is
            // passed on as given, null included.
            vehicles = vehicleRepository.findTaxRefundTargets(companyId, shipperId,
                    Pageable.unpaged(Sort.by(Sort.Direction.DESC, "createdAt"))).getContent();
        } else {
            // The yyyy-MM key is compared with the refund month, while from and to bound the
            // fallback date as start-of-day timestamps of a half-open month.
            String key = ym.toString();
            var from = ym.atDay(1).atStartOfDay();
            var to = ym.plusMonths(1).atDay(1).atStartOfDay();
            vehicles = shipperId == null
                    ? vehicleRepository.findTaxRefundByPeriod(companyId, key, from, to)
                    : vehicleRepository.findTaxRefundByShipperAndPeriod(companyId, shipperId, key, from, to);
        }
        return new ArrayList<>(vehicles.stream().map(v -> LedgerVehicleDto.forTaxRefund(v, taxRefundDocs(v))).toList());
    }

    // ── 편집 ────────────────────────────────────────────────

    @Transactional
    public LedgerVehicleDto updateLedgerVehicle(Long companyId, Long vehicleId, LedgerVehicleUpdateRequest req) {
        // Scoped to the company, so another company's vehicle id fails with VEHICLE_NOT_FOUND just
        // as a missing one does.
        Vehicle v = vehicleRepository.findByIdAndCompanyId(vehicleId, companyId)
                .orElseThrow(() -> new BusinessException(ErrorCode.VEHICLE_NOT_FOUND));

        // A null extras list leaves the costs alone, while any list, even an empty one, replaces
        // them. The counter i stores each row's position as its order, and a null flag counts as
        // false.
        if (req.getExtras() != null) {
            List<VehicleExtraCost> extras = new ArrayList<>();
            int i = 0;
            for (LedgerVehicleUpdateRequest.ExtraItem e : req.getExtras()) {
                extras.add(VehicleExtraCost.of(v, e.getName(), e.getAmount(), i++, e.getPaidAt(),
                        Boolean.TRUE.equals(e.getVatRefundable()), e.getBank(),
                        Boolean.TRUE.equals(e.getTaxInvoiceIssued())));
            }
            v.updateExtraCosts(extras);
        }
        // When interim rows are sent, the request's single interim amount and date are passed as
        // null, so the row list is what describes the interim payment.
        boolean interimRows = req.getInterimPayments() != null;
        if (interimRows) {
            List<VehicleInterimPayment> rows = new ArrayList<>();
            int i = 0;
            for (LedgerVehicleUpdateRequest.InterimItem p : req.getInterimPayments()) {
                rows.add(VehicleInterimPayment.of(v, p.getAmount(), i++, p.getPaidAt()));
            }
            v.updateInterimPayments(rows);
        }
        v.updatePurchaseInstallments(req.getDepositAmount(), interimRows ? null : req.getInterimAmount(),
                req.getRemainderAmount(), req.getDepositPaidAt(),
                interimRows ? null : req.getInterimPaidAt(), req.getRemainderPaidAt());
        v.updateTotalPurchase(req.getTotalPurchaseAmount());
        if (req.getPurchaseVatRefundable() != null) v.updatePurchaseVatRefundable(req.getPurchaseVatRefundable());

        v.updateSaleInstallments(req.getSaleDepositAmount(), req.getSaleInterimAmount(), req.getSaleRemainderAmount(),
                req.getSaleDepositReceivedAt(), req.getSaleInterimReceivedAt(), req.getSaleRemainderReceivedAt(),
                req.getSaleCurrency(), req.getSaleExchangeRate());
        // A null due date leaves it untouched, a blank one clears it, and anything else must be
        // yyyy-MM-dd or INVALID_INPUT is thrown.
        if (req.getSaleRemainderDueDate() != null) v.updateSaleRemainderDueDate(parseDateOrNull(req.getSaleRemainderDueDate()));

        // The supplier changes only when an id is sent, and that id must belong to the same
        // company.
        if (req.getSupplierId() != null) v.updateLedgerSupplier(supplier(companyId, req.getSupplierId()));
        Buyer buyer = req.getBuyerId() != null ? buyer(companyId, req.getBuyerId()) : null;
        // Called on every edit, with a null buyer when no buyerId is sent.
        v.updateLedgerSale(buyer, req.getSaleAmountKrw());

        if (req.getRemark() != null) v.updateRemark(req.getRemark());
        if (req.getDeclaredPrice() != null) v.updateDeclaredPrice(req.getDeclaredPrice());
        if (req.getTaxRefundMonth() != null) v.updateTaxRefundMonth(req.getTaxRefundMonth());
        if (req.getTaxRefundAmount() != null) v.updateTaxRefundAmount(req.getTaxRefundAmount());
        if (req.getExtraTaxRefundAmount() != null) v.updateExtraTaxRefundAmount(req.getExtraTaxRefundAmount());
        v.updateBanks(req.getPurchaseBank(), req.getSaleBank(), req.getExtraCostBank(),
                req.getVatRefundBank(), req.getExtraVatRefundBank());

        // The vehicle is a managed entity inside this transaction, so the changes are written at
        // commit without a save call; the returned DTO carries the current certificate number.
        return LedgerVehicleDto.from(v, certNos(companyId, List.of(v)).get(v.getId()));
    }

    /** 위탁료·계좌·받은 날짜를 보낸 값 그대로 저장 (null 은 비움). */
    @Transactional
    public LedgerVehicleDto updateLedgerConsignment(Long companyId, Long vehicleId, LedgerConsignmentUpdateRequest req) {
        Vehicle v = vehicleRepository.findByIdAndCompanyId(vehicleId, companyId)
                .orElseThrow(() -> new BusinessException(ErrorCode.VEHICLE_NOT_FOUND));
        v.updateConsignmentLedger(req.getConsignmentFee(), req.getConsignmentBank(), req.getConsignmentFeeReceivedAt());
        return LedgerVehicleDto.from(v, certNos(companyId, List.of(v)).get(v.getId()));
    }

    @Transactional
    public LedgerPartsDto updateLedgerParts(Long companyId, Long partsId, LedgerPartsUpdateRequest req) {
        Parts p = partsRepository.findByIdAndCompanyId(partsId, companyId)
                .orElseThrow(() -> new BusinessException(ErrorCode.PARTS_NOT_FOUND));

        // Unlike the vehicle path, updateLedger is always called, with null extras when none were
        // sent, together with directCost.
        List<PartsExtraCost> extras = null;
        if (req.getExtras() != null) {
            extras = new ArrayList<>();
            int i = 0;
            for (LedgerPartsUpdateRequest.ExtraItem e : req.getExtras()) {
                extras.add(PartsExtraCost.of(p, e.getName(), e.getAmount(), i++, e.getPaidAt(),
                        Boolean.TRUE.equals(e.getVatRefundable()), e.getBank(),
                        Boolean.TRUE.equals(e.getTaxInvoiceIssued())));
            }
        }
        p.updateLedger(req.getDirectCost(), extras);
        // Same interim rule as for vehicles: sending rows passes the single interim amount and
        // date as null.
        boolean interimRows = req.getInterimPayments() != null;
        if (interimRows) {
            List<PartsInterimPayment> rows = new ArrayList<>();
            int i = 0;
            for (LedgerPartsUpdateRequest.InterimItem ip : req.getInterimPayments()) {
                rows.add(PartsInterimPayment.of(p, ip.getAmount(), i++, ip.getPaidAt()));
            }
            p.updateInterimPayments(rows);
        }
        p.updatePurchaseInstallments(req.getDepositAmount(), interimRows ? null : req.getInterimAmount(),
                req.getRemainderAmount(), req.getDepositPaidAt(),
                interimRows ? null : req.getInterimPaidAt(), req.getRemainderPaidAt());
        p.updateTotalPurchase(req.getTotalPurchaseAmount());
        p.updateSaleInstallments(req.getSaleDepositAmount(), req.getSaleInterimAmount(), req.getSaleRemainderAmount(),
                req.getSaleDepositReceivedAt(), req.getSaleInterimReceivedAt(), req.getSaleRemainderReceivedAt());
        if (req.getSaleRemainderDueDate() != null) p.updateSaleRemainderDueDate(parseDateOrNull(req.getSaleRemainderDueDate()));
        if (req.getSupplierId() != null) p.updateLedgerSupplier(supplier(companyId, req.getSupplierId()));
        Buyer buyer = req.getBuyerId() != null ? buyer(companyId, req.getBuyerId()) : null;
        p.updateLedgerSale(buyer, req.getSaleAmountKrw());
        if (req.getRemark() != null) p.updateRemark(req.getRemark());
        if (req.getTaxRefundAmount() != null) p.updateTaxRefundAmount(req.getTaxRefundAmount());
        p.updateBanks(req.getPurchaseBank(), req.getSaleBank(), req.getExtraCostBank());
        return LedgerPartsDto.from(p);
    }

    // ── 세금환급 ZIP ────────────────────────────────────────

    /** 섹션 한글 이름 — ZIP 파일·폴더 이름에 쓴다. */
    public static String sectionLabel(String section) {
        // Null maps to "" and falls to the default label.
        return switch (section == null ? "" : section) {
            case "waste" -> "세금환급_매매계약서";
            case "invoice" -> "세금환급_세금계산서";
            case "none" -> "세금환급_환급불가";
            default -> "세금환급";
        };
    }

    @Transactional(readOnly = true)
    public byte[] downloadTaxRefundZip(Long companyId, List<Long> vehicleIds, String section, String period) {
        // Builds the whole ZIP in memory with no progress reporting and no column choice. Any
        // IOException becomes INTERNAL_ERROR.
        try (ByteArrayOutputStream out = new ByteArrayOutputStream()) {
            streamTaxRefundZip(companyId, vehicleIds, section, period, null, out, n -> { });
            return out.toByteArray();
        } catch (IOException e) {
            throw new BusinessException(ErrorCode.INTERNAL_ERROR, "ZIP 생성에 실패했습니다.", e);
        }
    }

    /**
     * 선택 차량의 세금환급 ZIP 을 out 에 쓴다. 섹션마다 차량 목록 엑셀 한 부와 서류:
     * waste(폐자원공제)는 차량별 폴더에 매매계약서+말소증, invoice·none 은 말소증만 평평하게.
     * all(그 외 값 포함)은 세 섹션을 폴더로 나눠 한 ZIP 에 담는다. 차 한 대를 끝낼 때마다 progress(1).
     */
    @Transactional(readOnly = true)
    public void streamTaxRefundZip(Long companyId, List<Long> vehicleIds, String section, String period,
                                   String columns, OutputStream out, IntConsumer progress) throws IOException {
        // A null or empty id list skips the query but still yields the section spreadsheets with
        // no rows.
        List<Vehicle> vehicles = vehicleIds == null || vehicleIds.isEmpty() ? List.of()
                : vehicleRepository.findAllForExportByIds(companyId, vehicleIds);
        // Fixed key order waste, invoice, none; sectionOf returns only these keys, so get never
        // yields null below.
        Map<String, List<Vehicle>> bySection = new LinkedHashMap<>();
        for (String s : List.of("waste", "invoice", "none")) bySection.put(s, new ArrayList<>());
        for (Vehicle v : vehicles) bySection.get(sectionOf(v)).add(v);

        // Only an exact key selects one section, written at the ZIP root. null, "all" or any other
        // value writes all three, each under its label folder.
        boolean single = bySection.containsKey(section);
        NameTrackingZipOutputStream zip = new NameTrackingZipOutputStream(out);
        for (Map.Entry<String, List<Vehicle>> e : bySection.entrySet()) {
            if (single && !e.getKey().equals(section)) continue;
            String dir = single ? "" : sectionLabel(e.getKey()) + "/";
            List<LedgerVehicleDto> rows = e.getValue().stream()
                    .map(v -> LedgerVehicleDto.forTaxRefund(v, taxRefundDocs(v))).toList();
            // The name is the section label, then "_" plus the period when one is given, then
            // ".xlsx".
            String excelName = sectionLabel(e.getKey()) + (StringUtils.hasText(period) ? "_" + period : "") + ".xlsx";
            putEntry(zip, dir + excelName,
                    ledgerExcelService.buildTaxRefundSectionExcel(rows, e.getKey(), true, columns));
            for (Vehicle v : e.getValue()) {
                // The plate number, or "vehicle-" plus the id when there is none, with characters
                // unsafe for file names replaced.
                String base = safeName(v.getPlateNo() != null ? v.getPlateNo() : "vehicle-" + v.getId());
                if ("waste".equals(e.getKey())) {
                    String vdir = dir + base + "/";
                    putDoc(zip, vdir + "매매계약서", v.getMaemaeContractFileKey());
                    putDoc(zip, vdir + "말소증", v.getMalsoDocKey());
                } else {
                    putDoc(zip, dir + base + "_말소증", v.getMalsoDocKey());
                }
                // Reported once per vehicle after its documents, never for spreadsheets.
                progress.accept(1);
            }
        }
        // Completes the archive; out itself is not closed here and stays with the caller.
        zip.finish();
    }

    // ── 손익 ────────────────────────────────────────────────

    /**
     * 최근 6개월(이번 달 포함) 매입·매출 합계. 기준일은 매입일, 없으면 등록일. 취소 차량은 빠진다.
     * extraRefund 는 수출 차량의 환급 대상 부대비용에 든 부가세(10/110).
     */
    @Transactional(readOnly = true)
    public List<MonthlyProfitDto> getMonthlyProfit(Long companyId) {
        List<MonthlyProfitDto> out = new ArrayList<>();
        YearMonth now = YearMonth.now();
        // Runs from five months ago up to the current month, so the list holds six entries, oldest
        // first.
        for (int i = 5; i >= 0; i--) {
            YearMonth ym = now.minusMonths(i);
            LocalDate from = ym.atDay(1);
            LocalDate to = ym.plusMonths(1).atDay(1);
            BigDecimal vehiclePurchase = BigDecimal.ZERO;
            BigDecimal extras = BigDecimal.ZERO;
            BigDecimal extraRefund = BigDecimal.ZERO;
            BigDecimal sale = BigDecimal.ZERO;
            long vehicleCount = 0;
            for (Vehicle v : vehicleRepository.findExportedInRange(companyId, from, to)) {
                // Canceled vehicles are skipped here even if the range query returns them.
                if (v.getStage() == VehicleStage.CANCELED) continue;
                vehicleCount++;
                vehiclePurchase = vehiclePurchase.add(nz(v.getPurchaseAmount()));
                for (VehicleExtraCost c : v.getExtraCosts()) {
                    extras = extras.add(nz(c.getAmount()));
                    // Only refundable extras of non-domestic vehicles count toward extraRefund;
                    // every extra still adds to extras.
                    if (Boolean.TRUE.equals(c.getVatRefundable()) && v.getTradeTypeOrDefault() != TradeType.DOMESTIC) {
                        extraRefund = extraRefund.add(nz(c.getAmount()));
                    }
                }
                sale = sale.add(nz(v.getSaleAmountKrw()));
            }
            BigDecimal partsPurchase = BigDecimal.ZERO;
            long partsCount = 0;
            for (Parts p : partsRepository.findExportedInRange(companyId, from, to)) {
                partsCount++;
                partsPurchase = partsPurchase.add(nz(p.getPurchaseAmount()));
                sale = sale.add(nz(p.getSaleAmountKrw()));
            }
            // Purchase is vehicle price plus all vehicle extras plus parts price; sale adds
            // vehicle and parts sale amounts.
            BigDecimal purchase = vehiclePurchase.add(extras).add(partsPurchase);
            // The label is the month number followed by 월, and the key is yyyy-MM.
            out.add(new MonthlyProfitDto(ym.getMonthValue() + "월", ym.toString(), purchase, sale,
                    vehiclePurchase, extras, vatOf(extraRefund), vehicleCount, partsCount));
        }
        return out;
    }

    /**
     * 화주별 손익 — month(YYYY-MM, 쉼표로 여러 달)가 비면 전체 기간. 매입 = 차량·파츠 매입가 + 부대비용,
     * 매출 = 판매금액(원화) + 받은 위탁료, 이익 = 매출 − 매입 + 부대비용 부가세 환급(환급 대상의 10/110).
     * 위탁 차량은 매입·매출에서 빠지고 위탁료만 센다. 매출이 많은 순.
     */
    @Transactional(readOnly = true)
    public List<ShipperProfitDto> getShipperProfit(Long companyId, String month, boolean byPurchase) {
        List<Integer> months = PeriodKeys.parse(month);
        boolean noPeriod = months.isEmpty();
        List<Integer> keys = PeriodKeys.orDummy(months);
        // per shipper: [0] purchase, [1] sale, [2] vehicle purchase, [3] extras, [4] refundable extras
        Map<String, long[]> counts = new LinkedHashMap<>();
        // A HashMap, so output order comes only from the sort at the end; shippers with equal
        // sales have no fixed order.
        Map<String, BigDecimal[]> sums = new HashMap<>();

        for (Object[] r : vehicleRepository.findShipperProfitSummary(companyId, ALL_BUT_CANCELED, byPurchase, noPeriod, keys)) {
            // Vehicle summary rows: r[1] shipper, r[2] count, r[3] purchase, r[4] sale. The
            // purchase goes to both slot 0 and slot 2.
            String name = (String) r[1];
            counts.computeIfAbsent(name, k -> new long[2])[0] += ((Number) r[2]).longValue();
            add(sums, name, 0, num(r[3]));
            add(sums, name, 1, num(r[4]));
            add(sums, name, 2, num(r[3]));
        }
        for (Object[] r : vehicleExtraCostRepository.sumExtrasByShipper(companyId, ALL_BUT_CANCELED, byPurchase, noPeriod, keys)) {
            // Extra rows: r[0] shipper, r[1] amount, r[2] refundable amount. The amount goes to
            // purchase and extras.
            add(sums, (String) r[0], 0, num(r[1]));
            add(sums, (String) r[0], 3, num(r[1]));
            add(sums, (String) r[0], 4, num(r[2]));
        }
        // Parts rows count into the second counter; parts purchase goes only to slot 0, never to
        // vehicle purchase.
        for (Object[] r : partsRepository.findShipperPartsProfitSummary(companyId, byPurchase, noPeriod, keys)) {
            String name = (String) r[1];
            counts.computeIfAbsent(name, k -> new long[2])[1] += ((Number) r[2]).longValue();
            add(sums, name, 0, num(r[3]));
            add(sums, name, 1, num(r[4]));
        }
        // Parts extras raise purchase and extras but never slot 4, so they produce no refund.
        for (Object[] r : vehicleExtraCostRepository.sumPartsExtrasByShipper(companyId, byPurchase, noPeriod, keys)) {
            add(sums, (String) r[0], 0, num(r[1]));
            add(sums, (String) r[0], 3, num(r[1]));
        }
        for (Object[] r : vehicleRepository.sumConsignmentFeeReceivedByShipper(companyId, noPeriod, keys)) {
            // Consignment fees count toward the vehicle count and add to sale only.
            counts.computeIfAbsent((String) r[0], k -> new long[2])[0] += ((Number) r[1]).longValue();
            add(sums, (String) r[0], 1, num(r[2]));
        }

        List<ShipperProfitDto> out = new ArrayList<>();
        for (Map.Entry<String, BigDecimal[]> e : sums.entrySet()) {
            BigDecimal[] s = e.getValue();
            // Every name that gets a count also gets sums, so the zero default is a fallback.
            long[] c = counts.getOrDefault(e.getKey(), new long[2]);
            BigDecimal refund = vatOf(s[4]);
            BigDecimal profit = s[1].subtract(s[0]).add(refund);
            // Example: sale 1000, purchase 800, refundable extras 110 give a refund of 10, a
            // profit of 210 and a margin of 21.0. A zero sale gives 0.0 instead of dividing.
            double margin = s[1].signum() == 0 ? 0.0
                    : profit.multiply(BigDecimal.valueOf(100)).divide(s[1], 1, RoundingMode.HALF_UP).doubleValue();
            out.add(new ShipperProfitDto(e.getKey(), c[0], c[1], s[0], s[1], profit, margin, s[2], s[3], refund));
        }
        out.sort((a, b) -> b.getSale().compareTo(a.getSale()));
        return out;
    }

    // ── 내부 ────────────────────────────────────────────────

    private List<LedgerVehicleDto> toDtos(Long companyId, List<Vehicle> vehicles) {
        Map<Long, String> certNos = certNos(companyId, vehicles);
        return new ArrayList<>(vehicles.stream().map(v -> LedgerVehicleDto.from(v, certNos.get(v.getId()))).toList());
    }

    /** 차량별 최신 신청의 등록증번호 (id 내림차순이라 처음 본 값이 최신). */
    private Map<Long, String> certNos(Long companyId, List<Vehicle> vehicles) {
        // An empty list skips the query. Vehicles with no application get null from the map.
        Map<Long, String> out = new HashMap<>();
        if (vehicles.isEmpty()) return out;
        List<Long> ids = vehicles.stream().map(Vehicle::getId).toList();
        for (Object[] r : certApplicationRepository.findCertNosByCompanyIdAndVehicleIdIn(companyId, ids)) {
            out.putIfAbsent((Long) r[0], (String) r[1]);
        }
        return out;
    }

    private static boolean isTaxRefundTarget(Vehicle v) {
        return v.getStage() != VehicleStage.CANCELED && v.getTradeTypeOrDefault() != TradeType.DOMESTIC;
    }

    /** WASTE → 폐자원공제, INVOICE → 세금계산서, 나머지 → 환급불가. */
    private static String sectionOf(Vehicle v) {
        if (v.getTaxType() == TaxType.WASTE) return "waste";
        if (v.getTaxType() == TaxType.INVOICE) return "invoice";
        return "none";
    }

    /** 차량에 올라가 있는 환급 서류 이름. */
    private static List<String> taxRefundDocs(Vehicle v) {
        // Names are added in a fixed order, and only for keys that are not blank.
        List<String> docs = new ArrayList<>();
        if (StringUtils.hasText(v.getMaemaeContractFileKey())) docs.add("매매계약서");
        if (StringUtils.hasText(v.getMalsoDocKey())) docs.add("말소증");
        if (StringUtils.hasText(v.getTaxInvoiceFileKey())) docs.add("세금계산서");
        return docs;
    }

    private void putDoc(NameTrackingZipOutputStream zip, String nameNoExt, String key) throws IOException {
        // A blank key or an empty download adds no entry and raises no error.
        if (!StringUtils.hasText(key)) return;
        byte[] bytes = s3Upload.download(key);
        if (bytes == null || bytes.length == 0) return;
        int dot = key.lastIndexOf('.');
        // The extension counts only when the last dot comes after the last slash: "a/b.pdf" gives
        // ".pdf", while "a.d/file" gives "".
        String ext = dot >= 0 && dot > key.lastIndexOf('/') ? key.substring(dot) : "";
        putEntry(zip, nameNoExt + ext, bytes);
    }

    private static void putEntry(NameTrackingZipOutputStream zip, String name, byte[] bytes) throws IOException {
        zip.putNextEntry(new ZipEntry(name));
        zip.write(bytes);
        zip.closeEntry();
    }

    private static String safeName(String s) {
        // Replaces \ / : * ? " < > | with _ and trims; for example, "12/34" becomes "12_34".
        return s.replaceAll("[\\\\/:*?\"<>|]", "_").trim();
    }

    private Supplier supplier(Long companyId, Long id) {
        return supplierRepository.findByIdAndCompanyId(id, companyId)
                .orElseThrow(() -> new BusinessException(ErrorCode.SUPPLIER_NOT_FOUND));
    }

    private Buyer buyer(Long companyId, Long id) {
        return buyerRepository.findByIdAndCompanyId(id, companyId)
                .orElseThrow(() -> new BusinessException(ErrorCode.BUYER_NOT_FOUND));
    }

    private static YearMonth parseYearMonth(String s) {
        // A blank value means no month filter rather than an error.
        if (!StringUtils.hasText(s)) return null;
        try {
            return YearMonth.parse(s.trim());
        } catch (DateTimeParseException e) {
            throw new BusinessException(ErrorCode.INVALID_INPUT, "yearMonth 는 yyyy-MM 형식이어야 합니다: " + s);
        }
    }

    /** "" 은 비움(null), 그 외는 yyyy-MM-dd. */
    private static LocalDate parseDateOrNull(String s) {
        // Callers pass only non-null values; any blank string, not just "", clears the date.
        if (s.isBlank()) return null;
        try {
            return LocalDate.parse(s.trim());
        } catch (DateTimeParseException e) {
            throw new BusinessException(ErrorCode.INVALID_INPUT, "날짜는 yyyy-MM-dd 형식이어야 합니다: " + s);
        }
    }

    private static void add(Map<String, BigDecimal[]> sums, String name, int slot, BigDecimal value) {
        // A shipper's five slots start at zero the first time its name is seen.
        BigDecimal[] a = sums.computeIfAbsent(name, k -> {
            BigDecimal[] z = new BigDecimal[5];
            Arrays.fill(z, BigDecimal.ZERO);
            return z;
        });
        a[slot] = a[slot].add(value);
    }

    /** 부가세 포함 금액의 부가세 (10/110, 원 단위 반올림). */
    private static BigDecimal vatOf(BigDecimal vatIncluded) {
        // Example: 55000 gives 5000, and 1000 gives 90.909, rounded to 91.
        return vatIncluded.multiply(BigDecimal.TEN).divide(BigDecimal.valueOf(110), 0, RoundingMode.HALF_UP);
    }

    private static BigDecimal num(Object o) {
        // Query rows may hold null or any numeric type: null becomes zero, a BigDecimal is kept,
        // and any other value is parsed from its text.
        return o == null ? BigDecimal.ZERO : (o instanceof BigDecimal b ? b : new BigDecimal(o.toString()));
    }

    private static BigDecimal nz(BigDecimal b) {
        return b == null ? BigDecimal.ZERO : b;
    }
}
