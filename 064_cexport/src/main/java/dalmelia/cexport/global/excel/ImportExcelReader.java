package dalmelia.cexport.global.excel;

import dalmelia.cexport.global.error.BusinessException;
import dalmelia.cexport.global.error.ErrorCode;

import java.io.InputStream;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.CellType;
import org.apache.poi.ss.usermodel.DateUtil;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.ss.usermodel.WorkbookFactory;
import org.springframework.stereotype.Component;
import org.springframework.util.StringUtils;
import org.springframework.web.multipart.MultipartFile;

/**
 * 업로드된 .xlsx 를 행마다 {@code 헤더 → 값} 맵 목록으로 읽는 컴포넌트.
 *
 * <p>헤더는 원래 글자 그대로 키가 되고, 정규화된 이름(공백 제거·소문자)으로도 조회된다.
 * 파일을 읽지 못하거나 값이 잘못되면 {@link ErrorCode#INVALID_INPUT} 을 던진다.</p>
 */
@Component
public class ImportExcelReader {

    private static final DateTimeFormatter ISO = DateTimeFormatter.ISO_LOCAL_DATE;

    /** 행 번호를 값 맵에 실어 넣는 예약 키. {@link #rowNumber} 로 꺼낸다. */
    public static final String ROW_NO_KEY = "__excelRow__";

    /** 헤더 행을 찾을 때 각 시트의 첫 행부터 몇 행 아래까지 살펴볼지. */
    private static final int HEADER_SCAN_ROWS = 15;

    /** {@link #ROW_NO_KEY} 에 담긴 시트 행 번호(1부터)를 읽는다. 없거나 숫자가 아니면 {@code fallback}. */
    public int rowNumber(Map<String, String> row, int fallback) {
        String v = row.get(ROW_NO_KEY);
        try {
            return v == null ? fallback : Integer.parseInt(v);
        } catch (NumberFormatException e) {
            return fallback;
        }
    }

    /**
     * 헤더 별칭 없이 읽는다 — 첫 시트의 첫 행을 헤더로 보고, 그 아래 비어 있지 않은
     * 모든 행을 돌려준다.
     */
    public List<Map<String, String>> readRows(MultipartFile file) {
        // With no aliases the search is skipped, and the first row of the first sheet is the
        // header.
        return readRows(file, Set.of());
    }

    /**
     * 업로드 파일에서 행을 읽는다.
     *
     * <p>워크북의 모든 시트에서 위쪽 {@link #HEADER_SCAN_ROWS} 행까지 살펴, {@code headers} 와
     * 두 개 이상 맞고 아래에 데이터가 있는 행을 헤더 후보로 삼는다. 아래 데이터 행이 가장 많은
     * 후보, 같으면 더 많이 맞는 후보를 헤더로 고르고, 그 시트에서 데이터를 읽는다. 후보가 없으면
     * 첫 시트의 첫 행을 헤더로 쓴다.</p>
     *
     * @param file    업로드된 .xlsx 파일
     * @param headers 헤더 행을 알아보는 데 쓸 열 이름들(정규화 전)
     */
    public List<Map<String, String>> readRows(MultipartFile file, Set<String> headers) {
        return readRows(file, headers, List.of());
    }

