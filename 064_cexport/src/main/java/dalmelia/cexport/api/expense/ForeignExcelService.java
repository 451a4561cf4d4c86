/*
 * Turns foreign deposits, withdrawals and exchanges into one flat row type and keeps those whose
 * date falls in the from–to range. It splits them by currency into a KRW list and a list for every
 * other currency, sorts each newest first, and writes each list to its own sheet of an in-memory
 * .xlsx workbook that is returned as bytes. buildExcel drives the flow. writeSheet writes the
 * header, one row per line and a totals row, then sizes the columns from the written cells, so
 * sizing must come after all rows exist.
 */
package dalmelia.cexport.api.expense;

import dalmelia.cexport.api.expense.dto.response.CurrencyExchangeDto;
import dalmelia.cexport.api.expense.dto.response.ForeignDepositDto;
import dalmelia.cexport.api.expense.dto.response.ForeignWithdrawalDto;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.math.BigDecimal;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;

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
 * 외화 입출금 / 환전 -> 엑셀 출력. 조회기간(from~to) 안의 내역을 통화로 나눠 <b>원화 시트</b>/<b>외화 시트</b> 두 장으로 만든다.
 * 환전은 외화출금쪽과 원화입금쪽 두 줄로 나뉜다. <br/>
 * 통화가 KRW면 원화 시트, 그 외(빈 값 포함)는 외화 시트로 본다.
 */
@Service
@RequiredArgsConstructor
public class ForeignExcelService {

  // 헤더 배경색
  private static final byte[] HEADER_COLOR = {(byte) 0x4B, (byte) 0x6B, (byte) 0xFB};

  /**
   * The column order here must match the order in which writeSheet fills each row, and the indices
   * 1, 4 and 5 used by the totals row; autoSizeColumns also loops over exactly this many columns.
   */
  private static final String[] HEADERS =
      {"날짜", "구분", "통장", "통화", "입금", "출금", "상대", "환율", "메모"};

  /**
   * Null lists are skipped, so any of the three may be absent; from and to are compared as
   * yyyy-MM-dd strings, and a null or blank value leaves that end of the range open.
   */
  public byte[] buildExcel(List<ForeignDepositDto> deposits, List<ForeignWithdrawalDto> withdrawals, List<CurrencyExchangeDto> exchanges, String from, String to) throws IOException {

    // 전체를 Line으로 변환
    List<Line> all = new ArrayList<>();

    if (deposits != null) {
      for (ForeignDepositDto d : deposits) {
        all.add(new Line(
            d.depositDate(),
            "외화입금",
            d.bank(),
            d.currency(),
            d.amount(),
            null,
            d.buyerName(),
            null,
            d.memo()));
      }
    }
    if (withdrawals != null) {
      for (ForeignWithdrawalDto w : withdrawals) {
        all.add(new Line(
            w.withdrawDate(),
            "외화출금",
            w.bank(),
            w.currency(),
            null,
            w.amount(),
            w.payee(),
            null,
            w.memo()));
      }
    }
    // Each exchange yields two lines with the same date, rate and memo: the source account as an
    // outflow in its currency and the target account as an inflow in its currency, so each half
    // lands on the sheet its own currency selects, e.g. USD out on the foreign sheet and KRW in on
    // the KRW sheet.
    if (exchanges != null) {
      for (CurrencyExchangeDto x : exchanges) {
        all.add(new Line(
            x.exchangeDate(),
            "환전(외화출금)",
            x.fromBank(),
            x.fromCurrency(),
            null,
            x.fromAmount(),
            "",
            x.rate(),
            x.memo()));
        all.add(new Line(
            x.exchangeDate(),
            "환전(원화입금)",
            x.toBank(),
            x.toCurrency(),
            x.toAmount(),
            null,
            "",
            x.rate(),
            x.memo()));
      }
    }

    List<Line> krw = new ArrayList<>(); // 원화 시트
    List<Line> foreign = new ArrayList<>(); // 외화 시트

    // Both exchange halves share one date, so the range filter keeps or drops them together; the
    // currency check then routes each half separately.
    for (Line ln : all) {

      // 날짜범위 필터
      if (!inRange(ln.date(), from, to)) continue;

      (isKrw(ln.currency()) ? krw : foreign).add(ln);
    }

    // 거래일 최신순으로 정렬
    krw.sort(ForeignExcelService::byDateDesc);
    // List.sort is stable, so lines with equal dates keep their insertion order: deposits, then
    // withdrawals, then each exchange's out line before its in line.
    foreign.sort(ForeignExcelService::byDateDesc);

    // try-with-resources closes the workbook only after toBytes has already serialised it.
    try (XSSFWorkbook wb = new XSSFWorkbook()) {

      CellStyle headerStyle = createHeaderStyle(wb);
      CellStyle numberStyle = createNumberStyle(wb, "#,##0"); // 원화 숫자 형식
      // '#,##0.##' shows up to two decimals, e.g. 1234.5 as 1,234.5, while the KRW pattern
      // displays whole numbers only.
      CellStyle fxStyle = createNumberStyle(wb, "#,##0.##"); // 외화 숫자 형식

      writeSheet(wb, "원화", krw, headerStyle, numberStyle); // 원화 시트
      // Both sheets are always created; when a list is empty, its sheet holds only the header and
      // a totals row of zeros.
      writeSheet(wb, "달러", foreign, headerStyle, fxStyle); // 외화 시트

      return toBytes(wb);
    }
  }

