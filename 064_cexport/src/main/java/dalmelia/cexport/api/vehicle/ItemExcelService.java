/*
 * Builds an .xlsx export of one company's vehicles, using the same filters, search, period and
 * sort as the list view. queryVehicles fetches at most MAX_ROWS vehicles. build then joins the
 * fixed base columns with the optional columns named in a CSV and writes a header row, then one
 * row per vehicle with a 1-based No in column 0. autoSizeColumns sets each width from the text the
 * earlier steps wrote. The two static column maps are filled once in the static initializer and
 * are only read by the shown code after that, so every call shares them.
 */
package dalmelia.cexport.api.vehicle;

import dalmelia.cexport.domain.vehicle.Vehicle;
import dalmelia.cexport.domain.vehicle.VehicleOwnerType;
import dalmelia.cexport.domain.vehicle.VehicleStage;
import dalmelia.cexport.repository.ItemDateSort;
import dalmelia.cexport.repository.PeriodKeys;
import dalmelia.cexport.repository.ShipperIds;
import dalmelia.cexport.repository.VehicleRepository;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;

import lombok.RequiredArgsConstructor;

import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.CellStyle;
import org.apache.poi.ss.usermodel.FillPatternType;
import org.apache.poi.ss.usermodel.Font;
import org.apache.poi.ss.usermodel.HorizontalAlignment;
import org.apache.poi.ss.usermodel.IndexedColors;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.VerticalAlignment;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.springframework.data.domain.Page;
import org.springframework.data.domain.PageRequest;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.util.StringUtils;

/**
 * 차량 리스트 엑셀(.xlsx) 내보내기 (Apache POI).
 *
 * <p>리스트와 같은 필터·검색·정렬 조건으로 차량을 조회해, 선택된 컬럼만 {@link XSSFWorkbook} 으로 기록한다.
 */
@Service
@RequiredArgsConstructor
public class ItemExcelService {

    /** 차량은 최대 5,000건으로 제한한다. */
    private static final int MAX_ROWS = 5000;

    /**
     * Serves both query paths in queryVehicles: keyword search or filtered lookup.
     */
    private final VehicleRepository vehicleRepository;

    /** 컬럼 정의 — 헤더, 값 추출기, 금액 컬럼 여부. */
    private record Col(String header, Function<Vehicle, Object> extractor, boolean money) {
        /**
         * Shorthand for non-money columns; in the shown definitions only purchaseAmount passes
         * money=true, so the includeMoney switch affects only that column.
         */
        Col(String header, Function<Vehicle, Object> extractor) {
            this(header, extractor, false);
        }
    }

    /** 항상 포함되는 기본 컬럼. No + 차량명·핵심 식별 정보다. */
    private static final Map<String, Col> BASE_COLUMNS = new LinkedHashMap<>();
    /** 요청 시에만 포함되는 선택 컬럼. key = 컬럼 id. */
    private static final Map<String, Col> OPTIONAL_COLUMNS = new LinkedHashMap<>();

