/*
 * Renders expense item rows as a single-sheet XLSX workbook and returns its bytes. buildExcel
 * writes a styled header row, then one row per item in input order across nine fixed columns, and
 * money cells get a grouped whole-number style. note() and foreignText() derive text columns from
 * the row's flags. Once every row exists, sizeColumns measures each column's text with
 * displayUnits, so full-width characters widen a column more than narrow ones.
 */
package dalmelia.cexport.api.expense;

import dalmelia.cexport.api.expense.dto.response.ExpenseItemRow;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.util.List;

import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.CellStyle;
import org.apache.poi.ss.usermodel.FillPatternType;
import org.apache.poi.ss.usermodel.Font;
import org.apache.poi.ss.usermodel.HorizontalAlignment;
import org.apache.poi.ss.usermodel.IndexedColors;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.xssf.usermodel.XSSFColor;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.springframework.stereotype.Service;

@Service
public class ExpenseItemExcelService {

    /**
     * RGB bytes for the header fill, handed to XSSFColor in headerStyle.
     */
    private static final byte[] HEADER_COLOR = {0x4B, 0x6B, (byte) 0xFB};
    /**
     * The order of these titles fixes the cell indexes 0 to 8 used in buildExcel. Their count
     * bounds the column loop in sizeColumns.
     */
    private static final String[] HEADERS = {
        "날짜", "구분", "차량", "은행", "내용", "외화", "가격(원)", "부가세", "비고"
    };

    public byte[] buildExcel(List<ExpenseItemRow> rows) throws IOException {
        // try-with-resources closes the workbook only after write() has copied its bytes out. Both
        // styles are created once and shared by every cell they format.
        try (XSSFWorkbook wb = new XSSFWorkbook()) {
            Sheet sheet = wb.createSheet("지출-아이템");
            CellStyle headerStyle = headerStyle(wb);
            CellStyle numberStyle = numberStyle(wb);

            // 머리행
            Row header = sheet.createRow(0);
            for (int i = 0; i < HEADERS.length; i++) {
                Cell c = header.createCell(i);
                c.setCellValue(HEADERS[i]);
                c.setCellStyle(headerStyle);
            }

            // Row 0 holds the header, so data starts at row 1 and keeps the order of the input
            // list.
            int rowIndex = 1;
            for (ExpenseItemRow row : rows) {
                Row excelRow = sheet.createRow(rowIndex++);

                excelRow.createCell(0).setCellValue(nz(row.date()));
                excelRow.createCell(1).setCellValue(row.income() ? "수입" : "지출");

                // 차량 = 차량번호 + 차종 (한 셀)
                String vehicle = (nz(row.vehiclePlate()) + " " + nz(row.vehicleName())).trim();
                // trim() drops the joining space when either part is missing: a plate alone gives
                // just the plate, and both null give an empty cell.
                excelRow.createCell(2).setCellValue(vehicle);

                excelRow.createCell(3).setCellValue(nz(row.bank()));
                excelRow.createCell(4).setCellValue(nz(row.content()));
                excelRow.createCell(5).setCellValue(row.foreign() ? foreignText(row) : "");

                // 외화인데 환율 없음 → 가격 칸 비우고 비고로 안내
                if (!(row.foreign() && row.rate() == null)) {
                    // For a foreign row with no rate, the price cell is never created, so it stays
                    // empty instead of showing the unconverted amount. The note column explains
                    // this unless the row is unsettled.
                    setNumber(excelRow, 6, row.price(), numberStyle);
                }

                setNumber(excelRow, 7, row.vat(), numberStyle);
                excelRow.createCell(8).setCellValue(note(row));
            }

            // Must run after all rows are written, because each width comes from the longest text
            // already in its column.
            sizeColumns(sheet);

            ByteArrayOutputStream out = new ByteArrayOutputStream();
            wb.write(out);
            return out.toByteArray();
        }
    }

