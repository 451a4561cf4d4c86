/*
 * Builds a one-sheet Excel consignment-fee settlement for a single active shipper of a company and
 * returns the file bytes with a download name. build looks up the shipper, loads its vehicles for
 * the month keys parsed from the CSV, and turns those keys into labels for the period line and the
 * file name. write then lays out the sheet: three merged info rows at the top, a styled header at
 * HEADER_ROW, one row per vehicle, and a merged total row. It also sets freeze panes and print
 * settings. All cell styles come from one Styles instance created per workbook.
 */
package dalmelia.cexport.api.shipper;

import dalmelia.cexport.domain.shipper.Shipper;
import dalmelia.cexport.domain.vehicle.Vehicle;
import dalmelia.cexport.global.error.BusinessException;
import dalmelia.cexport.global.error.ErrorCode;
import dalmelia.cexport.repository.PeriodKeys;
import dalmelia.cexport.repository.ShipperRepository;
import dalmelia.cexport.repository.VehicleRepository;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.math.BigDecimal;
import java.time.LocalDate;
import java.util.List;

import lombok.RequiredArgsConstructor;

import org.apache.poi.ss.usermodel.BorderStyle;
import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.CellStyle;
import org.apache.poi.ss.usermodel.FillPatternType;
import org.apache.poi.ss.usermodel.Font;
import org.apache.poi.ss.usermodel.HorizontalAlignment;
import org.apache.poi.ss.usermodel.IndexedColors;
import org.apache.poi.ss.usermodel.PrintSetup;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.VerticalAlignment;
import org.apache.poi.ss.util.CellRangeAddress;
import org.apache.poi.xssf.usermodel.XSSFCellStyle;
import org.apache.poi.xssf.usermodel.XSSFColor;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.util.StringUtils;

/**
 * 화주 위탁료 정산서 엑셀 — 화주의 차량 목록(선택 월 필터)을 9열 표로 만들고
 * 위탁료 합계를 붙여 byte[]와 파일명으로 반환한다.
 */
@Service
@RequiredArgsConstructor
public class ConsignmentSettlementExcelService {

    /**
     * Result pair handed back to the caller: the serialized .xlsx content and a file name already
     * stripped of path-unsafe characters.
     */
    public record SettlementExcel(byte[] bytes, String filename) {}

    // No / 차량번호 / 차대번호 / 차량명 / 연식 / 매입일 / 등록일 / 말소일 / 위탁료(원)
    private static final String[] HEADERS = {
            "No", "차량번호", "차대번호", "차량명", "연식", "매입일", "등록일", "말소일", "위탁료(원)"
    };
    /**
     * Column widths in characters, index-aligned with HEADERS; write multiplies each by 256
     * because POI column widths are in 1/256-character units.
     */
    private static final int[] WIDTHS = {6, 14, 22, 26, 8, 12, 12, 12, 16};
    /**
     * Fee is the last column (index 8), so the total row merges the columns before it for its
     * label.
     */
    private static final int FEE_COL = HEADERS.length - 1;
    /**
     * Rows 0 to 2 hold the merged title, period and warning lines, so starting the header at row 4
     * leaves row 3 empty as a spacer.
     */
    private static final int HEADER_ROW = 4;
    /**
     * RGB bytes for the header fill, applied through XSSFColor because the plain CellStyle API
     * only accepts indexed colors.
     */
    private static final byte[] HEADER_COLOR = {(byte) 0x4B, (byte) 0x6B, (byte) 0xFB};
    // 정보 행에 표시하는 기간 기준 안내
    private static final String PERIOD_BASIS = "매입일(없으면 등록일)";

    private final ShipperRepository shipperRepository;
    private final VehicleRepository vehicleRepository;

    @Transactional(readOnly = true)
    public SettlementExcel build(Long companyId, Long shipperId, String monthCsv) {
        // The lookup is scoped by company and active flag, so a shipper from another company or an
        // inactive one fails with SHIPPER_NOT_FOUND.
        Shipper shipper = shipperRepository.findByIdAndCompanyIdAndActiveTrue(shipperId, companyId)
                .orElseThrow(() -> new BusinessException(ErrorCode.SHIPPER_NOT_FOUND));

        // An empty month list means no month filter; the repository gets that as a boolean flag
        // next to the key list.
        List<Integer> months = PeriodKeys.parse(monthCsv);
        List<Vehicle> vehicles = vehicleRepository.findForConsignmentSettlement(
                companyId, shipperId, months.isEmpty(), PeriodKeys.orDummy(months));

        // Keys are split as yyyymm, e.g. 202403 gives 2024-03; sorting the integers gives
        // chronological order regardless of CSV order.
        List<String> monthLabels = months.stream().sorted()
                .map(k -> String.format("%04d-%02d", k / 100, k % 100)).toList();
        String periodTitle = monthLabels.isEmpty() ? "전체 기간" : String.join(", ", monthLabels);
        // For keys 202403 and 202401 the name becomes 위탁료정산_<shipper>_2024-01_2024-03.xlsx; with
        // no months the suffix is 전체.
        String periodFile = monthLabels.isEmpty() ? "전체" : String.join("_", monthLabels);

        byte[] bytes = write(shipper.getName(), periodTitle, vehicles);
        String filename = "위탁료정산_" + safeFilePart(shipper.getName()) + "_" + periodFile + ".xlsx";
        return new SettlementExcel(bytes, filename);
    }

