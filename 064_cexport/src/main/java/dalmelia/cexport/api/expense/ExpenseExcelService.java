/*
 * Merges expense rows and currency-exchange records into one common Line shape, sorts them newest
 * first, and writes them to a single-sheet XLSX returned as a byte array. buildExcel drives the
 * whole path: it resolves staff names with one repository lookup, builds the Lines, creates the
 * two shared cell styles, writes the header row and then one row per Line, and finally sizes the
 * columns. autoSizeColumns measures the cells that are already written, so it must run after every
 * row exists and before toBytes serializes the workbook.
 */
package dalmelia.cexport.api.expense;

import dalmelia.cexport.api.expense.dto.response.CurrencyExchangeDto;
import dalmelia.cexport.api.expense.dto.response.ExpenseDto;
import dalmelia.cexport.domain.user.User;
import dalmelia.cexport.repository.UserRepository;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import lombok.RequiredArgsConstructor;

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
import org.apache.poi.xssf.usermodel.XSSFCellStyle;
import org.apache.poi.xssf.usermodel.XSSFColor;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.springframework.stereotype.Service;

/**
 * 지출관리 목록 + 환전 내역을 합쳐 Excel 파일을 생성한다.
 */
@Service
@RequiredArgsConstructor
public class ExpenseExcelService {

    /**
     * Used only to turn staff user ids from expense rows into display names.
     */
    private final UserRepository userRepository;

    /** 헤더 배경색 #4B6BFB. */
    private static final byte[] HEADER_COLOR = {(byte) 0x4B, (byte) 0x6B, (byte) 0xFB};

    /** 열 순서: 날짜/구분/은행/내용/가격/부가세여부/담당. */
    private static final String[] HEADERS = {"날짜", "구분", "은행", "내용", "가격", "부가세여부", "담당"};

    /**
     * rows is streamed directly, so it must be non-null, while exchanges may be null and then adds
     * nothing.
     */
    public byte[] buildExcel(List<ExpenseDto> rows, List<CurrencyExchangeDto> exchanges) throws IOException {
        // 1. staffUserId → 이름 매핑 (지출 행에서 참조)
        List<Long> staffUserIds = rows.stream()
                .map(ExpenseDto::getStaffUserId)
                .filter(id -> id != null)
                .distinct()
                .toList();
        // One findAllById call covers every distinct non-null id; an id with no matching user is
        // simply absent from the map, and staffName then falls back to an empty string.
        Map<Long, String> staffNameById = userRepository.findAllById(staffUserIds).stream()
                .collect(Collectors.toMap(User::getId, User::getName));

        List<Line> lines = new ArrayList<>();
        for (ExpenseDto e : rows) {
            // Each expense becomes exactly one Line: the income flag picks 수입 or 지출 and the VAT
            // flag picks 포함 or 미포함.
            lines.add(new Line(e.getExpenseDate(), e.isIncome() ? "수입" : "지출",
                    e.getBank(), e.getContent(), e.getPrice(),
                    e.isVatIncluded() ? "포함" : "미포함", staffName(e, staffNameById)));
        }
        if (exchanges != null) {
            for (CurrencyExchangeDto x : exchanges) {
                // Content is built from the source side, e.g. currency "ABC" and amount 100 give
                // "환전 ABC 100"; if both are null, the trailing space of "환전 " is trimmed away, and
                // toPlainString keeps amounts out of exponent notation.
                String content = ("환전 " + (x.fromCurrency() != null ? x.fromCurrency() : "")
                        + (x.fromAmount() != null ? " " + x.fromAmount().toPlainString() : "")).trim();
                // Exchange lines use the destination bank and amount as bank and price, have no
                // staff, and are always marked 미포함.
                lines.add(new Line(x.exchangeDate(), "환전", x.toBank(), content, x.toAmount(), "미포함", ""));
            }
        }
        // 3. 최신 날짜 우선 정렬
        lines.sort((a, b) -> {
            // Lines with a null date sort after every dated line; dated lines compare b against a,
            // giving descending order.
            if (a.date() == null) return b.date() == null ? 0 : 1;
            if (b.date() == null) return -1;
            return b.date().compareTo(a.date());
        });

        // The return sits inside try-with-resources, so the workbook is written to bytes before it
        // is closed.
        try (XSSFWorkbook wb = new XSSFWorkbook()) {
            // 2. 시트명: "경비"
            Sheet sheet = wb.createSheet("경비");
            // Both styles are created once per workbook and shared by every cell that uses them,
            // instead of one style per cell.
            CellStyle headerStyle = createHeaderStyle(wb);
            CellStyle numberStyle = createNumberStyle(wb);

            writeHeaderRow(sheet, headerStyle);

            for (int i = 0; i < lines.size(); i++) {
                Line ln = lines.get(i);
                // Row 0 holds the header, so Line i goes to sheet row i+1.
                Row row = sheet.createRow(i + 1);
                int col = 0;
                // The date is written as text in LocalDate's ISO form, not as a date-typed cell.
                setCell(row, col++, ln.date() != null ? ln.date().toString() : "");
                setCell(row, col++, ln.gubun());
                setCell(row, col++, ln.bank());
                setCell(row, col++, ln.content());
                setCellNumber(row, col++, ln.price(), numberStyle);
                setCell(row, col++, ln.vat());
                // The seven writes must stay in the same order as HEADERS, since autoSizeColumns
                // pairs column i with HEADERS[i].
                setCell(row, col, ln.staff());
            }

            // 5. AutoSize 후처리 — 전각 문자를 약 1.9폭으로 계산
            autoSizeColumns(sheet);
            return toBytes(wb);
        }
    }