    static {
        // A missing shipper yields null, which setCell writes as an empty cell; the supplier and
        // buyer columns below follow the same pattern.
        BASE_COLUMNS.put("shipper", new Col("화주", v -> v.getShipper() != null ? v.getShipper().getName() : null));
        BASE_COLUMNS.put("plateNo", new Col("차량번호", Vehicle::getPlateNo));
        BASE_COLUMNS.put("vin", new Col("차대번호", Vehicle::getVin));
        // Blank parts are trimmed away, e.g. make " A " and model null gives "A", and both null
        // gives "".
        BASE_COLUMNS.put("vehicleName", new Col("차량명", v -> joinName(v.getMake(), v.getModel())));
        BASE_COLUMNS.put("year", new Col("연식", Vehicle::getYear));
        BASE_COLUMNS.put("ownerType", new Col("차주유형", v -> ownerTypeKo(v.getOwnerType())));
        // Any vehicle where isDomestic() is false is labelled export.
        BASE_COLUMNS.put("tradeType", new Col("거래구분", v -> v.isDomestic() ? "내수" : "수출"));
        BASE_COLUMNS.put("managerName", new Col("담당자", Vehicle::getManagerName));
        BASE_COLUMNS.put("status", new Col("상태", v -> stageKo(v.getStage())));
        BASE_COLUMNS.put("purchasedAt", new Col("매입일", Vehicle::getPurchasedAt));

        // ── 선택 컬럼 ──
        OPTIONAL_COLUMNS.put("color", new Col("색상", Vehicle::getColor));
        OPTIONAL_COLUMNS.put("fuelType", new Col("연료", Vehicle::getFuelType));
        OPTIONAL_COLUMNS.put("displacement", new Col("배기량(cc)", Vehicle::getDisplacement));
        OPTIONAL_COLUMNS.put("mileage", new Col("주행거리(km)", Vehicle::getMileage));
        OPTIONAL_COLUMNS.put("carType", new Col("차종", Vehicle::getCarType));
        OPTIONAL_COLUMNS.put("vehicleUse", new Col("용도", Vehicle::getVehicleUse));
        OPTIONAL_COLUMNS.put("engineType", new Col("원동기 형식", Vehicle::getEngineType));
        OPTIONAL_COLUMNS.put("firstRegistratedAt", new Col("최초등록일", Vehicle::getFirstRegistratedAt));
        OPTIONAL_COLUMNS.put("manufactureYearMonth", new Col("제작연월", Vehicle::getManufactureYearMonth));
        OPTIONAL_COLUMNS.put("seating", new Col("승차정원", Vehicle::getSeating));
        OPTIONAL_COLUMNS.put("weightKg", new Col("중량(kg)", Vehicle::getWeightKg));
        OPTIONAL_COLUMNS.put("lengthMm", new Col("길이(mm)", Vehicle::getLengthMm));
        OPTIONAL_COLUMNS.put("widthMm", new Col("너비(mm)", Vehicle::getWidthMm));
        OPTIONAL_COLUMNS.put("heightMm", new Col("높이(mm)", Vehicle::getHeightMm));
        OPTIONAL_COLUMNS.put("maxLoadKg", new Col("최대적재량(kg)", Vehicle::getMaxLoadKg));
        OPTIONAL_COLUMNS.put("power", new Col("출력", Vehicle::getPower));
        OPTIONAL_COLUMNS.put("approvalNo", new Col("형식승인번호", Vehicle::getApprovalNo));
        OPTIONAL_COLUMNS.put("transmission", new Col("변속기", Vehicle::getTransmission));
        OPTIONAL_COLUMNS.put("hsCode", new Col("HS코드", Vehicle::getHsCode));
        OPTIONAL_COLUMNS.put("ownerName", new Col("차주명", Vehicle::getOwnerName));
        OPTIONAL_COLUMNS.put("ownerAddress", new Col("차주 주소", Vehicle::getOwnerAddress));
        OPTIONAL_COLUMNS.put("supplier", new Col("매입처", v -> v.getSupplier() != null ? v.getSupplier().getName() : null));
        // The only money column, so it is dropped whenever includeMoney is false, even if the CSV
        // asks for it.
        OPTIONAL_COLUMNS.put("purchaseAmount", new Col("매입금액(원)", Vehicle::getPurchaseAmount, true));
        OPTIONAL_COLUMNS.put("buyer", new Col("바이어", v -> v.getBuyer() != null ? v.getBuyer().getName() : null));
        OPTIONAL_COLUMNS.put("exportedAt", new Col("수출일", Vehicle::getExportedAt));
        OPTIONAL_COLUMNS.put("malsoDate", new Col("말소일", Vehicle::getMalsoDate));
        OPTIONAL_COLUMNS.put("certDate", new Col("면장일", Vehicle::getCertDate));
        OPTIONAL_COLUMNS.put("remark", new Col("비고", Vehicle::getRemark));
    }

    /**
     * 리스트와 동일 조건(검색·필터·기간·정렬)으로 조회해 .xlsx 바이트를 반환한다.
     * 선택 컬럼은 정의 순서대로, 금액 컬럼을 포함해 추가된다.
     *
     * @param byPurchase true 면 purchasedAt(매입일), false 면 exportedAt(수출일) 기준 정렬/기간 필터
     */
    @Transactional(readOnly = true)
    public byte[] build(Long companyId, String search, String status, List<Long> shipperIds, String ownerType,
                        String month, String columnsCsv, String managerName, String saleStatus,
                        boolean byPurchase, boolean sortAsc) throws IOException {
        // Delegates with ordered=false and includeMoney=true, so requested optional columns follow
        // definition order and the purchase amount is kept.
        return build(companyId, search, status, shipperIds, ownerType, month, columnsCsv, false, managerName,
                saleStatus, byPurchase, sortAsc, true);
    }

