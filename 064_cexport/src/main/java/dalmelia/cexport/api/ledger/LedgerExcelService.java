/*
 * Turns lists of ledger vehicle and parts DTOs into Apache POI .xlsx workbooks and returns them as
 * byte arrays. Each sheet is driven by a list of column definitions. selectColumns filters them,
 * and can regroup them, from a comma-separated key list. groupsOf turns their group labels into
 * merged header segments, writeGroupedHeaderRows draws two header rows, and each column's writer
 * fills one cell per data item starting at row 2. centerCells and autoSizeColumns only act on
 * cells that already exist, so they must run after all rows are written. Tax-refund sheets follow
 * the same path with bordered styles and their own column list, and unpaid balances, extra-cost
 * sums and expected refunds are derived here rather than read from the DTOs.
 */
package dalmelia.cexport.api.ledger;

import dalmelia.cexport.api.ledger.dto.response.LedgerPartsDto;
import dalmelia.cexport.api.ledger.dto.response.LedgerVehicleDto;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import org.apache.poi.ss.usermodel.BorderStyle;
import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.CellStyle;
import org.apache.poi.ss.usermodel.DataFormat;
import org.apache.poi.ss.usermodel.FillPatternType;
import org.apache.poi.ss.usermodel.Font;
import org.apache.poi.ss.usermodel.HorizontalAlignment;
import org.apache.poi.ss.usermodel.IndexedColors;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.VerticalAlignment;
import org.apache.poi.ss.util.CellRangeAddress;
import org.apache.poi.xssf.usermodel.XSSFCellStyle;
import org.apache.poi.xssf.usermodel.XSSFColor;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.springframework.stereotype.Service;

/**
 * Holds only column-definition lists built with List.of; every export creates, fills and closes
 * its own workbook, so calls share no workbook state.
 */
@Service
public class LedgerExcelService {

    /**
     * Three RGB bytes for the group header fill, handed to XSSFColor; components above 127 need
     * the byte cast.
     */
    private static final byte[] HEADER_COLOR     = {75, 107, (byte)251};    // #4B6BFB
    /**
     * RGB bytes for the fill of row 1 under a header segment that spans several columns.
     */
    private static final byte[] SUB_HEADER_COLOR = {123, (byte)148, (byte)252}; // #7B94FC (밝은 파란색)

    /**
     * Group labels shown in header row 0. groupsOf merges adjacent columns that carry the same
     * label under one header, while an empty label keeps a column on its own with its header
     * spanning both rows.
     */
    private static final String G_ITEM = "아이템 식별";
    private static final String G_PURCHASE = "매입 정보";
    private static final String G_SALE = "매출 정보";
    private static final String G_SPLIT = "매입 분할 / 부가비용";

    /**
     * Shared view of Col and TaxCol, so selectColumns and groupsOf handle vehicle, parts and
     * tax-refund columns alike; key is the token matched against the CSV selection.
     */
    private interface ColDef { String key(); String header(); String group(); Pick pick(); }
    /** FIXED=항상 포함, DEFAULT_ON=기본 포함(체크로 제외), DEFAULT_OFF=기본 제외(체크로 포함) */
    private enum Pick { FIXED, DEFAULT_ON, DEFAULT_OFF }

    /**
     * Header segment covering sheet columns from..to inclusive. Column 0 is the No column, so
     * column definition i lands at sheet column i + 1.
     */
    private record GroupDef(String label, int from, int to) {}

    /**
     * Writes one cell for one data item: col is the sheet column, the third argument is that row's
     * DTO, and numStyle is the number format given to numeric cells.
     */
    @FunctionalInterface
    private interface CellWriter<T> { void write(Row row, int col, T row_, CellStyle numStyle); }

    /**
     * Column definition for the general ledger sheets; its writer receives the numeric style that
     * is built once per sheet.
     */
    private record Col<T>(String key, String header, String group, Pick pick, CellWriter<T> writer) implements ColDef {}

    /**
     * The only column dropped when includeShipper is false, even though its Pick is FIXED.
     */
    private static final String SHIPPER_KEY = "shipper";