  /**
   * Row 0 is the header, data rows start at 1, and the totals row goes directly after the last
   * data row at lines.size() + 1.
   */
  private void writeSheet(XSSFWorkbook wb, String name, List<Line> lines, CellStyle headerStyle, CellStyle numberStyle) {

    Sheet sheet = wb.createSheet(name);

    writeHeaderRow(sheet, headerStyle);

    // Rates always use the two-decimal format, whatever amount style the caller passed for this
    // sheet.
    CellStyle rateStyle = createNumberStyle(wb, "#,##0.##"); // 환율 숫자 형식

    BigDecimal inSum = BigDecimal.ZERO;
    BigDecimal outSum = BigDecimal.ZERO;

    for (int i = 0; i < lines.size(); i++) {

      Line ln = lines.get(i);

      Row row = sheet.createRow(i + 1);
      int col = 0;

      // LocalDate.toString gives ISO yyyy-MM-dd, so dates are written as text cells, not as Excel
      // date values.
      setCell(row, col++, ln.date() != null ? ln.date().toString() : "");
      setCell(row, col++, ln.gubun());
      setCell(row, col++, ln.bank());
      setCell(row, col++, ln.currency());

      setCellNumber(row, col++, ln.in(), numberStyle);
      setCellNumber(row, col++, ln.out(), numberStyle);

      setCell(row, col++, ln.counterparty());
      setCellNumber(row, col++, ln.rate(), rateStyle);
      setCell(row, col, ln.memo());

      // Null amounts are skipped, so a line that fills only one side adds only to that side's sum.
      if (ln.in() != null) inSum = inSum.add(ln.in());
      if (ln.out() != null) outSum = outSum.add(ln.out());
    }

    // 합계 행: 입금/출금만 합산 (통화 구분 없이 단순 합계)
    Row totalRow = sheet.createRow(lines.size() + 1);

    setCell(totalRow, 1, "합계"); // 구분 열에 "합계"
    setCellNumber(totalRow, 4, inSum, numberStyle); // E열 입금 합계
    setCellNumber(totalRow, 5, outSum, numberStyle); // F열 출금 합계

    autoSizeColumns(sheet);
  }

  /** 원화 여부 */
  private boolean isKrw(String currency) {
    // Trimmed and case-insensitive, so " krw " counts as KRW; null or any other code goes to the
    // foreign sheet.
    return currency != null && "KRW".equalsIgnoreCase(currency.trim());
  }

  /**
   * 날짜가 [from, to] 구간에 속하는지. yyyy-MM-dd 문자열 비교(날짜값이 없으면 기간 지정 시 제외, 미지정이면 포함).
   */
  private boolean inRange(LocalDate date, String from, String to) {
    // Both bounds are inclusive; the string comparison follows date order only while from and to
    // are also zero-padded yyyy-MM-dd.
    if (date == null) return (from == null || from.isBlank()) && (to == null || to.isBlank());

    String s = date.toString();

    if (from != null && !from.isBlank() && s.compareTo(from) < 0) return false;
    return to == null || to.isBlank() || s.compareTo(to) <= 0;
  }

  /** 날짜 내림차순(최신이 위). null 날짜는 맨 아래. */
  private static int byDateDesc(Line a, Line b) {
    // Returning 1 when only a is null sorts undated lines after dated ones; two nulls compare as
    // equal.
    if (a.date() == null) return b.date() == null ? 0 : 1;
    if (b.date() == null) return -1;
    // The operands are swapped to give descending order.
    return b.date().compareTo(a.date());
  }

