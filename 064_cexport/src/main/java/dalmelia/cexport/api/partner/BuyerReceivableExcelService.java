/*
 * Builds a buyer's receivables report as an in-memory .xlsx workbook and returns its bytes
 * together with a dated filename. build loads the buyer's money statement and deposit records,
 * then write creates one Styles set for the workbook and fills the status sheet and the receipts
 * sheet, adding a deposit sheet only when deposit entries exist. Each sheet puts merged title and
 * info lines above a header at HEADER_ROW (row 4), writes data from row 5 and freezes everything
 * above it. Each header array and its width array must have the same length, because header()
 * reads widths by header column index.
 */
package dalmelia.cexport.api.partner;

import dalmelia.cexport.api.partner.dto.response.BuyerDepositEntryDto;
import dalmelia.cexport.api.partner.dto.response.BuyerDepositsDto;
import dalmelia.cexport.api.partner.dto.response.BuyerMoneyDto;
import dalmelia.cexport.global.error.BusinessException;
import dalmelia.cexport.global.error.ErrorCode;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.Comparator;
import java.util.stream.Collectors;

import lombok.RequiredArgsConstructor;

import org.apache.poi.ss.usermodel.BorderStyle;
import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.CellStyle;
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
import org.springframework.util.StringUtils;

/**
 * 바이어별 미수금 현황을 엑셀(.xlsx)로 만든다.
 *
 * <ul>
 *   <li>Sheet ① 미수 현황 — 차량/파츠별 미수금(미수 있는 건은 빨갛게) + 통화별 합계 행</li>
 *   <li>Sheet ② 입금 내역 — 건별 입금 금액·환율·원화 환산</li>
 *   <li>디파짓 기록이 있으면 Sheet ③ 디파짓 내역</li>
 * </ul>
 */
@Service
@RequiredArgsConstructor
public class BuyerReceivableExcelService {

    /** 엑셀 바이트와 파일명. */
    public record ReceivableExcel(byte[] bytes, String filename) {}

    private final BuyerMoneyService buyerMoneyService;
    private final BuyerDepositService buyerDepositService;

    /**
     * Both sources are loaded before any writing, and the single `today` value feeds both the
     * sheet's base-date line and the filename, so the two always agree.
     */
    public ReceivableExcel build(Long companyId, Long buyerId) {
        BuyerMoneyService.Statement s = buyerMoneyService.load(companyId, buyerId);
        BuyerDepositsDto deposits = buyerDepositService.getDeposits(companyId, buyerId);
        LocalDate today = LocalDate.now();

        byte[] bytes = write(s, deposits, today);
        // BASIC_ISO_DATE gives yyyyMMdd with no dashes. For example, a buyer named "A/B: C"
        // becomes "A_B_ C_미수금_" followed by that date and ".xlsx".
        String filename = safeFilePart(s.buyerName()) + "_미수금_"
                + today.format(DateTimeFormatter.BASIC_ISO_DATE) + ".xlsx";
        return new ReceivableExcel(bytes, filename);
    }

    // === 시트 ① 미수 현황 ===

    /** 시트 ① 열 — 금액은 매출 통화 기준. */
    private static final String[] LINE_HEADERS = {
            "구분", "차량번호", "차대번호", "차명/설명", "매입일", "수출일", "통화",
            "총매출", "받은 돈", "미수금", "마지막 수령일", "잔금 기한"
    };
    /**
     * There are 12 widths, matching LINE_HEADERS one to one. They are in characters; header()
     * multiplies each by 256 because POI measures column width in 1/256 of a character.
     */
    private static final int[] LINE_WIDTHS = {8, 14, 22, 28, 12, 12, 8, 16, 16, 16, 14, 12};

    /** 디파짓 기록이 있으면 "디파짓 사용" 열이 추가된다. */
    private static final String[] LINE_HEADERS_WITH_DEPOSIT = {
            "구분", "차량번호", "차대번호", "차명/설명", "매입일", "수출일", "통화",
            "총매출", "받은 돈", "디파짓 사용", "미수금", "마지막 수령일", "잔금 기한"
    };
    /**
     * There are 13 widths. The deposit column sits at index 9, which shifts 미수금 to index 10; the
     * data rows and total rows in writeLines rely on this order.
     */
    private static final int[] LINE_WIDTHS_WITH_DEPOSIT = {8, 14, 22, 28, 12, 12, 8, 16, 16, 14, 16, 14, 12};