    /**
     * Definition order is the default sheet order and keeps each group's columns adjacent, so
     * groupsOf merges every group into one segment. Keys must stay unique, because the selection
     * set and the by-key map in selectColumns assume one column per key. Sale split cells are text
     * built by writeSaleSplit, while the other amounts are numeric cells.
     */
    private final List<Col<LedgerVehicleDto>> vehicleColumns = List.of(
            new Col<>("shipper",        "화주",        "",             Pick.FIXED,      (r,c,v,n) -> setCell(r, c, v.getShipper())),
            new Col<>("plateNo",        "차량번호",    G_ITEM, Pick.FIXED,      (r,c,v,n) -> setCell(r, c, v.getPlateNo())),
            new Col<>("vin",            "차대번호",    G_ITEM, Pick.FIXED,      (r,c,v,n) -> setCell(r, c, v.getVin())),
            new Col<>("vehicle",        "차량명",      G_ITEM, Pick.DEFAULT_ON, (r,c,v,n) -> setCell(r, c, v.getVehicle())),
            new Col<>("year",           "연식",        G_ITEM, Pick.DEFAULT_ON, (r,c,v,n) -> setCell(r, c, v.getYear())),
            new Col<>("ownerType",      "차주유형",    G_ITEM, Pick.DEFAULT_ON, (r,c,v,n) -> setCell(r, c, mapOwnerTypeKo(v.getOwnerType()))),
            new Col<>("taxType",        "세금유형",    G_ITEM, Pick.DEFAULT_ON, (r,c,v,n) -> setCell(r, c, mapTaxTypeKo(v.getTaxType()))),
            new Col<>("purchasedAt",    "매입일",      G_PURCHASE,     Pick.DEFAULT_ON, (r,c,v,n) -> setCell(r, c, v.getPurchasedAt())),
            new Col<>("purchaseSupplier","매입처",     G_PURCHASE,     Pick.DEFAULT_ON, (r,c,v,n) -> setCell(r, c, v.getPurchaseSupplier())),
            new Col<>("purchaseAmount", "차량 매입금액(원)", G_PURCHASE,Pick.DEFAULT_ON, (r,c,v,n) -> setCellNumber(r, c, v.getPurchaseAmount(), n)),
            new Col<>("exportedAt",     "수출일",      G_SALE, Pick.DEFAULT_ON, (r,c,v,n) -> setCell(r, c, v.getExportedAt())),
            new Col<>("buyer",          "바이어",      G_SALE, Pick.DEFAULT_ON, (r,c,v,n) -> setCell(r, c, v.getBuyer())),
            // 외화 전환 — 통화/환율/통화금액 + (원) 기준 환산값
            new Col<>("saleCurrency",   "매출통화",    G_SALE, Pick.DEFAULT_ON, (r,c,v,n) -> setCell(r, c, saleCurrency(v))),
            new Col<>("saleExchangeRate","환율",       G_SALE, Pick.DEFAULT_ON, (r,c,v,n) -> setCellNumber(r, c, v.getSaleExchangeRate(), n)),
            new Col<>("saleDeposit",    "매출계약금",    G_SALE, Pick.DEFAULT_ON, (r,c,v,n) -> writeSaleSplit(r, c, v.getSaleDepositAmount(),  saleCurrency(v), v.getSaleExchangeRate())),
            new Col<>("saleInterim",    "매출중도금",    G_SALE, Pick.DEFAULT_ON, (r,c,v,n) -> writeSaleSplit(r, c, v.getSaleInterimAmount(),   saleCurrency(v), v.getSaleExchangeRate())),
            new Col<>("saleRemainder",  "매출잔금",      G_SALE, Pick.DEFAULT_ON, (r,c,v,n) -> writeSaleSplit(r, c, v.getSaleRemainderAmount(), saleCurrency(v), v.getSaleExchangeRate())),
            // 디파짓 사용분 — 분할금과 같은 통화/환율로 표시
            new Col<>("saleDepositApplied","디파짓 사용",  G_SALE, Pick.DEFAULT_OFF,(r,c,v,n) -> writeSaleSplit(r, c, v.getSaleDepositApplied(), saleCurrency(v), v.getSaleExchangeRate())),
            new Col<>("saleAmountKrw",  "매출총액(원화)", G_SALE, Pick.DEFAULT_ON,(r,c,v,n) -> setCellNumber(r, c, v.getSaleAmountKrw(), n)),
            // 미수금 = 총액 − (분할금 + 디파짓)×환율. 외화인데 환율 없으면 빈칸.
            new Col<>("saleUnpaid",       "미수금(원)",   G_SALE, Pick.DEFAULT_OFF,(r,c,v,n) -> setCellNumber(r, c, saleUnpaid(v.getSaleDepositAmount(), v.getSaleInterimAmount(), v.getSaleRemainderAmount(), v.getSaleDepositApplied(), v.getSaleCurrency(), v.getSaleExchangeRate(), v.getSaleAmountKrw()), n)),
            new Col<>("saleRemainderDueDate", "잔금 예정일", G_SALE, Pick.DEFAULT_OFF, (r,c,v,n) -> setCell(r, c, v.getSaleRemainderDueDate())),
            new Col<>("depositAmount",  "매입계약금(원)", G_SPLIT, Pick.DEFAULT_ON, (r,c,v,n) -> setCellNumber(r, c, v.getDepositAmount(), n)),
            new Col<>("interimAmount",  "매입중도금(원)", G_SPLIT, Pick.DEFAULT_ON, (r,c,v,n) -> setCellNumber(r, c, v.getInterimAmount(), n)),
            new Col<>("remainderAmount","매입잔금(원)", G_SPLIT, Pick.DEFAULT_OFF,(r,c,v,n) -> setCellNumber(r, c, v.getRemainderAmount(), n)),
            new Col<>("extraSum",       "부가비용 합계(원)", G_SPLIT, Pick.DEFAULT_ON, (r,c,v,n) -> setCellNumber(r, c, extraSum(v), n)),
            new Col<>("totalWithExtras","총매입(부가비용 포함)(원)", G_SPLIT, Pick.DEFAULT_ON, (r,c,v,n) -> setCellNumber(r, c, nz(v.getPurchaseAmount()).add(extraSum(v)), n)),
            new Col<>("shippingCost",   "운임비(원)", G_SPLIT, Pick.DEFAULT_ON, (r,c,v,n) -> setCellNumber(r, c, v.getShippingCost(), n)),
            new Col<>("otherCost",      "기타비용(원)", G_SPLIT, Pick.DEFAULT_ON, (r,c,v,n) -> setCellNumber(r, c, v.getOtherCost(), n)),
            new Col<>("remark",         "비고",        "",         Pick.DEFAULT_ON, (r,c,v,n) -> setCell(r, c, v.getRemark()))
    );

    /**
     * Parts variant: sale amounts are plain numeric KRW cells, and the extra-cost and total
     * columns have no group label, so each one gets its own two-row header.
     */
    private final List<Col<LedgerPartsDto>> partsColumns = List.of(
            new Col<>("shipper",          "화주",        "",        Pick.FIXED,      (r,c,p,n) -> setCell(r, c, p.getShipper())),
            new Col<>("itemType",         "품목유형",    G_ITEM, Pick.FIXED,      (r,c,p,n) -> setCell(r, c, p.getItemType())),
            new Col<>("description",      "설명",        G_ITEM, Pick.FIXED,      (r,c,p,n) -> setCell(r, c, p.getDescription())),
            new Col<>("qty",              "수량",        G_ITEM, Pick.DEFAULT_ON, (r,c,p,n) -> setCell(r, c, p.getQty())),
            new Col<>("hsCode",           "HS코드",      G_ITEM, Pick.DEFAULT_ON, (r,c,p,n) -> setCell(r, c, p.getHsCode())),
            new Col<>("taxType",          "세금유형",    G_ITEM, Pick.DEFAULT_ON, (r,c,p,n) -> setCell(r, c, mapTaxTypeKo(p.getTaxType()))),
            new Col<>("purchasedAt",      "매입일",      G_PURCHASE,     Pick.DEFAULT_ON, (r,c,p,n) -> setCell(r, c, p.getPurchasedAt())),
            new Col<>("purchaseSupplier", "매입처",      G_PURCHASE,     Pick.DEFAULT_ON, (r,c,p,n) -> setCell(r, c, p.getPurchaseSupplier())),
            new Col<>("purchaseAmount",   "매입금액(원)", G_PURCHASE,    Pick.DEFAULT_ON, (r,c,p,n) -> setCellNumber(r, c, p.getPurchaseAmount(), n)),
            new Col<>("exportedAt",       "수출일",      G_SALE, Pick.DEFAULT_ON, (r,c,p,n) -> setCell(r, c, p.getExportedAt())),
            new Col<>("buyer",            "바이어",      G_SALE, Pick.DEFAULT_ON, (r,c,p,n) -> setCell(r, c, p.getBuyer())),
            new Col<>("saleDeposit",      "매출계약금(원)", G_SALE, Pick.DEFAULT_ON, (r,c,p,n) -> setCellNumber(r, c, p.getSaleDepositAmount(),  n)),
            new Col<>("saleInterim",      "매출중도금(원)", G_SALE, Pick.DEFAULT_ON, (r,c,p,n) -> setCellNumber(r, c, p.getSaleInterimAmount(),   n)),
            new Col<>("saleRemainder",    "매출잔금(원)", G_SALE, Pick.DEFAULT_ON, (r,c,p,n) -> setCellNumber(r, c, p.getSaleRemainderAmount(), n)),
            new Col<>("saleAmountKrw",    "매출총액(원)", G_SALE, Pick.DEFAULT_ON, (r,c,p,n) -> setCellNumber(r, c, p.getSaleAmountKrw(),       n)),
            // 미수금 — 파츠는 매출이 KRW 라 곧 총액 − (계약금+중도금+잔금).
            new Col<>("saleUnpaid",          "미수금(원)",   G_SALE, Pick.DEFAULT_OFF,(r,c,p,n) -> setCellNumber(r, c, saleUnpaid(p.getSaleDepositAmount(), p.getSaleInterimAmount(), p.getSaleRemainderAmount(), null, null, null, p.getSaleAmountKrw()), n)),
            new Col<>("saleRemainderDueDate","잔금 예정일", G_SALE, Pick.DEFAULT_OFF,(r,c,p,n) -> setCell(r, c, p.getSaleRemainderDueDate())),
            new Col<>("extraSum",         "부가비용 합계(원)", "", Pick.DEFAULT_ON,(r,c,p,n) -> setCellNumber(r, c, extraSum(p), n)),
            new Col<>("totalWithExtras",  "총매입(부가비용 포함)(원)", "", Pick.DEFAULT_ON, (r,c,p,n) -> setCellNumber(r, c, nz(p.getPurchaseAmount()).add(extraSum(p)), n)),
            new Col<>("remark",           "비고",        "",          Pick.DEFAULT_ON, (r,c,p,n) -> setCell(r, c, p.getRemark()))
    );