    // ── 컬럼 너비: 한글(전체폭) + 숫자·영문(부분폭) 가중 ───────────
    private void sizeColumns(Sheet sheet) {
        // With no data rows this is 0, so the inner loop is skipped and only the header sets the
        // width.
        int last = sheet.getLastRowNum();
        for (int i = 0; i < HEADERS.length; i++) {
            double maxUnits = displayUnits(HEADERS[i]);
            for (int rowIndex = 1; rowIndex <= last; rowIndex++) {
                Row row = sheet.getRow(rowIndex);
                if (row == null) continue;
                Cell cell = row.getCell(i);
                if (cell == null) continue;
                maxUnits = Math.max(maxUnits, displayUnits(cellText(cell)));
            }
            // Widths are in 1/256 of a character. Example: header "가격(원)" has three wide chars (3
            // × 1.9) and two narrow ones (2 × 1.1), giving 7.9 units. Then (7.9 + 3) × 256 =
            // 2790.4, which rounds to 2790 and is above the 2560 floor.
            int width = (int) Math.round((maxUnits + 3) * 256);  // 양쪽 여백(약 1.5자씩 총 3)
            width = Math.max(2560, Math.min(width, 15360));      // 최소 10자, 최대 60자
            try {
                sheet.setColumnWidth(i, width);
            } catch (Exception ignored) {
                // 실패 시 기본 너비 유지
            }
        }
    }

    // 전각(한글/CJK 등)은 전체폭, 그 외(숫자·영문·기호)는 부분폭으로 환산한 표시용 글자 수
    private double displayUnits(String s) {
        if (s == null || s.isEmpty()) return 0;
        double u = 0;
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            boolean wide = (c >= 0x1100 && c <= 0x11FF)
                    || (c >= 0x3000 && c <= 0x9FFF)
                    || (c >= 0xAC00 && c <= 0xD7A3)
                    || (c >= 0xFF00 && c <= 0xFFEF);
            u += wide ? 1.9 : 1.1;
        }
        return u;
    }

    /**
     * Numbers are measured as displayed, with grouping and no decimals: 1234567 becomes
     * "1,234,567", nine narrow chars or 9.9 units. Other cell types count as empty.
     */
    private String cellText(Cell cell) {
        if (cell == null) return "";
        return switch (cell.getCellType()) {
            case STRING -> cell.getStringCellValue();
            case NUMERIC -> String.format("%,.0f", cell.getNumericCellValue());
            default -> "";
        };
    }

    private static void setNumber(Row row, int col, BigDecimal value, CellStyle style) {
        Cell c = row.createCell(col);
        c.setCellValue(value != null ? value.doubleValue() : 0d);
        c.setCellStyle(style);
    }

    private static String nz(String s) { return s == null ? "" : s; }

    // 외화 표기  예) $9.89 / XOF 2,400
    private static String foreignText(ExpenseItemRow row) {
        // A null amount shows as 0. The pattern keeps at most two decimals and drops trailing
        // zeros, so 2400 gives "2,400" and 9.890 gives "9.89". Only USD, in any case, gets a "$"
        // prefix.
        BigDecimal amount = row.foreignAmount() != null ? row.foreignAmount() : BigDecimal.ZERO;
        String num = new DecimalFormat("#,##0.##").format(amount);
        return "USD".equalsIgnoreCase(row.currency()) ? "$" + num : row.currency() + " " + num;
    }

    private static String note(ExpenseItemRow row) {
        // Unsettled status takes precedence, so an unsettled foreign row with no rate shows only
        // the unpaid text.
        if (!row.settled()) {
            return (row.income() ? "미수" : "미지급") + " · 잔액 미반영";
        }
        if (row.foreign() && row.rate() == null) {
            return "환율 없음";
        }
        return "";
    }

    private CellStyle headerStyle(XSSFWorkbook wb) {
        CellStyle s = wb.createCellStyle();
        s.setFillForegroundColor(new XSSFColor(HEADER_COLOR, null));
        s.setFillPattern(FillPatternType.SOLID_FOREGROUND);
        s.setAlignment(HorizontalAlignment.CENTER);
        Font f = wb.createFont();
        f.setBold(true);
        f.setColor(IndexedColors.WHITE.getIndex());
        s.setFont(f);
        return s;
    }

    private CellStyle numberStyle(XSSFWorkbook wb) {
        CellStyle s = wb.createCellStyle();
        // The format only changes how the value is displayed; the stored double keeps any
        // fraction.
        s.setDataFormat(wb.createDataFormat().getFormat("#,##0"));
        s.setAlignment(HorizontalAlignment.RIGHT);
        return s;
    }
}