    /** 시트 ①의 통화 열 위치(0-based). */
    private static final int CURRENCY_COL = 6;

    // === 시트 ② 입금 내역 ===

    private static final String[] RECEIPT_HEADERS = {
            "받은 날", "구분", "차량번호·차명 / 설명", "회차", "통화", "금액", "환율", "원화 환산(원)"
    };
    /**
     * There are 8 widths, one per RECEIPT_HEADERS entry.
     */
    private static final int[] RECEIPT_WIDTHS = {12, 8, 36, 10, 8, 16, 12, 16};

    // === 시트 ③ 디파짓 내역 (디파짓 기록이 있을 때만) ===

    private static final String[] DEPOSIT_HEADERS = {
            "날짜", "구분", "통화", "금액", "적용 환율", "원화 환산(원)", "대상 차량", "통장", "메모"
    };
    /**
     * There are 9 widths, one per DEPOSIT_HEADERS entry.
     */
    private static final int[] DEPOSIT_WIDTHS = {12, 8, 8, 16, 12, 16, 30, 14, 30};

    /** 헤더 행(0-based). 데이터 행과 틀 고정은 그 다음 행부터. */
    private static final int HEADER_ROW = 4;

    // === 서식 ===

    private static final byte[] HEADER_COLOR = {(byte) 0x4B, (byte) 0x6B, (byte) 0xFB};

    // === 시트별 채우기 ===

    private byte[] write(BuyerMoneyService.Statement s, BuyerDepositsDto deposits, LocalDate today) {
        // Only the presence of deposit entries matters, not balances. The flag decides both the
        // extra "디파짓 사용" column in sheet ① and whether sheet ③ is created.
        boolean withDeposit = !deposits.entries().isEmpty();
        // Try-with-resources closes the workbook and the stream on every path. An IOException from
        // writing is rethrown as a BusinessException with INTERNAL_ERROR.
        try (XSSFWorkbook wb = new XSSFWorkbook();
             ByteArrayOutputStream out = new ByteArrayOutputStream()) {
            // Cell styles belong to one workbook, so a single Styles instance is built here and
            // shared by all sheets instead of creating styles per cell.
            Styles st = new Styles(wb);
            writeLines(wb.createSheet("미수 현황"), st, s, today, withDeposit);
            writeReceipts(wb.createSheet("입금 내역"), st, s);
            if (withDeposit) {
                writeDeposits(wb.createSheet("디파짓 내역"), st, s.buyerName(), deposits);
            }
            // The bytes are taken inside the try block, after the workbook has been fully
            // serialized.
            wb.write(out);
            return out.toByteArray();
        } catch (IOException e) {
            throw new BusinessException(ErrorCode.INTERNAL_ERROR, "미수금 엑셀 생성에 실패했습니다.", e);
        }
    }

    /** 미수 있는 건 먼저 → 구분 → 매입일(없으면 뒤) → id. */
    private static final Comparator<BuyerMoneyService.Line> LINE_ORDER = Comparator
            .comparing((BuyerMoneyService.Line l) -> !l.receivable())
            .thenComparing(BuyerMoneyService.Line::kind)
            .thenComparing(BuyerMoneyService.Line::purchasedAt, Comparator.nullsLast(Comparator.naturalOrder()))
            .thenComparing(BuyerMoneyService.Line::id);