    /**
     * Single vehicle sheet with the shipper column and all default columns.
     */
    public byte[] buildVehicleExcel(List<LedgerVehicleDto> rows, String title) throws IOException {
        return buildVehicleExcel(rows, title, true);
    }

    /**
     * A null columnsCsv means FIXED plus DEFAULT_ON columns in definition order.
     * try-with-resources closes the workbook only after toBytes has serialized it.
     */
    public byte[] buildVehicleExcel(List<LedgerVehicleDto> rows, String title, boolean includeShipper) throws IOException {
        try (XSSFWorkbook wb = new XSSFWorkbook()) {
            writeVehicleSheet(wb, rows, includeShipper, null, false);
            return toBytes(wb);
        }
    }

    /** 한 파일에 차량(완제품·부품) + 파츠를 시트로 분리해 함께 (전체 엑셀). */
    public byte[] buildVehicleExcel(List<LedgerVehicleDto> vehicleRows, List<LedgerPartsDto> partsRows,
                                    String title, boolean includeShipper) throws IOException {
        // Two-sheet workbook without a column selection, so both sheets show their defaults.
        return buildVehicleExcel(vehicleRows, partsRows, title, includeShipper, null, null);
    }

    /** 부분 병합 엑셀 — {@code columnsCsv}/{@code partsColumnsCsv} 가 있으면 고정열 + 그 선택 키만 포함. */
    public byte[] buildVehicleExcel(List<LedgerVehicleDto> vehicleRows, List<LedgerPartsDto> partsRows,
                                    String title, boolean includeShipper,
                                    String columnsCsv, String partsColumnsCsv) throws IOException {
        // The selection keeps definition order (ordered=false).
        return buildVehicleExcel(vehicleRows, partsRows, title, includeShipper, columnsCsv, partsColumnsCsv, false);
    }

    /**
     * The vehicle sheet is created first, so it is the first tab. Each sheet gets its own column
     * CSV but the same includeShipper and ordered flags.
     */
    public byte[] buildVehicleExcel(List<LedgerVehicleDto> vehicleRows, List<LedgerPartsDto> partsRows,
                                    String title, boolean includeShipper,
                                    String columnsCsv, String partsColumnsCsv, boolean ordered) throws IOException {
        try (XSSFWorkbook wb = new XSSFWorkbook()) {
            writeVehicleSheet(wb, vehicleRows, includeShipper, columnsCsv, ordered);
            writePartsSheet(wb, partsRows, includeShipper, partsColumnsCsv, ordered);
            return toBytes(wb);
        }
    }

    // ── 차량 시트 ────────────────────────────────────────
    private void writeVehicleSheet(XSSFWorkbook wb, List<LedgerVehicleDto> rows,
                                   boolean includeShipper, String columnsCsv, boolean ordered) {
        // Columns are filtered before the shared writer runs, so headers, group segments and cell
        // writers all come from one filtered list.
        writeLedgerSheet(wb, "차량 원장", rows, selectColumns(vehicleColumns, columnsCsv, includeShipper, ordered));
    }

    /**
     * Single parts sheet with the shipper column included.
     */
    public byte[] buildPartsExcel(List<LedgerPartsDto> rows, String title) throws IOException {
        return buildPartsExcel(rows, title, true);
    }

    /**
     * Same flow as the single vehicle sheet, using partsColumns.
     */
    public byte[] buildPartsExcel(List<LedgerPartsDto> rows, String title, boolean includeShipper) throws IOException {
        try (XSSFWorkbook wb = new XSSFWorkbook()) {
            writePartsSheet(wb, rows, includeShipper, null, false);
            return toBytes(wb);
        }
    }

    // ── 파츠 시트 ────────────────────────────────────────
    private void writePartsSheet(XSSFWorkbook wb, List<LedgerPartsDto> rows,
                                 boolean includeShipper, String columnsCsv, boolean ordered) {
        // Its sheet name differs from the vehicle sheet's, so both sheets can live in one
        // workbook.
        writeLedgerSheet(wb, "파츠 원장", rows, selectColumns(partsColumns, columnsCsv, includeShipper, ordered));
    }

    /** 완제품(차량) / 파츠 공용 — 셀 값·열은 {@link Col} writer, 그룹 라벨 두 줄은 {@link GroupDef}. */
    private <T> void writeLedgerSheet(XSSFWorkbook wb, String sheetName, List<T> rows, List<Col<T>> cols) {
        // Styles are created per sheet, so a two-sheet workbook holds a separate set for each.
        Sheet sheet = wb.createSheet(sheetName);
        CellStyle groupStyle  = createHeaderStyle(wb);
        CellStyle subStyle    = createSubHeaderStyle(wb);
        // 숫자 셀도 문자열과 동일하게 가운데 정렬
        CellStyle numStyle    = createNumberStyle(wb, "#,##0");

        // headers has one more slot than cols because sheet column 0 is the row counter; headers[c
        // + 1] pairs with cols.get(c).
        String[] headers = new String[cols.size() + 1];
        headers[0] = "No";
        for (int c = 0; c < cols.size(); c++) headers[c + 1] = cols.get(c).header();

        // Takes rows 0 and 1, which is why data starts at row 2 and the later passes skip those
        // rows.
        writeGroupedHeaderRows(sheet, groupStyle, subStyle, headers, groupsOf(cols));

        // An empty row list still leaves a sheet with its two header rows.
        for (int i = 0; i < rows.size(); i++) {
            // Example: the first item goes to sheet row 2 with No = 1.
            Row row = sheet.createRow(i + 2);
            setCell(row, 0, i + 1);
            for (int c = 0; c < cols.size(); c++) {
                // Each writer fills sheet column c + 1, which matches its header slot.
                cols.get(c).writer().write(row, c + 1, rows.get(i), numStyle);
            }
        }

        // Must follow the data loop: it only touches cells that already exist and still carry the
        // default style.
        centerCells(sheet, headers, wb);
        // Runs last so widths reflect both the headers and every written value.
        autoSizeColumns(sheet, headers);
    }