    /**
     * 컬럼 순서·금액 포함 여부를 지정하는 버전.
     *
     * <p>{@code columnsCsv} 가 비어 있으면 No + 기본 컬럼만 나간다. {@code ordered=true} 면 선택 컬럼을 CSV 순서대로,
     * 아니면 정의 순서대로 추가한다. {@code includeMoney=false} 면 금액(money) 컬럼을 제외한다.
     */
    @Transactional(readOnly = true)
    public byte[] build(Long companyId, String search, String status, List<Long> shipperIds, String ownerType,
                        String month, String columnsCsv, boolean ordered, String managerName, String saleStatus,
                        boolean byPurchase, boolean sortAsc, boolean includeMoney) throws IOException {
        // The query runs before any workbook is created, so a failing query leaves no half-built
        // file.
        List<Vehicle> vehicles = queryVehicles(companyId, search, status, shipperIds, ownerType, month,
                managerName, saleStatus, byPurchase, sortAsc);

        // ── 컬럼 조립 (기본 고정 + 요청된 선택 컬럼) ──
        Map<String, Col> selected = new LinkedHashMap<>(BASE_COLUMNS);
        // A null or blank CSV skips this block, so the sheet holds only No plus the base columns.
        if (StringUtils.hasText(columnsCsv)) {
            List<String> requested = new ArrayList<>();
            // Splits on commas, trims, and drops empty pieces; e.g. " color, ,mileage" becomes
            // [color, mileage].
            for (String k : columnsCsv.split(",")) {
                String key = k.trim();
                if (!key.isEmpty()) requested.add(key);
            }
            if (ordered) {
                // 요청 순서대로
                for (String key : requested) {
                    // Keys unknown to OPTIONAL_COLUMNS are skipped, and so are base-column ids
                    // such as "vin", because only the optional map is consulted.
                    Col c = OPTIONAL_COLUMNS.get(key);
                    // A key requested twice is put again into the LinkedHashMap, which keeps its
                    // first position, so a column never appears twice.
                    if (c != null && (includeMoney || !c.money())) selected.put(key, c);
                }
            } else {
                // 정의 순서대로
                OPTIONAL_COLUMNS.forEach((key, c) -> {
                    // Order comes from OPTIONAL_COLUMNS, so a request of "mileage,color" still
                    // yields color before mileage.
                    if (requested.contains(key) && (includeMoney || !c.money())) selected.put(key, c);
                });
            }
        }

        // try-with-resources closes the workbook after its bytes have been copied out.
        try (XSSFWorkbook wb = new XSSFWorkbook()) {
            Sheet sheet = wb.createSheet("차량 목록");
            CellStyle header = headerStyle(wb);
            CellStyle center = centerStyle(wb);

            // Column 0 holds No, so each selected column c is written at index 1 + c in both the
            // header and data rows.
            int col = 0;
            Row head = sheet.createRow(0);
            setCell(head, col++, "No", header);
            List<Col> cols = new ArrayList<>(selected.values());
            // Mirrors the header texts cell by cell, including No, so autoSizeColumns can start
            // each width from its header.
            String[] headers = new String[cols.size() + 1];
            headers[0] = "No";
            for (int c = 0; c < cols.size(); c++) {
                setCell(head, col + c, cols.get(c).header(), header);
                headers[1 + c] = cols.get(c).header();
            }

            // col++ below moves col to 1 for the data cells, and the reset at the end of each row
            // is required; without it the offset would grow by one every row.
            col = 0;
            for (int i = 0; i < vehicles.size(); i++) {
                Vehicle v = vehicles.get(i);
                // Row 0 is the header, so vehicle i goes on row i + 1, and its No value is also i
                // + 1, written as a number.
                Row row = sheet.createRow(i + 1);
                setCell(row, col++, (i + 1), center);
                for (int c = 0; c < cols.size(); c++) {
                    setCell(row, col + c, cols.get(c).extractor().apply(v), center);
                }
                col = 0;
            }

            // Runs after all rows exist because widths are measured from the written cell text.
            autoSizeColumns(sheet, headers);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            wb.write(out);
            return out.toByteArray();
        }
    }