    /**
     * The sheet layout is a title in row 0, the base-date note in row 1, the missing-data warning
     * in row 2 and the header in row 4. Sorted lines follow, then one total row per currency.
     */
    private void writeLines(Sheet sheet, Styles st, BuyerMoneyService.Statement s,
                            LocalDate today, boolean withDeposit) {
        // Counts are summed across all currency summaries. For example, noTotal=0 and
        // rateMissing=2 gives "총매출 미입력 0건(...)   ·   환율 미입력 2건(...)" in the red warn style; the
        // noTotal part is always shown, even at zero.
        int noTotal = s.summary().stream().mapToInt(BuyerMoneyDto.CurrencySummary::noTotalCount).sum();
        int rateMissing = s.summary().stream().mapToInt(BuyerMoneyDto.CurrencySummary::rateMissingCount).sum();

        String[] headers = withDeposit ? LINE_HEADERS_WITH_DEPOSIT : LINE_HEADERS;
        mergedLine(sheet, 0, "미수 현황 — " + s.buyerName(), st.title, headers.length);
        mergedLine(sheet, 1, "기준일: " + today + "   ·   매입취소 차 제외   ·   금액은 매출 통화 기준"
                + (withDeposit ? "   ·   받은 돈에는 디파짓 사용이 들어 있음" : ""), st.info, headers.length);
        String warn = "총매출 미입력 " + noTotal + "건(미수금 계산에서 빠짐)"
                + (rateMissing > 0 ? "   ·   환율 미입력 " + rateMissing + "건(금액 합계에서 빠짐)" : "");
        mergedLine(sheet, 2, warn, (noTotal + rateMissing > 0) ? st.warn : st.info, headers.length);
        header(sheet, st, headers, withDeposit ? LINE_WIDTHS_WITH_DEPOSIT : LINE_WIDTHS);

        int r = HEADER_ROW + 1;
        // This sorts a copy of the lines with LINE_ORDER and leaves the statement's own list
        // unchanged.
        for (BuyerMoneyService.Line l : s.lines().stream().sorted(LINE_ORDER).toList()) {
            Row row = sheet.createRow(r++);
            int c = 0;
            text(row, c++, l.kind() == BuyerMoneyDto.Kind.VEHICLE ? "차량" : "파츠", st.center);
            text(row, c++, l.plateNo(), st.center);
            text(row, c++, l.vin(), st.center);
            text(row, c++, l.name(), st.text);
            text(row, c++, date(l.purchasedAt()), st.center);
            text(row, c++, date(l.exportedAt()), st.center);
            text(row, c++, l.currency(), st.center);
            // A missing total takes precedence over a missing rate. Either case writes red text
            // instead of a number, so the cell cannot be added up in Excel.
            if (l.noTotal()) {
                text(row, c++, "미입력", st.warnCell);
            } else if (l.rateMissing()) {
                text(row, c++, "환율 미입력", st.warnCell);
            } else {
                number(row, c++, l.saleTotal(), st.moneyOf(l.saleTotal()));
            }
            number(row, c++, l.received(), st.moneyOf(l.received()));
            if (withDeposit)
                number(row, c++, l.depositUsed().signum() > 0 ? l.depositUsed() : null, st.moneyOf(l.depositUsed()));
            // Unpaid is left blank when no total was entered, because it would be meaningless.
            // Receivable lines get the red bold alert style.
            number(row, c++, l.noTotal() ? null : l.unpaid(), l.receivable() ? st.moneyAlertOf(l.unpaid()) : st.moneyOf(l.unpaid()));
            text(row, c++, date(l.lastReceivedAt()), st.center);
            // The last column uses c without incrementing it.
            text(row, c, date(l.remainderDueDate()), st.center);
        }

        // 통화별 합계 행 — 차량·파츠가 없는 통화는 건너뛴다
        for (BuyerMoneyDto.CurrencySummary cs : s.summary()) {
            // A currency with no vehicles and no parts produces no total row.
            if (cs.vehicleCount() + cs.partsCount() == 0) continue;
            Row total = sheet.createRow(r++);
            // Every cell is styled first so that the merged label span and the trailing date
            // columns also get the grey fill and borders.
            for (int c = 0; c < headers.length; c++) total.createCell(c).setCellStyle(st.totalLabel);
            total.getCell(0).setCellValue("합계 " + cs.currency()
                    + " (차량 " + cs.vehicleCount() + "대 · 파츠 " + cs.partsCount() + "건 · 미수 " + cs.unpaidCount() + "건)");
            // r has already been advanced, so r - 1 is this total row. Its label spans columns 0
            // through the currency column.
            sheet.addMergedRegion(new CellRangeAddress(r - 1, r - 1, 0, CURRENCY_COL));
            // Index 7 is 총매출 in both header layouts. The following cells land on 받은 돈, then the
            // optional 디파짓 사용, then 미수금, matching the data rows.
            int c = 7;
            number(total, c++, cs.saleTotal(), st.totalMoneyOf(cs.saleTotal()));
            number(total, c++, cs.received(), st.totalMoneyOf(cs.received()));
            if (withDeposit) number(total, c++, cs.depositUsed(), st.totalMoneyOf(cs.depositUsed()));
            number(total, c, cs.unpaid(), st.totalMoneyOf(cs.unpaid()));
        }

        // The notice goes on the next free row, right after the header when there are no lines and
        // no total rows.
        if (s.lines().isEmpty())
            mergedLine(sheet, r, "이 바이어에게 판 차량·파츠가 없습니다.", st.info, headers.length);

        // Freezing at row HEADER_ROW + 1 keeps the title lines and the header visible while
        // scrolling; no columns are frozen.
        sheet.createFreezePane(0, HEADER_ROW + 1);
    }