    /**
     * 부분 엑셀 열 추출.
     * <ul>
     *   <li>FIXED 는 항상, DEFAULT_ON 은 {@code columnsCsv == null} 이거나 선택된 경우, DEFAULT_OFF 는 선택된 경우만 포함.</li>
     *   <li>{@code ordered=false}: 열 정의 순서 그대로.</li>
     *   <li>{@code ordered=true} (columnsCsv 있을 때): 고정열 다음에 고정열 그룹 세그먼트, 이어서 선택 순서상
     *       처음 등장한 그룹 순으로 같은 그룹 열끼리 묶어 배치. 그룹 내부 순서는 선택 순서 유지.</li>
     * </ul>
     */
    private static <C extends ColDef> List<C> selectColumns(
            List<C> defs, String columnsCsv, boolean includeShipper, boolean ordered) {
        // LinkedHashSet drops repeated keys but keeps first-listed order, which the ordered layout
        // relies on.
        Set<String> picked = new LinkedHashSet<>();
        if (columnsCsv != null) {
            // Blank tokens are skipped and the rest trimmed. An empty or all-blank CSV therefore
            // selects nothing and leaves only FIXED columns, unlike a null CSV.
            for (String k : columnsCsv.split(",")) if (!k.isBlank()) picked.add(k.trim());
        }
        List<C> out = new ArrayList<>();
        for (C c : defs) {
            // Checked before the Pick switch so the FIXED shipper column can still be removed.
            if (!includeShipper && SHIPPER_KEY.equals(c.key())) continue;
            boolean show = switch (c.pick()) {
                case FIXED       -> true;
                // A null CSV means no selection was made, so every DEFAULT_ON column appears. Once
                // a CSV is given, DEFAULT_ON behaves like DEFAULT_OFF and needs its key listed.
                case DEFAULT_ON  -> columnsCsv == null || picked.contains(c.key());
                case DEFAULT_OFF -> picked.contains(c.key());
            };
            if (show) out.add(c);
        }

        // 선택형 전체 엑셀: 고정열 다음에 그룹 단위로 묶어 배치.
        if (ordered && columnsCsv != null) {
            List<C> fixed = new ArrayList<>();
            Map<String, C> selById = new HashMap<>();
            String fixedGroup = "";
            for (C c : out) {
                // fixedGroup ends up as the group of the last FIXED column, so selected columns of
                // that group come right after the fixed ones.
                if (c.pick() == Pick.FIXED) { fixed.add(c); fixedGroup = c.group(); }
                else selById.put(c.key(), c);
            }
            // 고정열 그룹이 첫 세그먼트, 그룹 없는 열은 자기 키로 단독 세그먼트.
            Map<String, List<C>> byGroup = new LinkedHashMap<>();
            // Seeded first so this segment precedes every other group, whatever the selection
            // order.
            byGroup.put(fixedGroup, new ArrayList<>());
            for (String key : picked) {
                C c = selById.get(key);
                // Keys unknown to defs, or filtered out above, are skipped here.
                if (c == null) continue;
                // An ungrouped column uses its own key as the map key, so it stays a separate
                // segment placed where it was first selected.
                byGroup.computeIfAbsent(c.group().isEmpty() ? c.key() : c.group(), g -> new ArrayList<>()).add(c);
            }
            // LinkedHashMap yields segments in insertion order, and each is appended after the
            // fixed columns.
            byGroup.values().forEach(fixed::addAll);
            return fixed;
        }

        // Without ordering, or with a null CSV, columns keep definition order.
        return out;
    }

    /** 인접한 같은 group 라벨을 한 세그먼트로 병합 (듀얼헤더 그룹핑과 동일 기준). */
    private static GroupDef[] groupsOf(List<? extends ColDef> cols) {
        // Builds segments in one pass, extending the last segment while the label repeats.
        List<GroupDef> groups = new ArrayList<>();
        // Seed segment for column 0; its empty label stops it from merging with the next column.
        groups.add(new GroupDef("", 0, 0)); // col0 = No (그룹헤더 테두리/병합)
        for (int i = 0; i < cols.size(); i++) {
            String label = cols.get(i).group();
            int col = i + 1;
            GroupDef last = groups.get(groups.size() - 1);
            // Empty labels never merge, and a label interrupted by another starts a new segment.
            // Example: labels A, A, empty, A give A over 1..2, the empty one at 3, and A at 4
            // alone.
            if (!label.isEmpty() && label.equals(last.label())) {
                groups.set(groups.size() - 1, new GroupDef(label, last.from(), col));
            } else {
                groups.add(new GroupDef(label, col, col));
            }
        }
        return groups.toArray(new GroupDef[0]);
    }

    /** 셀 writer 공용 — null 매출통화는 KRW 로 간주. */
    private static String saleCurrency(LedgerVehicleDto v) {
        // Null is read as KRW, so writeSaleSplit prints the plain won form.
        return v.getSaleCurrency() != null ? v.getSaleCurrency() : "KRW";
    }

    /** 미수금(원) — 총액 − 기 수령분. 분할금+디파짓 합을 외화면 매출환율로 환산, KRW(또는 null 통화)면 그대로 차감.
     *  외화인데 환율 없으면 null(빈칸). 총액이 0 이하면 0, 결과는 0 미만으로 내려가지 않음. */
    private static BigDecimal saleUnpaid(BigDecimal deposit, BigDecimal interim, BigDecimal remainder,
                                         BigDecimal depositApplied, String currency, BigDecimal rate,
                                         BigDecimal saleAmountKrw) {
        // A null currency counts as KRW, so amounts are subtracted without conversion.
        boolean krw = currency == null || "KRW".equalsIgnoreCase(currency);
        boolean hasRate = rate != null && rate.signum() > 0;
        // A foreign currency without a positive rate gives null, which setCellNumber writes as an
        // empty cell.
        if (!krw && !hasRate) return null;
        BigDecimal splitSum = nz(deposit).add(nz(interim)).add(nz(remainder)).add(nz(depositApplied));
        // Example: deposit 1000, interim 2000, remainder null and applied 500 in USD at rate 1300
        // give splitSum 3500 and received 4,550,000. A total of 5,000,000 then leaves 450,000.
        BigDecimal received = krw ? splitSum : splitSum.multiply(rate).setScale(0, RoundingMode.HALF_UP);
        BigDecimal total = nz(saleAmountKrw);
        // A missing or non-positive total yields 0. A received amount above the total is clamped
        // to 0 instead of going negative.
        return total.signum() > 0 ? total.subtract(received).max(BigDecimal.ZERO) : BigDecimal.ZERO;
    }

    /**
     * Null amounts count as zero in sums.
     */
    private static BigDecimal nz(BigDecimal v) { return v != null ? v : BigDecimal.ZERO; }