    /**
     * 리스트와 동일 조건으로 차량을 조회한다(최대 {@link #MAX_ROWS}건).
     * 검색어가 있으면 {@link VehicleRepository#searchByCompanyId}, 아니면 필터 조회를 쓴다.
     */
    private List<Vehicle> queryVehicles(Long companyId, String keyword, String status, List<Long> shipperIds,
                                        String ownerType, String period, String manager, String saleStatus,
                                        boolean byPurchase, boolean asc) {
        // Only the first page is fetched, so at most 5,000 vehicles are exported, taken in the
        // chosen date order.
        PageRequest page = PageRequest.of(0, MAX_ROWS, ItemDateSort.of(byPurchase, "v", asc));
        List<Integer> periodKeys = PeriodKeys.parse(period);
        // The empty flag is computed from the parsed list before PeriodKeys.orDummy replaces it,
        // and both are passed to the repository.
        boolean period_isEmpty = periodKeys.isEmpty();
        List<Integer> p = PeriodKeys.orDummy(periodKeys);
        // On the keyword path, status, shipper, owner type, manager and sale-status filters are
        // ignored; only the period and sort apply.
        if (StringUtils.hasText(keyword)) {
            return vehicleRepository.searchByCompanyId(companyId, keyword, byPurchase, period_isEmpty, p, page).getContent();
        }
        // Blank status or owner type becomes null and is passed on to findWithFilters as null.
        VehicleStage stage = StringUtils.hasText(status) ? VehicleService.mapFrontendStage(status) : null;
        VehicleOwnerType ot = StringUtils.hasText(ownerType) ? VehicleService.mapFrontendOwnerType(ownerType) : null;
        // When mapSaleStatus returns null, the flag saleKey == null is true and the literal "none"
        // is sent in its place.
        String saleKey = VehicleService.mapSaleStatus(saleStatus);
        // shipperIds must be non-null here because isEmpty() is called on it directly.
        Page<Vehicle> result = vehicleRepository.findWithFilters(companyId, stage, ot,
                shipperIds.isEmpty(), ShipperIds.orDummy(shipperIds),
                StringUtils.hasText(manager) ? manager : null,
                byPurchase, period_isEmpty, p,
                saleKey == null, saleKey == null ? "none" : saleKey, page);
        return result.getContent();
    }

    // ── 셀/스타일 헬퍼 ────────────────────────────────────────────
    static void setCell(Row row, int col, Object value, CellStyle style) {
        Cell cell = row.createCell(col);
        // A null value becomes an empty string cell, so autoSizeColumns measures it as width 0.
        if (value == null) {
            cell.setCellValue("");
        } else if (value instanceof Number n) {
            // Every Number is stored as a double, so Integer, Long and BigDecimal values all
            // become numeric cells.
            cell.setCellValue(n.doubleValue());
        } else if (value instanceof LocalDate d) {
            // LocalDate values are written as ISO yyyy-MM-dd text, not as Excel date cells.
            cell.setCellValue(d.toString());
        } else {
            // Other values, such as strings and booleans, become text through String.valueOf.
            cell.setCellValue(String.valueOf(value));
        }
        cell.setCellStyle(style);
    }

    static CellStyle headerStyle(XSSFWorkbook wb) {
        // A new style and font are created in the workbook on each call; build calls this once and
        // shares the style across all header cells.
        CellStyle style = wb.createCellStyle();
        Font f = wb.createFont();
        f.setBold(true);
        f.setColor(IndexedColors.WHITE.getIndex());
        style.setFont(f);
        style.setFillForegroundColor(IndexedColors.GREY_80_PERCENT.getIndex());
        style.setFillPattern(FillPatternType.SOLID_FOREGROUND);
        style.setAlignment(HorizontalAlignment.CENTER);
        style.setVerticalAlignment(VerticalAlignment.CENTER);
        return style;
    }