    /**
     * {@link #readRows(MultipartFile, Set)} 와 같되, 헤더 행이 정해진 뒤 {@code required}
     * 열이 빠져 있으면 빠진 열 이름을 담아 {@link ErrorCode#INVALID_INPUT} 을 던진다.
     *
     * @param required 필수 열 이름 — 정규화 뒤 매칭된다
     */
    public List<Map<String, String>> readRows(MultipartFile file, Set<String> headers,
                                              List<String> required) {
        if (file == null || file.isEmpty()) {
            throw new BusinessException(ErrorCode.INVALID_INPUT, "엑셀 파일이 비어 있습니다.");
        }
        List<Map<String, String>> out = new ArrayList<>();
        try (InputStream in = file.getInputStream(); Workbook wb = WorkbookFactory.create(in)) {
            // 헤더 별칭도 셀 값과 같은 정규화를 거친다.
            Set<String> headerKeys = new HashSet<>();
            for (String alias : headers) {
                headerKeys.add(normalizeKey(alias));
            }

            Sheet dataSheet = null;
            Row headerRow = null;
            int bestRows = 0;
            int bestHits = 0;
            // 별칭이 없으면 찾지 않고 아래의 첫 시트·첫 행으로 넘어간다.
            for (int s = 0; s < wb.getNumberOfSheets() && !headerKeys.isEmpty(); s++) {
                Sheet sheet = wb.getSheetAt(s);
                // The scan covers up to sixteen rows, from the first row through first+15
                // inclusive, and stops early at the sheet's last row.
                int limit = Math.min(sheet.getLastRowNum(), sheet.getFirstRowNum() + HEADER_SCAN_ROWS);
                for (int r = sheet.getFirstRowNum(); r <= limit; r++) {
                    Row row = sheet.getRow(r);
                    if (row == null) {
                        continue;
                    }
                    int hits = 0;
                    // getLastCellNum is one past the last cell index and is negative on a row with
                    // no cells, so this loop then does not run.
                    for (int c = 0; c < row.getLastCellNum(); c++) {
                        String text = cellText(row.getCell(c)).trim();
                        if (headerKeys.contains(normalizeKey(text))) {
                            hits++;
                        }
                    }
                    // At least two header names must match, so that a single data cell that
                    // happens to equal a header name is not taken for the header.
                    if (hits < 2) {
                        continue;
                    }
                    // 아래에 데이터가 없는 후보는 건너뛴다.
                    int dataRows = countDataBelow(sheet, r);
                    if (dataRows == 0) {
                        continue;
                    }
                    // The candidate with more data rows below it wins, and a tie goes to more
                    // matching names. On a full tie the earlier sheet and row stay, because both
                    // tests are strict.
                    if (dataRows > bestRows || (dataRows == bestRows && hits > bestHits)) {
                        bestRows = dataRows;
                        bestHits = hits;
                        dataSheet = sheet;
                        headerRow = row;
                    }
                }
            }
            if (headerRow == null) {
                // 맞는 헤더 행이 없으면 첫 시트의 첫 행을 헤더로 쓴다.
                dataSheet = wb.getSheetAt(0);
                // If the first sheet has no rows, this yields null and the check below throws.
                headerRow = dataSheet.getRow(dataSheet.getFirstRowNum());
            }
            if (headerRow == null) {
                throw new BusinessException(ErrorCode.INVALID_INPUT, "헤더 행이 없습니다.");
            }
            List<String> headerNames = new ArrayList<>();
            for (int c = 0; c < headerRow.getLastCellNum(); c++) {
                headerNames.add(cellText(headerRow.getCell(c)).trim());
            }
            // 원래 헤더 이름들 — 정규화된 키가 실제 헤더와 같으면 그 열의 값을 덮지 않도록.
            Set<String> headerKeysFound = new HashSet<>(headerNames);

            if (!required.isEmpty()) {
                Set<String> present = new HashSet<>();
                for (String name : headerNames) {
                    present.add(normalizeKey(name));
                }
                List<String> missing = new ArrayList<>();
                for (String key : required) {
                    if (!present.contains(normalizeKey(key))) {
                        missing.add(key);
                    }
                }
                if (!missing.isEmpty()) {
                    throw new BusinessException(ErrorCode.INVALID_INPUT,
                            "엑셀에 필요한 컬럼이 없습니다: " + String.join(", ", missing)
                                    + ". 템플릿을 내려받아 컬럼 이름을 맞춰주세요.");
                }
            }

            // Data starts right below the chosen header, and rows above it are ignored. Missing
            // rows are skipped, but the reported numbers stay true sheet positions.
            for (int r = headerRow.getRowNum() + 1; r <= dataSheet.getLastRowNum(); r++) {
                Row row = dataSheet.getRow(r);
                if (row == null) {
                    continue;
                }
                Map<String, String> map = new LinkedHashMap<>();
                boolean empty = true;
                for (int c = 0; c < headerNames.size(); c++) {
                    String key = headerNames.get(c);
                    // Columns with a blank header are dropped, and their cells do not make a row
                    // count as non-empty.
                    if (key.isEmpty()) {
                        continue;
                    }
                    String val = cellText(row.getCell(c)).trim();
                    if (!val.isEmpty()) {
                        empty = false;
                    }
                    // 원래 헤더 이름으로 넣고, 정규화된 이름이 다르면 그 이름으로도 넣는다.
                    // 같은 키가 여러 열에 있으면 빈 값은 이미 있는 값을 덮지 않는다.
                    if (!val.isEmpty() || !map.containsKey(key)) {
                        map.put(key, val);
                    }
                    String lower = normalizeKey(key);
                    if (!lower.equals(key)) {
                        String canon = headerKeysFound.contains(lower) ? key : lower;
                        // Skip when canon is the raw key, which was already stored above, or when
                        // an empty value would replace a value already stored under the normalized
                        // key.
                        if (!canon.equals(lower)
                                || (val.isEmpty() && map.containsKey(canon))) {
                            continue;
                        }
                        map.put(canon, val);
                    }
                }
                if (empty) {
                    continue; // 빈 행 무시
                }
                // Written after the columns, so a column headed with this reserved key is
                // overwritten. r is zero-based, so the sheet's first row is reported as 1.
                map.put(ROW_NO_KEY, String.valueOf(r + 1)); // 1-base 행 번호
                out.add(map);
            }
        } catch (BusinessException e) {
            // Rethrown as is, so the missing-column message is not wrapped by the generic handler
            // below.
            throw e;
        } catch (Exception e) {
            // Anything else, such as a file that is not a readable workbook, becomes INVALID_INPUT
            // with the cause's message.
            throw new BusinessException(ErrorCode.INVALID_INPUT,
                    "엑셀을 읽지 못했습니다. .xlsx 파일인지 확인해주세요. (" + messageOf(e) + ")");
        }
        return out;
    }

