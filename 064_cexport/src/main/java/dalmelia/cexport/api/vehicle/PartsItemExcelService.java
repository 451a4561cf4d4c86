/*
 * Builds an Excel (.xlsx) export of parts records for one company. queryParts fetches at most
 * MAX_ROWS parts through the repository's filtered query. build then chooses columns: every base
 * column first, then the requested optional columns in request order or definition order, leaving
 * out money columns unless includeMoney is set. Finally it writes a "No" header row and one row
 * per part using the ItemExcelService cell helpers and returns the workbook bytes. The two static
 * column maps are filled once in the static block and only read afterwards.
 */
package dalmelia.cexport.api.vehicle;

import dalmelia.cexport.domain.vehicle.Parts;
import dalmelia.cexport.repository.ItemDateSort;
import dalmelia.cexport.repository.PartsRepository;
import dalmelia.cexport.repository.PeriodKeys;
import dalmelia.cexport.repository.ShipperIds;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;

import lombok.RequiredArgsConstructor;

import org.apache.poi.ss.usermodel.CellStyle;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.springframework.data.domain.PageRequest;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.util.StringUtils;

/**
 * 파츠 목록 엑셀. 검색·화주·기간·매출상태 필터를 적용하고, 기본 열 뒤에 요청된 선택 열을 덧붙인다.
 */
@Service
@RequiredArgsConstructor
public class PartsItemExcelService {

    /**
     * 엑셀 행 상한 — 최대 5000행까지만 조회해 내보낸다.
     */
    private static final int MAX_ROWS = 5000;

    private final PartsRepository partsRepository;

    /**
     * 엑셀 열 정의 — 헤더, 값 추출기, 금액 열 여부.
     */
    private record Col(String header, Function<Parts, Object> extractor, boolean money) {

        /**
         * This two-argument form sets money to false, so only the columns built with an explicit
         * true are dropped when includeMoney is false.
         */
        Col(String header, Function<Parts, Object> extractor) {
            this(header, extractor, false);
        }
    }

    /**
     * The insertion order of these LinkedHashMaps is the column order in the sheet. The map keys
     * are the tokens callers put in columnsCsv.
     */
    private static final Map<String, Col> BASE_COLUMNS = new LinkedHashMap<>();
    private static final Map<String, Col> OPTIONAL_COLUMNS = new LinkedHashMap<>();

    static {
        BASE_COLUMNS.put("shipper", new Col("화주", p -> p.getShipper() != null ? p.getShipper().getName() : null));
        BASE_COLUMNS.put("itemType", new Col("품목유형", Parts::getItemType));
        BASE_COLUMNS.put("description", new Col("설명", Parts::getDescription));
        BASE_COLUMNS.put("qty", new Col("수량", Parts::getQty));
        BASE_COLUMNS.put("hsCode", new Col("HS코드", Parts::getHsCode));
        BASE_COLUMNS.put("purchasedAt", new Col("매입일", Parts::getPurchasedAt));
        // 금액(money) 열은 includeMoney일 때만 포함된다.

        OPTIONAL_COLUMNS.put("taxType", new Col("세금유형", p -> p.getTaxType() != null ? p.getTaxType().getLabel() : null));
        OPTIONAL_COLUMNS.put("weightKg", new Col("중량(kg)", Parts::getWeightKg));
        OPTIONAL_COLUMNS.put("supplier", new Col("매입처", p -> p.getSupplier() != null ? p.getSupplier().getName() : null));
        OPTIONAL_COLUMNS.put("purchaseAmount", new Col("매입금액(원)", Parts::getPurchaseAmount, true));

        OPTIONAL_COLUMNS.put("buyer", new Col("바이어", p -> p.getBuyer() != null ? p.getBuyer().getName() : null));
        OPTIONAL_COLUMNS.put("saleAmountKrw", new Col("매출총액(원)", Parts::getSaleAmountKrw, true));
        // Flagged as money even though it is computed, so it is hidden together with the stored
        // amount columns.
        OPTIONAL_COLUMNS.put("saleUnpaid", new Col("미수금(원)", PartsItemExcelService::saleUnpaid, true)); // total로부터 계산
        OPTIONAL_COLUMNS.put("saleRemainderDueDate", new Col("잔금 예정일", Parts::getSaleRemainderDueDate));

        OPTIONAL_COLUMNS.put("certDate", new Col("면장일", Parts::getCertDate));
        OPTIONAL_COLUMNS.put("exportedAt", new Col("수출일", Parts::getExportedAt));
        OPTIONAL_COLUMNS.put("remark", new Col("비고", Parts::getRemark));
    }