    /**
     * A null extra-item list gives 0, and null amounts inside it are skipped; for example, 100,
     * null and 250 sum to 350.
     */
    private static BigDecimal extraSum(LedgerVehicleDto v) {
        return v.getExtraItems() == null ? BigDecimal.ZERO
                : v.getExtraItems().stream().map(LedgerVehicleDto.ExtraItemDto::amount)
                        .filter(a -> a != null).reduce(BigDecimal.ZERO, BigDecimal::add);
    }

    /**
     * Same summation for parts extra items.
     */
    private static BigDecimal extraSum(LedgerPartsDto p) {
        return p.getExtraItems() == null ? BigDecimal.ZERO
                : p.getExtraItems().stream().map(LedgerPartsDto.ExtraItemDto::amount)
                        .filter(a -> a != null).reduce(BigDecimal.ZERO, BigDecimal::add);
    }

    /** 매출 계약금/중도금/잔금 칸 — 외화면 "통화금액 (환산원화)" 단일 셀(헤더 매출통화/환율 참조),
     *  KRW 면 "금액원". 빈 값은 0원. */
    private void writeSaleSplit(Row row, int col, BigDecimal amount, String currency, BigDecimal rate) {
        // A missing amount is shown as 0원.
        BigDecimal amt = amount == null ? BigDecimal.ZERO : amount;
        // The Korean locale groups thousands with commas; a fresh formatter is made on each call.
        NumberFormat nf = NumberFormat.getInstance(Locale.KOREA);
        // Conversion needs both a non-KRW code and a positive rate. A foreign code without a rate
        // falls through to the won-only text showing the raw amount.
        boolean foreign = currency != null && !"KRW".equalsIgnoreCase(currency)
                && rate != null && rate.signum() > 0;
        String text;
        if (foreign && amt.signum() != 0) {
            // Example: 1000 USD at rate 1350.5 gives 1,350,500, written as the dollar sign and
            // 1,000 followed by 1,350,500원 in parentheses.
            BigDecimal krw = amt.multiply(rate).setScale(0, RoundingMode.HALF_UP);
            text = currencySymbol(currency) + nf.format(amt) + " (" + nf.format(krw) + "원)";
        } else {
            // Also reached for a zero foreign amount, which prints 0원 with no symbol.
            text = nf.format(amt) + "원";
        }
        // Always a text cell, so it keeps the default style and is centered later by centerCells.
        setCell(row, col, text);
    }

    /**
     * Codes other than USD, EUR, JPY and CNY fall to the default branch.
     */
    private static String currencySymbol(String code) {
        if (code == null) return "";
        return switch (code) {
            case "USD" -> "$";
            case "EUR" -> "€";
            case "JPY" -> "¥";
            case "CNY" -> "元";
            default -> "₩"; // KRW
        };
    }

    // ── 세금환급 자료 엑셀 ─────────────────────────
    // 3개 시트: 매매계약서 / 세금계산서 / 환급불가 — 각각 개별 섹션 엑셀과 동일 컬럼 구성.
    public byte[] buildTaxRefundExcel(List<LedgerVehicleDto> rows, String title) throws IOException {
        // Three-sheet refund workbook with the shipper column included.
        return buildTaxRefundExcel(rows, title, true);
    }

    public byte[] buildTaxRefundExcel(List<LedgerVehicleDto> rows, String title, boolean includeShipper) throws IOException {
        try (XSSFWorkbook wb = new XSSFWorkbook()) {
            // One group header style is shared by all three sheets, while each sheet still builds
            // its own sub-header, border and number styles.
            CellStyle headerStyle = createHeaderStyle(wb);
            // 정책: 폐자원/간이/면세=매매계약서 시트로 통합
            List<LedgerVehicleDto> wasteRows   = rows.stream().filter(v ->
                    "waste".equals(v.getTaxType()) || "exempt".equals(v.getTaxType()) || "simplified".equals(v.getTaxType())).toList();
            // Rows are matched by exact code: waste, exempt and simplified go to the first sheet,
            // invoice here, and none below. A null or any other tax type lands on no sheet.
            List<LedgerVehicleDto> invoiceRows = rows.stream().filter(v -> "invoice".equals(v.getTaxType())).toList();
            List<LedgerVehicleDto> noneRows    = rows.stream().filter(v -> "none".equals(v.getTaxType())).toList();

            // Sheets appear in the order of these calls; an empty list still produces a sheet
            // holding only headers.
            writeTaxRefundSheet(wb, "매매계약서", wasteRows,   headerStyle, includeShipper, null);
            writeTaxRefundSheet(wb, "세금계산서", invoiceRows, headerStyle, includeShipper, null);
            writeTaxRefundSheet(wb, "환급불가",   noneRows,    headerStyle, includeShipper, null);

            return toBytes(wb);
        }
    }

    // 선택 섹션만 — section ∈ {waste(매매계약서), invoice(세금계산서), none(환급불가), 그 외(전체)}
    public byte[] buildTaxRefundSectionExcel(List<LedgerVehicleDto> rows, String section) throws IOException {
        // Section sheet with the shipper column included.
        return buildTaxRefundSectionExcel(rows, section, true);
    }

    public byte[] buildTaxRefundSectionExcel(List<LedgerVehicleDto> rows, String section, boolean includeShipper) throws IOException {
        // No column selection, so the default tax-refund columns are used.
        return buildTaxRefundSectionExcel(rows, section, includeShipper, null);
    }

    /** 부분 엑셀 — columnsCsv(taxRefundColumns 키 CSV)가 있으면 고정열 + 그 키의 컬럼만 포함. */
    public byte[] buildTaxRefundSectionExcel(List<LedgerVehicleDto> rows, String section,
                                             boolean includeShipper, String columnsCsv) throws IOException {
        try (XSSFWorkbook wb = new XSSFWorkbook()) {
            CellStyle headerStyle = createHeaderStyle(wb);
            // Only the sheet name depends on section; rows are written as given, with no tax-type
            // filtering here. A null section throws NullPointerException from the string switch.
            String sheetName = switch (section) {
                case "waste"   -> "매매계약서";
                case "invoice" -> "세금계산서";
                case "none"    -> "환급불가";
                default        -> "차량리스트";
            };
            writeTaxRefundSheet(wb, sheetName, rows, headerStyle, includeShipper, columnsCsv);
            return toBytes(wb);
        }
    }

    /** 세금환급 셀 writer — 문자열 셀은 테두리 스타일 b, 숫자 셀은 numBStyle. */
    private interface TaxCellWriter { void write(Row row, int col, LedgerVehicleDto v, CellStyle b, CellStyle numBStyle); }

    /**
     * Labels for the two groups used only by tax-refund columns; adjacent columns with these
     * labels merge under one header.
     */
    private static final String G_EXPORT_MALSO = "수출·말소 정보";
    private static final String G_EXTRA        = "추가 정보";

    /** 세금환급 열 정의 — ColDef 구현. headers/groups/rows 가 이 단일 정의에서 파생 →
     *  선택 상태에 따라 열이 나타나고 동시에 올바른 라벨/값/그룹에 붙음. */
    private record TaxCol(String key, String header, String group, Pick pick, TaxCellWriter writer)
            implements ColDef {}