  private CellStyle createHeaderStyle(XSSFWorkbook wb) {

    CellStyle style = wb.createCellStyle();

    ((XSSFCellStyle) style).setFillForegroundColor(new XSSFColor(HEADER_COLOR, null));
    // The foreground colour set above only shows once a solid fill pattern is set.
    style.setFillPattern(FillPatternType.SOLID_FOREGROUND);
    style.setAlignment(HorizontalAlignment.CENTER);
    style.setVerticalAlignment(VerticalAlignment.CENTER);

    Font font = wb.createFont();
    font.setBold(true);
    font.setColor(IndexedColors.WHITE.getIndex());
    style.setFont(font);

    return style;
  }

  /**
   * Each call adds a new style to the workbook; getFormat reuses the existing format index when
   * the pattern string is identical.
   */
  private CellStyle createNumberStyle(XSSFWorkbook wb, String format) {

    CellStyle style = wb.createCellStyle();
    DataFormat df = wb.createDataFormat();
    style.setDataFormat(df.getFormat(format));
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

  /**
   * Null becomes an empty string, so every column gets a cell and no null value is passed to the
   * cell.
   */
  private void setCell(Row row, int col, String value) {
    row.createCell(col).setCellValue(value != null ? value : "");
  }

  private void setCellNumber(Row row, int col, BigDecimal value, CellStyle style) {

    Cell cell = row.createCell(col);

    // A missing amount becomes an empty text cell without the number style, and autoSizeColumns
    // then measures it as zero width.
    if (value == null) {
      cell.setCellValue("");
    } else {
      cell.setCellValue(value.doubleValue());
      cell.setCellStyle(style);
    }
  }

  // ===== 열 너비 자동 (한글 등 넓은 문자 고려, 최소/최대 클램프) =====

  private void autoSizeColumns(Sheet sheet) {

    // getLastRowNum is the totals row index, so the inner loop covers data rows and totals, while
    // the header width is measured from HEADERS directly.
    int last = sheet.getLastRowNum();

    for (int i = 0; i < HEADERS.length; i++) {

      double maxUnits = displayUnits(HEADERS[i]);

      for (int r = 1; r <= last; r++) {

        Row row = sheet.getRow(r);
        if (row == null) continue;

        Cell cell = row.getCell(i);
        if (cell == null) continue;

        maxUnits = Math.max(maxUnits, displayUnits(cellText(cell)));
      }

      // Width is in 1/256 of a character, with three units of padding; e.g. the header "통장" gives
      // 2 × 1.9 = 3.8 units, (3.8 + 3) × 256 ≈ 1741, which is then raised to the minimum.
      int width = (int) Math.round((maxUnits + 3) * 256);
      width = Math.max(2560, Math.min(width, 15360)); // 최소 10자 / 최대 60자

      // Any exception from setColumnWidth is swallowed, so the column keeps its default width and
      // the export continues.
      try {
        sheet.setColumnWidth(i, width);
      } catch (Exception e) {
        // 너비 설정 실패는 무시
      }
    }
  }

  private double displayUnits(String s) {

    if (s == null || s.isEmpty()) return 0.0;

    double u = 0.0;

    for (int i = 0; i < s.length(); i++) {
      // Characters above 0x1100 count as 1.9 units and all others as 1.1, so even ASCII text
      // measures slightly wider than its character count.
      u += s.charAt(i) > 0x1100 ? 1.9 : 1.1;
    }
    return u;
  }

  private String cellText(Cell cell) {

    return switch (cell.getCellType()) {
      case STRING -> cell.getStringCellValue();
      // Numbers are measured as grouped text with two decimals, e.g. 1234567 as "1,234,567.00" (12
      // characters), which can be wider than the cell's displayed format.
      case NUMERIC -> String.format("%,.2f", cell.getNumericCellValue());
      default -> "";
    };
  }

  private byte[] toBytes(XSSFWorkbook wb) throws IOException {

    ByteArrayOutputStream out = new ByteArrayOutputStream();
    // The whole file is built in memory; ByteArrayOutputStream holds no external resource, so it
    // is not closed.
    wb.write(out);
    return out.toByteArray();
  }

  // in/out 이 둘 다 채워진 기존 입/출금 행은 없음. 환전만 두 줄로 분할되어 한쪽만 채움.
  private record Line(
      LocalDate date,
      String gubun,
      String bank,
      String currency,
      BigDecimal in,
      BigDecimal out,
      String counterparty,
      BigDecimal rate,
      String memo) {}
}