    static CellStyle centerStyle(XSSFWorkbook wb) {
        CellStyle style = wb.createCellStyle();
        style.setAlignment(HorizontalAlignment.CENTER);
        style.setVerticalAlignment(VerticalAlignment.CENTER);
        return style;
    }

    /**
     * 컬럼 너비를 내용에 맞춰 근사 계산한다 — 헤더와 모든 셀의 표시 폭 중 최대값으로 너비를 둔다.
     * 한글·전각 문자는 영문보다 넓게 계산한다.
     */
    static void autoSizeColumns(Sheet sheet, String[] headers) {
        // With no vehicles this is 0, so the inner loop is skipped and widths come from the
        // headers alone.
        int lastRow = sheet.getLastRowNum();
        for (int c = 0; c < headers.length; c++) {
            double max = displayUnits(headers[c]);
            for (int r = 1; r <= lastRow; r++) {
                Row row = sheet.getRow(r);
                if (row == null) continue;
                Cell cell = row.getCell(c);
                if (cell == null) continue;
                String text = switch (cell.getCellType()) {
                    case STRING -> cell.getStringCellValue();
                    // Numbers are measured as grouped integers, e.g. 12345.6 becomes "12,345", 6
                    // chars × 1.1 = 6.6 units.
                    case NUMERIC -> String.format("%,d", (long) cell.getNumericCellValue());
                    default -> "";
                };
                max = Math.max(max, displayUnits(text));
            }
            // max 글자 수 + 여백 3자, 최소/최대 8~60자로 클램프
            int width = (int) Math.round((max + 3) * 256);
            // Clamped to 2048–15360; e.g. "No" is 2.2 units, (2.2 + 3) × 256 = 1331, which is
            // raised to 2048.
            width = Math.max(8 * 256, Math.min(width, 60 * 256));
            sheet.setColumnWidth(c, width);
        }
    }

    /** 문자열 표시 폭(영문 1.1, U+1100 초과 문자 1.9) — 근사 계측. */
    private static double displayUnits(String s) {
        if (s == null || s.isEmpty()) return 0;
        double u = 0;
        for (int i = 0; i < s.length(); i++) {
            // Counts UTF-16 chars: anything strictly above 0x1100, including Hangul syllables,
            // counts 1.9, and a surrogate pair counts as two such chars.
            u += (s.charAt(i) > 0x1100) ? 1.9 : 1.1;
        }
        return u;
    }

    // ── 매핑 헬퍼 ──
    private static String joinName(String make, String model) {
        String m = make != null ? make.trim() : "";
        String n = model != null ? model.trim() : "";
        return (m + " " + n).trim();
    }

    private static String stageKo(VehicleStage stage) {
        // A null stage becomes an empty cell; the switch has no default, so adding a VehicleStage
        // constant stops this from compiling until a case is added.
        if (stage == null) return "";
        return switch (stage) {
            case BEFORE_DEREGISTRATION -> "말소 전";
            case BEFORE_REPORT -> "신고 전";
            case BEFORE_CERTIFICATE -> "선적 전";
            case COMPLETED -> "완료";
            case CANCELED -> "취소";
        };
    }

    private static String ownerTypeKo(VehicleOwnerType type) {
        // The same null and exhaustiveness rules apply here for VehicleOwnerType.
        if (type == null) return "";
        return switch (type) {
            case PERSONAL -> "개인";
            case SOLE_GENERAL_INVOICE -> "개인사업자(일반·세금계산서)";
            case SOLE_GENERAL_WASTE -> "개인사업자(일반·비사업용)";
            case SOLE_EXEMPT -> "개인사업자(면세)";
            case SOLE_SIMPLIFIED -> "개인사업자(간이)";
            case SOLE_NO_PROOF -> "개인사업자(증빙불가)";
            case CORP_PROFIT -> "법인사업자(영리)";
            case CORP_NONPROFIT -> "법인사업자(비영리)";
            case SOLE_ZERO_RATE -> "개인사업자(영세율)";
            case CORP_ZERO_RATE -> "법인(영세율)";
            case SCRAP -> "폐차";
        };
    }
}