    /** 세금환급 자료 열 정의. 그룹 순서(아이템식별→매입→수출·말소→추가)대로 배치.
     *  고정 = 화주·차량번호·차대번호, 추가 정보 그룹은 기본 미선택(DEFAULT_OFF, 체크 시 표시). */
    private final List<TaxCol> taxRefundColumns = List.of(
            new TaxCol("shipper",          "화주",        "",               Pick.FIXED,       (r,c,v,b,nb) -> setCellB(r, c, v.getShipper(), b)),
            new TaxCol("plateNo",          "차량번호",    G_ITEM, Pick.FIXED,       (r,c,v,b,nb) -> setCellB(r, c, v.getPlateNo(), b)),
            new TaxCol("vin",              "차대번호",    G_ITEM, Pick.FIXED,       (r,c,v,b,nb) -> setCellB(r, c, v.getVin(), b)),
            new TaxCol("vehicle",          "차량명",      G_ITEM, Pick.DEFAULT_ON,  (r,c,v,b,nb) -> setCellB(r, c, v.getVehicle(), b)),
            new TaxCol("year",             "연식",        G_ITEM, Pick.DEFAULT_ON,  (r,c,v,b,nb) -> setCellB(r, c, v.getYear(), b)),
            new TaxCol("ownerType",        "차주유형",    G_ITEM, Pick.DEFAULT_ON,  (r,c,v,b,nb) -> setCellB(r, c, mapOwnerTypeKo(v.getOwnerType()), b)),
            new TaxCol("ownerName",        "차주명",      G_ITEM, Pick.DEFAULT_ON,  (r,c,v,b,nb) -> setCellB(r, c, v.getOwnerName(), b)),
            new TaxCol("ownerSsn",         "주민번호",    G_ITEM, Pick.DEFAULT_ON,  (r,c,v,b,nb) -> setCellB(r, c, v.getOwnerSsn(), b)),
            new TaxCol("ownerAddress",     "주소",        G_ITEM, Pick.DEFAULT_ON,  (r,c,v,b,nb) -> setCellB(r, c, v.getOwnerAddress(), b)),
            new TaxCol("purchasedAt",      "매입일",      G_PURCHASE,        Pick.DEFAULT_ON,  (r,c,v,b,nb) -> setCellB(r, c, v.getPurchasedAt(), b)),
            new TaxCol("purchaseSupplier", "매입처",      G_PURCHASE,        Pick.DEFAULT_ON,  (r,c,v,b,nb) -> setCellB(r, c, v.getPurchaseSupplier(), b)),
            new TaxCol("purchaseAmount",   "매입금액(원)", G_PURCHASE,        Pick.DEFAULT_ON,  (r,c,v,b,nb) -> setCellNumber(r, c, effectiveDeclaredPrice(v), nb)),
            new TaxCol("certDate",         "면허일자",    G_EXPORT_MALSO, Pick.DEFAULT_ON,  (r,c,v,b,nb) -> setCellB(r, c, v.getCertDate(), b)),
            new TaxCol("certNo",           "면장번호",    G_EXPORT_MALSO, Pick.DEFAULT_ON,  (r,c,v,b,nb) -> setCellB(r, c, v.getCertNo(), b)),
            new TaxCol("malsoDate",        "말소일",      G_EXPORT_MALSO, Pick.DEFAULT_ON,  (r,c,v,b,nb) -> setCellB(r, c, v.getMalsoDate(), b)),
            new TaxCol("taxType",          "세금유형",    G_EXTRA,        Pick.DEFAULT_OFF, (r,c,v,b,nb) -> setCellB(r, c, mapTaxTypeKo(v.getTaxType()), b)),
            new TaxCol("expectedRefund",   "예상 환급액(원)",G_EXTRA,        Pick.DEFAULT_OFF, (r,c,v,b,nb) -> setCellNumber(r, c, expectedRefund(v), nb)),
            new TaxCol("exportedAt",       "수출일",      G_EXTRA, Pick.DEFAULT_OFF, (r,c,v,b,nb) -> setCellB(r, c, v.getExportedAt(), b)),
            new TaxCol("buyer",            "바이어",      G_EXTRA, Pick.DEFAULT_OFF, (r,c,v,b,nb) -> setCellB(r, c, v.getBuyer(), b)),
            new TaxCol("remark",           "비고",        G_EXTRA, Pick.DEFAULT_OFF, (r,c,v,b,nb) -> setCellB(r, c, v.getRemark(), b))
    );

    private void writeTaxRefundSheet(XSSFWorkbook wb, String sheetName, List<LedgerVehicleDto> rows,
                                     CellStyle headerStyle, boolean includeShipper, String columnsCsv) {
        Sheet sheet = wb.createSheet(sheetName);
        CellStyle subStyle   = createSubHeaderStyle(wb);
        // Every text cell and the No cell share this bordered style, so its non-zero index makes
        // centerCells leave them alone.
        CellStyle borderStyle = createBorderStyle(wb);
        // 숫자셀 — 테두리 + 오른쪽 정렬 + '#,##0' 서식.
        CellStyle numBStyle = createNumberBorderStyle(wb, "#,##0");

        // ordered is always true, but with a null CSV that branch is skipped and definition order
        // is kept.
        List<TaxCol> cols = selectColumns(taxRefundColumns, columnsCsv, includeShipper, true);
        String[] headers = new String[cols.size() + 1];
        headers[0] = "No";
        for (int c = 0; c < cols.size(); c++) headers[c + 1] = cols.get(c).header();

        // Same two-row header as the general sheets, so data again begins at row 2.
        writeGroupedHeaderRows(sheet, headerStyle, subStyle, headers, groupsOf(cols));

        for (int i = 0; i < rows.size(); i++) {
            LedgerVehicleDto v = rows.get(i);
            Row row = sheet.createRow(i + 2);
            // The No column is numbered from 1 and bordered like the data cells.
            setCellB(row, 0, i + 1, borderStyle);
            for (int c = 0; c < cols.size(); c++) {
                // Each writer picks b or numBStyle itself, depending on whether it writes text or
                // a number.
                cols.get(c).writer().write(row, c + 1, v, borderStyle, numBStyle);
            }
        }

        centerCells(sheet, headers, wb);
        autoSizeColumns(sheet, headers);
    }

    /** 문자열 값을 테두리 스타일 셀로 기록 (null 이면 빈 문자열) */
    private void setCellB(Row row, int col, String value, CellStyle b) {
        // Null becomes an empty string, so the cell still carries the border.
        var cell = row.createCell(col);
        cell.setCellValue(value != null ? value : "");
        cell.setCellStyle(b);
    }

    /** Integer 값을 테두리 스타일 셀로 기록 (null 이면 빈 셀) */
    private void setCellB(Row row, int col, Integer value, CellStyle b) {
        var cell = row.createCell(col);
        // Null leaves the cell blank but styled, so its border still shows.
        if (value != null) cell.setCellValue((double) value);
        cell.setCellStyle(b);
    }