    private byte[] write(String shipperName, String periodTitle, List<Vehicle> vehicles) {
        // Both the workbook and the buffer are closed by try-with-resources, and any IOException
        // is rethrown as an INTERNAL_ERROR business exception.
        try (XSSFWorkbook wb = new XSSFWorkbook(); ByteArrayOutputStream out = new ByteArrayOutputStream()) {
            Sheet sheet = wb.createSheet("위탁료 정산");
            Styles st = new Styles(wb);

            // Vehicles with a null fee are counted here for the warning line and skipped in the
            // sum, so an empty list or all-null fees give a total of zero.
            long blankCount = vehicles.stream().filter(v -> v.getConsignmentFee() == null).count();
            BigDecimal feeSum = vehicles.stream().map(Vehicle::getConsignmentFee)
                    .filter(f -> f != null).reduce(BigDecimal.ZERO, BigDecimal::add);

            // 제목 / 정보 / 경고 (각 행 A~I 병합)
            mergedLine(sheet, 0, "위탁료 정산 — " + shipperName, st.title);
            mergedLine(sheet, 1, "기간: " + periodTitle + "   ·   기준: " + PERIOD_BASIS, st.info);
            // The warning style is used only when at least one fee is missing; otherwise the line
            // shows 0 in the plain info style.
            mergedLine(sheet, 2, "위탁료 미입력 " + blankCount + "대",
                    blankCount > 0 ? st.warn : st.info);

            // 헤더 (A~I)
            Row head = sheet.createRow(HEADER_ROW);
            head.setHeightInPoints(18);
            for (int c = 0; c < HEADERS.length; c++) {
                Cell cell = head.createCell(c);
                cell.setCellValue(HEADERS[c]);
                cell.setCellStyle(st.header);
                // Widths are set in the same loop because HEADERS and WIDTHS share indexes; an
                // extra header needs a matching width or this index fails.
                sheet.setColumnWidth(c, WIDTHS[c] * 256);
            }

            // 데이터
            int r = HEADER_ROW + 1;
            for (int i = 0; i < vehicles.size(); i++) {
                Vehicle v = vehicles.get(i);
                Row row = sheet.createRow(r++);
                int c = 0;
                // number leaves the cell blank when the value is null but still applies the border
                // style, so missing years or fees show as empty bordered cells.
                number(row, c++, i + 1, st.center);                       // No
                text(row, c++, v.getPlateNo(), st.center);                // 차량번호
                text(row, c++, v.getVin(), st.center);                    // 차대번호
                // The name joins make and model and trims, so make A with no model gives A and no
                // trailing space.
                text(row, c++, vehicleName(v.getMake(), v.getModel()), st.text); // 차량명 (제조사+모델)
                number(row, c++, v.getYear(), st.center);                 // 연식
                text(row, c++, date(v.getPurchasedAt()), st.center);      // 매입일
                // 등록일: 레코드 생성일(created_at)의 날짜
                text(row, c++, (v.getCreatedAt() != null) ? date(v.getCreatedAt().toLocalDate()) : null, st.center);
                text(row, c++, date(v.getMalsoDate()), st.center);        // 말소일
                // The fee column index is not incremented, which keeps it equal to FEE_COL for the
                // total row below.
                number(row, c, v.getConsignmentFee(), st.money);          // 위탁료(원)
            }

            // 합계
            Row total = sheet.createRow(r);
            // Every label cell gets the grey bordered style before merging so the merged range
            // draws borders and fill across its full width; only cell 0 holds text.
            for (int c = 0; c < FEE_COL; c++) total.createCell(c).setCellStyle(st.totalLabel);
            total.getCell(0).setCellValue("합계 (" + vehicles.size() + "대)");
            sheet.addMergedRegion(new CellRangeAddress(r, r, 0, FEE_COL - 1));
            number(total, FEE_COL, feeSum, st.totalMoney);

            // Freezes everything above the first data row, meaning the info lines and the header
            // stay visible while scrolling.
            sheet.createFreezePane(0, HEADER_ROW + 1);
            // 인쇄 세팅 — A4 가로, 너비 1페이지 맞춤, 헤더 행 반복
            PrintSetup print = sheet.getPrintSetup();
            print.setPaperSize(PrintSetup.A4_PAPERSIZE);
            print.setLandscape(true);
            sheet.setFitToPage(true);
            print.setFitWidth((short) 1);
            // A fit height of 0 leaves page count vertical unlimited while width is forced to one
            // page.
            print.setFitHeight((short) 0);
            // Column bounds of -1 repeat the header row on every printed page without restricting
            // columns.
            sheet.setRepeatingRows(new CellRangeAddress(HEADER_ROW, HEADER_ROW, -1, -1));

            wb.write(out);
            return out.toByteArray();
        } catch (IOException e) {
            throw new BusinessException(ErrorCode.INTERNAL_ERROR, "위탁료 정산 엑셀 생성에 실패했습니다.", e);
        }
    }