    /** 셀 값을 글자로 바꾼다. 읽을 수 없는 셀은 빈 문자열. */
    private String cellText(Cell cell) {
        if (cell == null) return "";
        try {
            String stringCellValue;
            switch (cell.getCellType()) {
                case STRING:
                    stringCellValue = cell.getStringCellValue();
                    break;
                case BOOLEAN:
                    stringCellValue = String.valueOf(cell.getBooleanCellValue());
                    break;
                case FORMULA:
                    stringCellValue = formulaText(cell);
                    break;
                case NUMERIC:
                    stringCellValue = numericText(cell);
                    break;
                default:
                    stringCellValue = "";
                    break;
            }
            return stringCellValue;
        } catch (Exception e) {
            return "";
        }
    }

    /** 수식 결과가 문자열이 아니면 숫자로 읽는다. */
    private String formulaText(Cell cell) {
        if (cell.getCachedFormulaResultType() == CellType.BOOLEAN) {
            return String.valueOf(cell.getBooleanCellValue());
        }
        try {
            // A formula with a numeric result throws IllegalStateException here, which leads to
            // the numeric fallback.
            return cell.getStringCellValue();
        } catch (IllegalStateException e) {
            return numericText(cell);
        }
    }

    /** 날짜 서식이면 yyyy-MM-dd, 정수면 소수점 없이, 그 밖엔 그대로. */
    private String numericText(Cell cell) {
        if (DateUtil.isCellDateFormatted(cell)) {
            // The time of day is dropped. A date-formatted cell always yields only yyyy-MM-dd.
            return cell.getLocalDateTimeCellValue().toLocalDate().format(ISO);
        }
        double d = cell.getNumericCellValue();
        // A whole number prints without ".0", for example 3.0 gives "3".
        return d == Math.rint(d) ? String.valueOf((long) d)
                : BigDecimal.valueOf(d).stripTrailingZeros().toPlainString();
    }

    /** 키로 값을 꺼낸다. 원래 키로 없으면 정규화된 이름으로도 찾는다. */
    public String text(Map<String, String> row, String key) {
        String v = row.get(key);
        if (v == null) {
            v = row.get(normalizeKey(key));
        }
        return v == null ? null : v.trim();
    }

    /** 시트의 {@code headerRowNum} 아래 행 중 셀이 하나라도 채워진 행의 개수. */
    private int countDataBelow(Sheet sheet, int headerRowNum) {
        int n = 0;
        for (int r = headerRowNum + 1; r <= sheet.getLastRowNum(); r++) {
            Row row = sheet.getRow(r);
            if (row == null) {
                continue;
            }
            for (int c = 0; c < row.getLastCellNum(); c++) {
                if (!cellText(row.getCell(c)).trim().isEmpty()) {
                    n++;
                    break;
                }
            }
        }
        return n;
    }

    /** 키 정규화 — 공백(전각·NBSP 포함) 제거, 전각 괄호를 반각으로, 소문자. */
    private static String normalizeKey(String key) {
        if (key == null) {
            return "";
        }
        // For example, "Unit Price（USD）" becomes "unitprice(usd)".
        return key.replaceAll("[\\s\u3000\u00a0]", "") // 전각/공백 제거
                .replace('（', '(').replace('）', ')')
                .toLowerCase(Locale.ROOT);
    }

    /**
     * Blank or whitespace-only counts as missing. Returns the trimmed value.
     */
    public String require(Map<String, String> row, String key) {
        String v = text(row, key);
        if (!StringUtils.hasText(v)) {
            throw new BusinessException(ErrorCode.INVALID_INPUT, key + " 는 필수입니다.");
        }
        return v;
    }

    /** 정수로 읽는다. "7.000" 처럼 점으로 천 단위를 나눈 값도 받고, 소수는 반올림한다. */
    public Integer intOf(Map<String, String> row, String key) {
        BigDecimal d = number(text(row, key), key, false, true);
        if (d == null) return null;
        // HALF_UP rounds 2.5 to 3 and -2.5 to -3.
        BigDecimal r = d.setScale(0, RoundingMode.HALF_UP);
        // Checked before intValue, which would otherwise silently wrap out-of-range values.
        if (r.compareTo(BigDecimal.valueOf(Integer.MAX_VALUE)) > 0
                || r.compareTo(BigDecimal.valueOf(Integer.MIN_VALUE)) < 0) {
            throw new BusinessException(ErrorCode.INVALID_INPUT,
                    key + " 값이 너무 큽니다: " + text(row, key));
        }
        return r.intValue();
    }