    /**
     * 파츠 목록 엑셀 — 금액 열을 포함하고, 선택 열은 기본 정의 순으로 찍는다.
     */
    @Transactional(readOnly = true)
    public byte[] build(Long companyId, String search, List<Long> shipperIds, String month, String columnsCsv,
        String saleStatus, boolean byPurchase, boolean sortAsc) throws IOException {
        // Delegates with ordered=false and includeMoney=true, so money columns are allowed and
        // optional columns follow definition order.
        return build(companyId, search, shipperIds, month, columnsCsv, false, saleStatus, byPurchase, sortAsc, true);
    }

    /**
     * 파츠 목록 엑셀 — {@code includeMoney=false}면 money 열을 빼고, {@code ordered=false}면 요청 순서를 무시하고 기본 순으로 찍는다.
     */
    @Transactional(readOnly = true)
    public byte[] build(Long companyId, String search, List<Long> shipperIds, String month, String columnsCsv,
        boolean ordered, String saleStatus, boolean byPurchase, boolean sortAsc, boolean includeMoney) throws IOException {
        List<Parts> partsList = queryParts(companyId, search, shipperIds, month, saleStatus, byPurchase, sortAsc);

        // Starts from a copy of the base columns so the shared static map is never modified. Base
        // columns therefore always appear, whatever was requested.
        Map<String, Col> selected = new LinkedHashMap<>(BASE_COLUMNS);
        if (StringUtils.hasText(columnsCsv)) {
            List<String> requested = new ArrayList<>();
            // Splits on commas, trims each token and drops empty ones. For example, "buyer,
            // ,remark" becomes [buyer, remark]. Unknown keys are ignored further down because they
            // are not in OPTIONAL_COLUMNS.
            for (String k : columnsCsv.split(",")) {
                String key = k.trim();
                if (!key.isEmpty()) {
                    requested.add(key);
                }
            }
            if (ordered) {
                // 요청 순서대로(권한 없는 money 열은 스킵).
                for (String key : requested) {
                    // A key that is not an optional column gives null and is skipped. If a key is
                    // repeated, put keeps its first position in the LinkedHashMap, so no column is
                    // printed twice.
                    Col col = OPTIONAL_COLUMNS.get(key);
                    if (col != null && (includeMoney || !col.money())) {
                        selected.put(key, col);
                    }
                }
            } else {
                // 기본 순(OPTIONAL 정의 순)으로.
                OPTIONAL_COLUMNS.forEach((key, col) -> {
                    // The CSV only decides membership here; iterating OPTIONAL_COLUMNS fixes the
                    // order. For example, "remark,buyer" prints buyer before remark.
                    if (requested.contains(key) && (includeMoney || !col.money())) {
                        selected.put(key, col);
                    }
                });
            }
        }

        // try-with-resources closes the workbook once its bytes have been written out.
        try (XSSFWorkbook wb = new XSSFWorkbook()) {
            Sheet sheet = wb.createSheet("파츠 목록");
            CellStyle headerStyle = ItemExcelService.headerStyle(wb);
            CellStyle cellStyle = ItemExcelService.centerStyle(wb);

            List<Col> cols = new ArrayList<>(selected.values());
            // Holds "No" plus every column header in sheet order, so autoSizeColumns can size each
            // column against its header text.
            String[] headers = new String[cols.size() + 1];
            headers[0] = "No";
            Row headerRow = sheet.createRow(0);
            ItemExcelService.setCell(headerRow, 0, "No", headerStyle);
            for (int c = 0; c < cols.size(); c++) {
                ItemExcelService.setCell(headerRow, c + 1, cols.get(c).header(), headerStyle);
                headers[c + 1] = cols.get(c).header();
            }

            for (int i = 0; i < partsList.size(); i++) {
                Parts p = partsList.get(i);
                // Data rows start at sheet row 1 because row 0 is the header. The "No" cell is a
                // 1-based counter, not an id.
                Row row = sheet.createRow(i + 1);
                ItemExcelService.setCell(row, 0, i + 1, cellStyle);
                for (int c = 0; c < cols.size(); c++) {
                    ItemExcelService.setCell(row, c + 1, cols.get(c).extractor().apply(p), cellStyle);
                }
            }

            ItemExcelService.autoSizeColumns(sheet, headers);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            wb.write(out);
            return out.toByteArray();
        }
    }