    private void writeReceipts(Sheet sheet, Styles st, BuyerMoneyService.Statement s) {
        mergedLine(sheet, 0, "입금 내역 — " + s.buyerName(), st.title, RECEIPT_HEADERS.length);
        mergedLine(sheet, 1, "최근 받은 날 순 · 받은 날을 안 적은 입금은 맨 아래", st.info, RECEIPT_HEADERS.length);
        header(sheet, st, RECEIPT_HEADERS, RECEIPT_WIDTHS);

        int r = HEADER_ROW + 1;
        // Receipts are written in the order the statement supplies; no sorting is done here,
        // despite the ordering described in row 1.
        for (BuyerMoneyDto.Receipt rc : s.receipts()) {
            Row row = sheet.createRow(r++);
            int c = 0;
            // A missing receipt date is written as the text "날짜 없음" rather than left blank.
            text(row, c++, rc.date() != null ? rc.date() : "날짜 없음", st.center);
            text(row, c++, rc.kind() == BuyerMoneyDto.Kind.VEHICLE ? "차량" : "파츠", st.center);
            text(row, c++, rc.label(), st.text);
            text(row, c++, rc.installment(), st.center);
            text(row, c++, rc.currency(), st.center);
            number(row, c++, rc.amount(), st.moneyOf(rc.amount()));
            number(row, c++, rc.rate(), st.rate);
            // The KRW amount always uses the integer money format, without the cents check.
            number(row, c, rc.amountKrw(), st.money);
        }
        // When there are no receipts, the notice takes the first data row.
        if (s.receipts().isEmpty())
            mergedLine(sheet, r, "받은 돈 기록이 없습니다.", st.info, RECEIPT_HEADERS.length);

        sheet.createFreezePane(0, HEADER_ROW + 1);
    }

    private void writeDeposits(Sheet sheet, Styles st, String buyerName, BuyerDepositsDto deposits) {
        mergedLine(sheet, 0, "디파짓 내역 — " + buyerName, st.title, DEPOSIT_HEADERS.length);
        // Each balance is formatted with thousands grouping and at most two decimals, so USD
        // 1234.5 becomes "USD 1,234.5". An empty balance list leaves the text after "남은 잔액: "
        // empty.
        String balances = deposits.balances().stream()
                .map(b -> b.currency() + " " + new DecimalFormat("#,##0.##").format(b.balance()))
                .collect(Collectors.joining(" · "));
        mergedLine(sheet, 1, "남은 잔액: " + balances + "   (입금 − 사용 − 환불, 통화별)", st.info, DEPOSIT_HEADERS.length);
        mergedLine(sheet, 2, "최근 날짜 순 · 사용은 이미 받아 둔 돈을 차감한 것이라 통장에는 입금·환불만 들어감",
                st.info, DEPOSIT_HEADERS.length);
        header(sheet, st, DEPOSIT_HEADERS, DEPOSIT_WIDTHS);

        int r = HEADER_ROW + 1;
        // Entries are written in the order supplied. No empty notice is needed, because this sheet
        // is only created when entries exist.
        for (BuyerDepositEntryDto e : deposits.entries()) {
            Row row = sheet.createRow(r++);
            int c = 0;
            text(row, c++, date(e.date()), st.center);
            // The switch expression covers the three entry types and has no default, so it must be
            // extended if the type gains a value.
            text(row, c++, switch (e.type()) {
                case DEPOSIT -> "입금";
                case USE     -> "사용";
                case REFUND  -> "환불";
            }, st.center);
            text(row, c++, e.currency(), st.center);
            number(row, c++, e.amount(), st.moneyOf(e.amount()));
            number(row, c++, e.fxRate(), st.rate);
            number(row, c++, e.amountKrw(), st.money);
            text(row, c++, e.vehicleLabel(), st.text);
            text(row, c++, e.bank(), st.center);
            text(row, c, e.memo(), st.text);
        }
        sheet.createFreezePane(0, HEADER_ROW + 1);
    }