    /** 금액용 — 반올림 없이 그대로 받고, 괄호로 감싼 값은 음수로 본다. */
    public BigDecimal decimalOf(Map<String, String> row, String key) {
        return number(text(row, key), key, true, false);
    }

    /**
     * 숫자를 읽는다. 만·천·억 같은 단위 글자가 있으면 거부하고, 숫자·점·마이너스 외의 글자
     * (쉼표 등)는 버린다. 남는 것이 없으면 {@code null}.
     *
     * @param parenIsNegative {@code (1,234)} 를 -1234 로 본다.
     * @param dotIsThousands  {@code "7.000"} 처럼 점이 세 자리마다 있으면 천 단위 구분으로 본다.
     */
    private BigDecimal number(String raw, String key, boolean parenIsNegative, boolean dotIsThousands) {
        if (!StringUtils.hasText(raw)) return null;
        String v = raw.trim();
        boolean neg = false;
        // Both ends must be parentheses. "(1,234)" gives -1234.
        if (parenIsNegative && v.startsWith("(") && v.endsWith(")")) {
            neg = true;
            v = v.substring(1, v.length() - 1);
        }
        // Checked before stripping, because "3만" would otherwise become 3.
        if (v.matches(".*[만천억].*")) {
            throw new BusinessException(ErrorCode.INVALID_INPUT,
                    key + " 는 '만원' 같은 단위 없이 숫자로 적어주세요: " + raw);
        }
        // Drops commas, currency signs and spaces, so "₩1,234" gives 1234. A stray inner minus
        // such as "1-2" survives and fails in the BigDecimal constructor below.
        String cleaned = v.replaceAll("[^0-9.\\-]", "");
        if (cleaned.isEmpty()) return null;
        // "7.000" gives 7000 and "63.174" gives 63174. "0.500" and "1.5" do not match and stay
        // decimals. In intOf, "1.234" therefore reads as 1234, not 1.
        if (dotIsThousands && cleaned.matches("-?[1-9]\\d{0,2}(\\.\\d{3})+")) {
            cleaned = cleaned.replace(".", ""); // "1.234" · "12.000" · "63.174" → 천단위 구분
        }
        try {
            BigDecimal d = new BigDecimal(cleaned);
            return neg ? d.negate() : d;
        } catch (NumberFormatException e) {
            throw new BusinessException(ErrorCode.INVALID_INPUT,
                    key + " 값이 숫자가 아닙니다: " + raw);
        }
    }

    /** 날짜를 yyyy-MM-dd 로 정규화한다(yyyyMMdd, 점·슬래시·대시로 나눈 연-월-일 허용). */
    public String dateOf(Map<String, String> row, String key) {
        String v = text(row, key);
        if (!StringUtils.hasText(v)) return null;
        // "2026.1.5" and "2026/1/5" both become "2026-1-5" and then 2026-01-05.
        String s = v.replace('.', '-').replace('/', '-').trim();
        try {
            // "20260105" gives 2026-01-05. An impossible date such as "20261301" falls through to
            // the format error.
            if (s.matches("\\d{8}")) {
                return LocalDate.parse(s.substring(0, 4) + "-" + s.substring(4, 6) + "-" + s.substring(6)).format(ISO);
            }
            // 연-월-일 순서만 받고, 연도는 4자리여야 한다.
            String[] p = s.split("-");
            if (p.length == 3) {
                // Only year-first input is accepted, so "05/01/2026" is rejected here.
                if (p[0].length() != 4) {
                    throw new BusinessException(ErrorCode.INVALID_INPUT,
                            key + " 연도를 4자리로 적어주세요: " + v + " (예: 2026-01-05)");
                }
                return LocalDate.of(Integer.parseInt(p[0]), Integer.parseInt(p[1]), Integer.parseInt(p[2])).format(ISO);
            }
        } catch (BusinessException e) {
            // Rethrown so that the year message is not replaced by the generic format error below.
            throw e;
        } catch (Exception e) {
            // 아래에서 형식 오류로 던진다
        }
        // Reached when the value is neither eight digits nor three parts, or when parsing failed.
        throw new BusinessException(ErrorCode.INVALID_INPUT,
                key + " 날짜 형식을 알 수 없습니다: " + v + " (예: 2026-08-20)");
    }

    /** 예외에서 읽을 메시지를 뽑는다. */
    public String messageOf(Exception e) {
        String m = e.getMessage();
        return StringUtils.hasText(m) ? m : e.getClass().getSimpleName();
    }
}