    /** primitive int 값을 테두리 스타일 셀로 기록 */
    private void setCellB(Row row, int col, int value, CellStyle b) {
        var cell = row.createCell(col);
        cell.setCellValue((double) value);
        cell.setCellStyle(b);
    }

    /** BigDecimal 금액을 숫자 셀로 기록 (null 이면 스타일 없는 빈 문자열 셀) */
    private void setCellNumber(Row row, int col, BigDecimal value, CellStyle style) {
        var cell = row.createCell(col);
        // This branch sets no style, so centerCells later gives the cell the plain centered style;
        // in tax sheets that cell has no border.
        if (value == null) cell.setCellValue("");
        else {
            // Stored as a double so the value stays numeric in the sheet; the style's #,##0 format
            // only changes how it is displayed.
            cell.setCellValue(value.doubleValue());
            cell.setCellStyle(style);
        }
    }

    /** 환급탭 선언가격 = 선언가격이 양수면 그대로, 아니면 차량 매입금액(없으면 0)으로 치환. */
    private static BigDecimal effectiveDeclaredPrice(LedgerVehicleDto v) {
        BigDecimal declared = v.getDeclaredPrice();
        // Example: a declared price of 4,000,000 is used as is. A declared 0 or null with purchase
        // 5,000,000 gives 5,000,000, and both missing give 0.
        if (declared != null && declared.signum() > 0) return declared;
        return v.getPurchaseAmount() != null ? v.getPurchaseAmount() : BigDecimal.ZERO;
    }

    private static BigDecimal expectedRefund(LedgerVehicleDto v) {
        // The none tax type yields 0 whatever the price.
        if ("none".equals(v.getTaxType())) return BigDecimal.ZERO;
        // Refund is price × 10 / 110, rounded half-up to whole won: 1,100,000 gives 100,000 and
        // 1,000,000 gives 90,909.
        return effectiveDeclaredPrice(v)
                .multiply(BigDecimal.TEN)
                .divide(BigDecimal.valueOf(110), 0, RoundingMode.HALF_UP);
    }

    private CellStyle createHeaderStyle(XSSFWorkbook wb) {
        CellStyle style = wb.createCellStyle();
        // A null indexed-color map makes XSSFColor use the RGB bytes directly.
        XSSFColor color = new XSSFColor(HEADER_COLOR, null);
        ((XSSFCellStyle) style).setFillForegroundColor(color);
        // SOLID_FOREGROUND is what makes the foreground color show as the cell fill.
        style.setFillPattern(FillPatternType.SOLID_FOREGROUND);
        style.setAlignment(HorizontalAlignment.CENTER);
        style.setVerticalAlignment(VerticalAlignment.CENTER);
        // 모든 그룹 헤더 셀에 테두리
        applyAllBorders(style, BorderStyle.THIN);
        // Bold white text on the colored fill.
        Font font = wb.createFont();
        font.setBold(true);
        font.setColor(IndexedColors.WHITE.getIndex());
        style.setFont(font);
        style.setWrapText(false);
        return style;
    }

    /**
     * Same as the group header style except for its lighter fill color.
     */
    private CellStyle createSubHeaderStyle(XSSFWorkbook wb) {
        CellStyle style = wb.createCellStyle();
        XSSFColor color = new XSSFColor(SUB_HEADER_COLOR, null);
        ((XSSFCellStyle) style).setFillForegroundColor(color);
        style.setFillPattern(FillPatternType.SOLID_FOREGROUND);
        style.setAlignment(HorizontalAlignment.CENTER);
        style.setVerticalAlignment(VerticalAlignment.CENTER);
        applyAllBorders(style, BorderStyle.THIN);
        Font font = wb.createFont();
        font.setBold(true);
        font.setColor(IndexedColors.WHITE.getIndex());
        style.setFont(font);
        style.setWrapText(false);
        return style;
    }

    /**
     * Base style for tax-sheet text cells: thin borders, vertically centered, default horizontal
     * alignment.
     */
    private CellStyle createBorderStyle(XSSFWorkbook wb) {
        CellStyle style = wb.createCellStyle();
        applyAllBorders(style, BorderStyle.THIN);
        style.setVerticalAlignment(VerticalAlignment.CENTER);
        return style;
    }

    /**
     * Bordered numeric style for tax sheets, right-aligned, unlike the centered numeric style of
     * the general sheets.
     */
    private CellStyle createNumberBorderStyle(XSSFWorkbook wb, String format) {
        CellStyle style = wb.createCellStyle();
        // getFormat returns the index of an existing format string or registers a new one.
        DataFormat df = wb.createDataFormat();
        style.setDataFormat(df.getFormat(format));
        style.setAlignment(HorizontalAlignment.RIGHT);
        style.setVerticalAlignment(VerticalAlignment.CENTER);
        applyAllBorders(style, BorderStyle.THIN);
        return style;
    }

    /**
     * Thin lines on all four sides, so merged header areas and data cells show grid lines.
     */
    private static void applyAllBorders(CellStyle style, BorderStyle border) {
        style.setBorderTop(border);
        style.setBorderBottom(border);
        style.setBorderLeft(border);
        style.setBorderRight(border);
    }

    private void writeGroupedHeaderRows(Sheet sheet, CellStyle groupStyle, CellStyle subStyle,
                                        String[] subHeaders, GroupDef[] groups) {
        // 상위 그룹행 20pt, 하위 헤더행 18pt
        Row row0 = sheet.createRow(0);
        // Row 1 holds sub-headers, or the lower half of a header merged across both rows.
        Row row1 = sheet.createRow(1);
        row0.setHeightInPoints(20);
        row1.setHeightInPoints(18);
        for (GroupDef g : groups) {
            // Empty-label and single-column segments show only their column header, merged over
            // rows 0 and 1, so a group label on a lone column is not shown. This branch also keeps
            // horizontal merges to two or more cells, which POI requires.
            if (g.label().isEmpty() || g.from() == g.to()) {
                // 고정/단일 열 — 열 헤더를 두 행 세로 병합
                Cell cell = row0.createCell(g.from());
                cell.setCellValue(subHeaders[g.from()]);
                cell.setCellStyle(groupStyle);
                Cell cell1 = row1.createCell(g.from());
                // A styled blank cell under the merge gives the lower half its fill and borders.
                cell1.setCellStyle(groupStyle);
                sheet.addMergedRegion(new CellRangeAddress(0, 1, g.from(), g.from()));
            } else {
                Cell cell = row0.createCell(g.from());
                cell.setCellValue(g.label());
                cell.setCellStyle(groupStyle);
                // Cells covered by the horizontal merge are created and styled so the whole merged
                // area is filled and bordered.
                for (int c = g.from() + 1; c <= g.to(); c++) {
                    Cell blank = row0.createCell(c);
                    blank.setCellStyle(groupStyle);
                }
                // Example: a segment from 2 to 7 merges row 0 across columns 2..7 under the label,
                // while row 1 shows the six column headers.
                sheet.addMergedRegion(new CellRangeAddress(0, 0, g.from(), g.to()));
                for (int c = g.from(); c <= g.to(); c++) {
                    Cell subCell = row1.createCell(c);
                    subCell.setCellValue(subHeaders[c]);
                    subCell.setCellStyle(subStyle);
                }
            }
        }
    }