    // === 공용 빌더 ===

    private static void header(Sheet sheet, Styles st, String[] headers, int[] widths) {
        // This creates the header row at HEADER_ROW, gives it an 18-point height, and styles each
        // cell and sets its column width in a single pass.
        Row head = sheet.createRow(HEADER_ROW);
        head.setHeightInPoints(18f);
        for (int c = 0; c < headers.length; c++) {
            Cell cell = head.createCell(c);
            cell.setCellValue(headers[c]);
            cell.setCellStyle(st.header);
            sheet.setColumnWidth(c, widths[c] * 256);
        }
    }

    /**
     * Only the first cell holds the value and style; the merge then spans columns 0 to columns -
     * 1. POI rejects a merge covering a single cell, so columns must be at least 2; every caller
     * passes 8 or more.
     */
    private static void mergedLine(Sheet sheet, int rowIdx, String value, CellStyle style, int columns) {
        Row row = sheet.createRow(rowIdx);
        Cell cell = row.createCell(0);
        cell.setCellValue(value);
        cell.setCellStyle(style);
        sheet.addMergedRegion(new CellRangeAddress(rowIdx, rowIdx, 0, columns - 1));
    }

    private static void text(Row row, int col, String value, CellStyle style) {
        Cell cell = row.createCell(col);
        // Null becomes an empty string so that the cell still exists with its borders.
        cell.setCellValue(value != null ? value : "");
        cell.setCellStyle(style);
    }

    /** null이면 빈 셀로 둔다. */
    private static void number(Row row, int col, BigDecimal value, CellStyle style) {
        Cell cell = row.createCell(col);
        // The value is stored as a double so Excel treats it as a number. A null value still
        // creates a styled blank cell.
        if (value != null) cell.setCellValue(value.doubleValue());
        cell.setCellStyle(style);
    }

    private static String date(LocalDate d) {
        // This gives an ISO yyyy-MM-dd string. Null passes through, and text() then writes an
        // empty cell.
        return d != null ? d.toString() : null;
    }

    /** 파일명에 쓸 수 없는 문자를 "_"로 바꾼다 — 이름이 비어 있으면 "바이어". */
    private static String safeFilePart(String name) {
        if (!StringUtils.hasText(name)) return "바이어";
        // Path separators, wildcard and quote characters, and control characters each become "_".
        // Example: "A*B?" becomes "A_B_".
        String cleaned = name.trim().replaceAll("[\\\\/:*?\"<>|\\p{Cntrl}]", "_");
        return cleaned.isBlank() ? "바이어" : cleaned;
    }

    /** 셀 스타일을 워크북마다 한 번만 만들어 두고 재사용한다. */
    private static final class Styles {
        /**
         * Money styles come in integer and two-decimal pairs, and callers pick between them per
         * value through the *Of methods.
         */
        final CellStyle title, info, warn, header, text, center, warnCell, money, moneyCents, moneyAlert, moneyAlertCents,
                rate, totalLabel, totalMoney, totalMoneyCents;