    private static void mergedLine(Sheet sheet, int rowIdx, String value, CellStyle style) {
        Row row = sheet.createRow(rowIdx);
        Cell cell = row.createCell(0);
        cell.setCellValue(value);
        cell.setCellStyle(style);
        sheet.addMergedRegion(new CellRangeAddress(rowIdx, rowIdx, 0, HEADERS.length - 1));
    }

    private static void text(Row row, int col, String value, CellStyle style) {
        Cell cell = row.createCell(col);
        // Null text becomes an empty string so every column still gets a styled cell.
        cell.setCellValue(value != null ? value : "");
        cell.setCellStyle(style);
    }

    private static void number(Row row, int col, Number value, CellStyle style) {
        Cell cell = row.createCell(col);
        if (value != null) cell.setCellValue(value.doubleValue());
        cell.setCellStyle(style);
    }

    private static String date(LocalDate d) {
        // LocalDate.toString gives ISO form such as 2024-03-15; null passes through to text, which
        // writes an empty cell.
        return d != null ? d.toString() : null;
    }

    /** 차량명 합성 — 제조사+모델. */
    private static String vehicleName(String make, String model) {
        String m = make != null ? make.trim() : "";
        String mo = model != null ? model.trim() : "";
        return (m + " " + mo).trim();
    }

    private static String safeFilePart(String name) {
        if (!StringUtils.hasText(name)) return "화주";
        // Characters illegal in Windows file names and control characters become underscores, e.g.
        // A/B becomes A_B.
        String cleaned = name.trim().replaceAll("[\\\\/:*?\"<>|\\p{Cntrl}]", "_");
        return cleaned.isBlank() ? "화주" : cleaned;
    }

    /** 스타일 묶음 — 워크북당 1세트. */
    private static final class Styles {
        /**
         * Styles are built once and shared by all cells instead of creating a style per cell,
         * which keeps the workbook's style table small.
         */
        final CellStyle title, info, warn, header, text, center, money, totalLabel, totalMoney;

        Styles(XSSFWorkbook wb) {
            Font titleFont = wb.createFont();
            titleFont.setBold(true);
            titleFont.setFontHeightInPoints((short) 14);
            title = wb.createCellStyle();
            title.setFont(titleFont);

            info = wb.createCellStyle();

            Font warnFont = wb.createFont();
            warnFont.setBold(true);
            warnFont.setColor(IndexedColors.RED.getIndex());
            warn = wb.createCellStyle();
            warn.setFont(warnFont);

            Font headerFont = wb.createFont();
            headerFont.setBold(true);
            headerFont.setColor(IndexedColors.WHITE.getIndex());
            header = bordered(wb, HorizontalAlignment.CENTER);
            ((XSSFCellStyle) header).setFillForegroundColor(new XSSFColor(HEADER_COLOR, null));
            header.setFillPattern(FillPatternType.SOLID_FOREGROUND);
            header.setFont(headerFont);

            text = bordered(wb, HorizontalAlignment.LEFT);
            center = bordered(wb, HorizontalAlignment.CENTER);
            money = bordered(wb, HorizontalAlignment.RIGHT);
            money.setDataFormat(wb.createDataFormat().getFormat("#,##0"));

            Font boldFont = wb.createFont();
            boldFont.setBold(true);
            totalLabel = bordered(wb, HorizontalAlignment.CENTER);
            totalLabel.setFont(boldFont);
            totalLabel.setFillForegroundColor(IndexedColors.GREY_25_PERCENT.getIndex());
            totalLabel.setFillPattern(FillPatternType.SOLID_FOREGROUND);
            totalMoney = wb.createCellStyle();
            // Copies borders, fill and bold font from the label style, then only alignment and
            // number format are overridden.
            totalMoney.cloneStyleFrom(totalLabel);
            totalMoney.setAlignment(HorizontalAlignment.RIGHT);
            totalMoney.setDataFormat(wb.createDataFormat().getFormat("#,##0"));
        }

        /**
         * Shared base for the table styles: thin borders on all four sides, the given horizontal
         * alignment, and vertical centering.
         */
        private static CellStyle bordered(XSSFWorkbook wb, HorizontalAlignment align) {
            CellStyle s = wb.createCellStyle();
            s.setBorderTop(BorderStyle.THIN);
            s.setBorderBottom(BorderStyle.THIN);
            s.setBorderLeft(BorderStyle.THIN);
            s.setBorderRight(BorderStyle.THIN);
            s.setAlignment(align);
            s.setVerticalAlignment(VerticalAlignment.CENTER);
            return s;
        }
    }
}