    /** staffUserId가 있으면 사용자 이름, 없으면 직접 입력한 이름(etcName). 둘 다 없으면 빈 문자열. */
    private String staffName(ExpenseDto e, Map<Long, String> staffNameById) {
        // A set staffUserId takes precedence even when etcName is also filled.
        if (e.getStaffUserId() != null) {
            return staffNameById.getOrDefault(e.getStaffUserId(), "");
        }
        return e.getEtcName() != null ? e.getEtcName() : "";
    }

    /** 2. 헤더 스타일: 배경 #4B6BFB, 볼드체, 흰 글씨, 가운데 정렬(가로/세로). */
    private CellStyle createHeaderStyle(XSSFWorkbook wb) {
        CellStyle style = wb.createCellStyle();
        // The cast to XSSFCellStyle is needed because setting an RGB fill color is XSSF-specific;
        // it holds because the style comes from an XSSFWorkbook.
        XSSFColor color = new XSSFColor(HEADER_COLOR, null);
        ((XSSFCellStyle) style).setFillForegroundColor(color);
        // The foreground fill color is only shown when the fill pattern is SOLID_FOREGROUND.
        style.setFillPattern(FillPatternType.SOLID_FOREGROUND);
        style.setAlignment(HorizontalAlignment.CENTER);
        style.setVerticalAlignment(VerticalAlignment.CENTER);
        Font font = wb.createFont();
        font.setBold(true);
        font.setColor(IndexedColors.WHITE.getIndex());
        style.setFont(font);
        return style;
    }

    /** 3. 숫자 셀 서식: 천 단위 구분 기호, 오른쪽 정렬. */
    private CellStyle createNumberStyle(XSSFWorkbook wb) {
        CellStyle style = wb.createCellStyle();
        DataFormat df = wb.createDataFormat();
        // "#,##0" shows whole numbers only, so a value of 1234567.8 displays as 1,234,568 while
        // the cell keeps the full value.
        style.setDataFormat(df.getFormat("#,##0"));
        style.setAlignment(HorizontalAlignment.RIGHT);
        style.setVerticalAlignment(VerticalAlignment.CENTER);
        return style;
    }

    private void writeHeaderRow(Sheet sheet, CellStyle style) {
        Row row = sheet.createRow(0);
        row.setHeightInPoints(18);
        for (int i = 0; i < HEADERS.length; i++) {
            Cell cell = row.createCell(i);
            cell.setCellValue(HEADERS[i]);
            cell.setCellStyle(style);
        }
    }

    private void setCell(Row row, int col, String value) {
        row.createCell(col).setCellValue(value != null ? value : "");
    }

    private void setCellNumber(Row row, int col, BigDecimal value, CellStyle numberStyle) {
        Cell cell = row.createCell(col);
        // A null price becomes a blank text cell without the number style.
        if (value == null) {
            cell.setCellValue("");
        } else {
            cell.setCellValue(value.doubleValue());
            cell.setCellStyle(numberStyle);
        }
    }

    /** 5. AutoSize 최소/최대 제한 (2560~15360). 한글 전각 문자는 폭 1.9로 계산. */
    private void autoSizeColumns(Sheet sheet) {
        // With no data lines this is 0, the inner loop is skipped and each width comes from the
        // header alone.
        int last = sheet.getLastRowNum();
        for (int i = 0; i < HEADERS.length; i++) {
            // Starting from the header width means a column is never narrower than its header
            // text.
            double maxUnits = displayUnits(HEADERS[i]);
            for (int r = 1; r <= last; r++) {
                Row row = sheet.getRow(r);
                if (row == null) continue;
                Cell cell = row.getCell(i);
                if (cell == null) continue;
                maxUnits = Math.max(maxUnits, displayUnits(cellText(cell)));
            }
            // Widths are in 1/256 of a character, plus 3 units of padding: ten ASCII characters
            // give 11.0 units, (11.0 + 3) × 256 = 3584.
            int width = (int) Math.round((maxUnits + 3.0) * 256);
            // Clamping means a short header such as "날짜" (3.8 units → 1741) is widened to 2560.
            width = Math.max(2560, Math.min(width, 15360));
            try {
                sheet.setColumnWidth(i, width);
            } catch (Exception ignored) {}
        }
    }

    /** 한글 전각 문자는 약 1.9폭, 영문/숫자는 약 1.1폭으로 계산. */
    private double displayUnits(String s) {
        if (s == null || s.isEmpty()) return 0;
        double u = 0;
        for (int i = 0; i < s.length(); i++) {
            // Each char above 0x1100 counts 1.9 units and every other char 1.1.
            u += s.charAt(i) > 0x1100 ? 1.9 : 1.1;
        }
        return u;
    }

    private String cellText(Cell cell) {
        return switch (cell.getCellType()) {
            case STRING -> cell.getStringCellValue();
            case NUMERIC -> {
                // 3. 큰 숫자도 지수 표기(1E4 등) 없이 천 단위 구분 기호로 출력
                long v = (long) cell.getNumericCellValue();
                yield String.format("%,d", v);
            }
            default -> "";
        };
    }

    private byte[] toBytes(XSSFWorkbook wb) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        wb.write(out);
        return out.toByteArray();
    }
}