        /**
         * The redBold font is shared by warn, warnCell, moneyAlert and moneyAlertCents, so
         * changing it affects all four.
         */
        Styles(XSSFWorkbook wb) {
            Font titleFont = wb.createFont();
            titleFont.setBold(true);
            titleFont.setFontHeightInPoints((short) 14);
            title = wb.createCellStyle();
            title.setFont(titleFont);

            info = wb.createCellStyle();

            Font redBold = wb.createFont();
            redBold.setBold(true);
            redBold.setColor(IndexedColors.RED.getIndex());
            warn = wb.createCellStyle();
            warn.setFont(redBold);

            Font headerFont = wb.createFont();
            headerFont.setBold(true);
            headerFont.setColor(IndexedColors.WHITE.getIndex());
            header = bordered(wb, HorizontalAlignment.CENTER);
            ((XSSFCellStyle) header).setFillForegroundColor(new XSSFColor(HEADER_COLOR, null));
            header.setFillPattern(FillPatternType.SOLID_FOREGROUND);
            header.setFont(headerFont);

            text = bordered(wb, HorizontalAlignment.LEFT);
            center = bordered(wb, HorizontalAlignment.CENTER);
            warnCell = bordered(wb, HorizontalAlignment.CENTER);
            warnCell.setFont(redBold);

            money = bordered(wb, HorizontalAlignment.RIGHT);
            money.setDataFormat(wb.createDataFormat().getFormat("#,##0"));
            moneyCents = wb.createCellStyle();
            // cloneStyleFrom copies borders and alignment, and then only the data format is
            // replaced, giving two decimals.
            moneyCents.cloneStyleFrom(money);
            moneyCents.setDataFormat(wb.createDataFormat().getFormat("#,##0.00"));
            moneyAlert = wb.createCellStyle();
            moneyAlert.cloneStyleFrom(money);
            moneyAlert.setFont(redBold); // 미수 있는 행의 미수금 셀
            moneyAlertCents = wb.createCellStyle();
            moneyAlertCents.cloneStyleFrom(moneyCents);
            moneyAlertCents.setFont(redBold);
            rate = bordered(wb, HorizontalAlignment.RIGHT);
            rate.setDataFormat(wb.createDataFormat().getFormat("#,##0.00##"));

            Font boldFont = wb.createFont();
            boldFont.setBold(true);
            totalLabel = bordered(wb, HorizontalAlignment.CENTER);
            totalLabel.setFont(boldFont);
            totalLabel.setFillForegroundColor(IndexedColors.GREY_25_PERCENT.getIndex());
            totalLabel.setFillPattern(FillPatternType.SOLID_FOREGROUND);

            totalMoney = wb.createCellStyle();
            // The total money styles inherit the grey fill, borders and bold font from totalLabel,
            // then switch to right alignment and a number format.
            totalMoney.cloneStyleFrom(totalLabel);
            totalMoney.setAlignment(HorizontalAlignment.RIGHT);
            totalMoney.setDataFormat(wb.createDataFormat().getFormat("#,##0"));
            totalMoneyCents = wb.createCellStyle();
            totalMoneyCents.cloneStyleFrom(totalMoney);
            totalMoneyCents.setDataFormat(wb.createDataFormat().getFormat("#,##0.00"));
        }

        /** 센트가 있으면 센트 서식, 아니면 정수 서식 — 셀별로 고른다. */
        CellStyle moneyOf(BigDecimal v) {
            return hasCents(v) ? moneyCents : money;
        }
        CellStyle moneyAlertOf(BigDecimal v) {
            return hasCents(v) ? moneyAlertCents : moneyAlert;
        }
        CellStyle totalMoneyOf(BigDecimal v) {
            return hasCents(v) ? totalMoneyCents : totalMoney;
        }
        /** 뒤쪽 0을 떼고도 소수 자리가 남는 값만 센트가 있다고 본다. */
        private static boolean hasCents(BigDecimal v) {
            // For example, 100.00 strips to 1E+2 with scale -2, so it gets the integer style,
            // while 12.50 strips to 12.5 with scale 1, so it gets cents. Null is treated as having
            // no cents.
            return v != null && v.stripTrailingZeros().scale() > 0;
        }

        /**
         * Every table cell style starts from this base: thin borders on all four sides, the given
         * horizontal alignment, and vertical centering.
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