    // 검색·화주·기간·매출상태 필터로 조회하고, 크기는 MAX_ROWS로 제한한다.
    // byPurchase에 따라 기간·정렬의 기준 날짜가 달라진다.
    private List<Parts> queryParts(Long companyId, String search, List<Long> shipperIds, String month,
        String saleStatus, boolean byPurchase, boolean sortAsc) {
        // Asking for page 0 with size MAX_ROWS is what caps the export. The sort comes from
        // ItemDateSort with the alias "p", and byPurchase decides which date it uses.
        PageRequest pageable = PageRequest.of(0, MAX_ROWS,
            ItemDateSort.of(byPurchase, "p", sortAsc));
        // 월 목록이 비어 있으면 기간 필터 없음.
        List<Integer> months = PeriodKeys.parse(month);
        // Each filter is sent as an on/off boolean next to its value list. noPeriod is computed
        // before orDummy so that it reflects whether the parsed month list was really empty.
        boolean noPeriod = months.isEmpty();
        List<Integer> monthKeys = PeriodKeys.orDummy(months);
        // A null saleMode turns the sale-status filter off (the flag is true) and the literal
        // "none" is passed as its value.
        String saleMode = VehicleService.mapSaleStatus(saleStatus);
        return partsRepository.findWithFilters(companyId, byPurchase,
            StringUtils.hasText(search) ? search.trim() : null,
            shipperIds.isEmpty(), ShipperIds.orDummy(shipperIds),
            noPeriod, monthKeys,
            saleMode == null, saleMode == null ? "none" : saleMode,
            pageable).getContent();
    }

    // 미수금 = max(0, 매출총액 − (계약금+중도금+잔금)) — 아직 안 들어온 잔액. total 없음 → 0.
    private static BigDecimal saleUnpaid(Parts p) {
        BigDecimal total = p.getSaleAmountKrw();
        // With a missing or non-positive total, the unpaid amount is zero no matter what payments
        // are recorded.
        if (total == null || total.signum() <= 0) {
            return BigDecimal.ZERO;
        }
        BigDecimal received = nz(p.getSaleDepositAmount()).add(nz(p.getSaleInterimAmount()))
            .add(nz(p.getSaleRemainderAmount()));
        // The result is clamped at zero when payments exceed the total. For example, total
        // 1,000,000 with deposit 300,000, no interim and remainder 800,000 gives received
        // 1,100,000, and the result is 0 rather than −100,000.
        return total.subtract(received).max(BigDecimal.ZERO);
    }

    /**
     * Treats a missing payment amount as zero so the additions in saleUnpaid never see null.
     */
    private static BigDecimal nz(BigDecimal v) {
        return v != null ? v : BigDecimal.ZERO;
    }
}