    /** 천단위 숫자 서식 + 가로/세로 가운데 정렬 스타일 (centerCells 가 덮어쓰지 않는 별도 스타일). */
    private CellStyle createNumberStyle(XSSFWorkbook wb, String format) {
        // Gives numeric ledger cells their own style index, so centerCells does not replace it and
        // drop the #,##0 format.
        CellStyle style = wb.createCellStyle();
        DataFormat df = wb.createDataFormat();
        style.setDataFormat(df.getFormat(format));
        style.setAlignment(HorizontalAlignment.CENTER);
        style.setVerticalAlignment(VerticalAlignment.CENTER);
        return style;
    }

    private void writeHeaderRow(Sheet sheet, CellStyle style, String[] headers) {
        Row row = sheet.createRow(0);
        row.setHeightInPoints(18); // 하위 헤더행과 동일
        for (int i = 0; i < headers.length; i++) {
            Cell cell = row.createCell(i);
            cell.setCellValue(headers[i]);
            cell.setCellStyle(style);
        }
    }

    private void setCell(Row row, int col, String value) {
        // Null becomes empty text; the cell keeps the default style until centerCells centers it.
        row.createCell(col).setCellValue(value != null ? value : "");
    }

    private void setCell(Row row, int col, Integer value) {
        // Null is written as an empty string cell rather than left blank.
        if (value == null) row.createCell(col).setCellValue("");
        else row.createCell(col).setCellValue((double) value);
    }

    /** primitive int 버전 (No 열 등) */
    private void setCell(Row row, int col, int value) {
        // Integers are stored as doubles, the numeric type POI cells hold.
        row.createCell(col).setCellValue((double) value);
    }

    /**
     * 기본 스타일(index 0)인 데이터 셀에 가운데 정렬 적용 (No 포함).
     */
    private void centerCells(Sheet sheet, String[] headers, XSSFWorkbook wb) {
        // One new centered style per call, shared by every default-styled data cell on the sheet.
        CellStyle center = wb.createCellStyle();
        center.setAlignment(HorizontalAlignment.CENTER);
        center.setVerticalAlignment(VerticalAlignment.CENTER);

        int last = sheet.getLastRowNum();
        // Starts at row 2 so the header rows keep their styles; rows and cells that were never
        // created are skipped.
        for (int r = 2; r <= last; r++) {
            Row row = sheet.getRow(r);
            if (row == null) continue;
            // Only columns that have a header are scanned.
            for (int c = 0; c < headers.length; c++) {
                Cell cell = row.getCell(c);
                if (cell == null) continue;
                // 이미 스타일이 적용된 셀은 건드리지 않음
                if (cell.getCellStyle().getIndex() != 0) continue;
                // Index 0 is the workbook default, so only cells written without a style reach
                // this line: plain setCell output and null amounts.
                cell.setCellStyle(center);
            }
        }
    }

    private void autoSizeColumns(Sheet sheet, String[] headers) {
        int lastRow = sheet.getLastRowNum();
        // Each column's width comes from the widest of its header and data texts, as measured by
        // displayUnits.
        for (int i = 0; i < headers.length; i++) {
            // 최소폭 = 헤더 길이 (전각문자 포함 길이로 계산)
            double maxUnits = displayUnits(headers[i]);
            for (int r = 2; r <= lastRow; r++) { // skip 그룹헤더행(0) + sub헤더행(1)
                Row row = sheet.getRow(r);
                if (row == null) continue;
                Cell cell = row.getCell(i);
                if (cell == null) continue;
                // Numbers are measured as comma-grouped text, close to how #,##0 displays them.
                maxUnits = Math.max(maxUnits, displayUnits(cellText(cell)));
            }
            // 여유 3칸
            int width = (int) Math.round((maxUnits + 3.0) * 256);
            // 최소 10자, 최대 60자
            width = Math.max(2560, Math.min(width, 60 * 256));
            // Example: a widest text of 10 ASCII characters measures 11 units, giving (11 + 3) ×
            // 256 = 3584. Results are clamped between 2560 and 15360, that is 10 to 60 characters.
            // Any exception from setColumnWidth is swallowed, so sizing never aborts the export.
            try {
                sheet.setColumnWidth(i, width);
            } catch (Exception ignored) {}
        }
    }

    /** 한글/CJK 등 U+1100 초과 문자는 1.9 단위, 그 외는 1.1 단위로 폭 계산 */
    private double displayUnits(String s) {
        // Null or empty text measures 0, leaving the header as the minimum.
        if (s == null || s.isEmpty()) return 0;
        double u = 0;
        for (int i = 0; i < s.length(); i++) {
            // Example: four Hangul characters measure 7.6 units, while "1,234" measures 5.5. The
            // comparison is strict, so U+1100 itself counts as narrow.
            u += s.charAt(i) > 0x1100 ? 1.9 : 1.1;
        }
        return u;
    }

    private String cellText(Cell cell) {
        return switch (cell.getCellType()) {
            case STRING -> cell.getStringCellValue();
            case NUMERIC -> {
                // Fractions are truncated before formatting, so widths follow the integer part
                // only.
                long v = (long) cell.getNumericCellValue();
                yield String.format("%,d", v);
            }
            // Blank, boolean and formula cells measure as empty.
            default -> "";
        };
    }

    private byte[] toBytes(XSSFWorkbook wb) throws IOException {
        // Serializes the whole workbook into memory; every builder calls this inside its try
        // block, before the workbook is closed.
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        wb.write(out);
        return out.toByteArray();
    }

    private static String mapOwnerTypeKo(String ownerType) {
        // Null becomes an empty cell; known codes map to Korean labels, and any unknown code is
        // shown unchanged.
        if (ownerType == null) return "";
        return switch (ownerType) {
            case "personal" -> "개인";
            case "sole_tax" -> "개인사업자(일반)-세금계산서";
            case "sole_waste" -> "개인사업자(일반)-비사업용확인서";
            case "sole_exempt" -> "개인사업자(면세)";
            case "sole_simple" -> "개인사업자(간이)";
            case "sole_noproof" -> "개인사업자(증빙불가)";
            case "corp_profit" -> "법인사업자(영리)";
            case "corp_nonprofit" -> "법인사업자(비영리)";
            case "sole_zero" -> "개인사업자(영세율)";
            case "corp_zero" -> "법인(영세율)";
            case "scrap" -> "폐차";
            default -> ownerType;
        };
    }

    private static String mapTaxTypeKo(String taxType) {
        // Null gives an empty cell and unknown codes pass through. The same codes drive the sheet
        // split in buildTaxRefundExcel and the zero refund in expectedRefund.
        if (taxType == null) return "";
        return switch (taxType) {
            case "waste" -> "폐자원공제";
            case "invoice" -> "세금계산서";
            case "exempt" -> "면세";
            case "simplified" -> "간이과세";
            case "none" -> "증빙불가";
            default -> taxType;
        };
    }
}
