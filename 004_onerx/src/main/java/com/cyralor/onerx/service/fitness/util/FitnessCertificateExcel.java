/*
 * Static helper that turns a list of certificate rows into an in-memory .xlsx workbook and returns
 * its bytes. It sizes and labels nine columns from the parallel COLUMNS and WIDTHS arrays, then
 * writes one sheet row per input row beneath the header. The last column becomes a clickable link
 * when a URL is present.
 */
package com.cyralor.onerx.service.fitness.util;

import com.cyralor.onerx.service.fitness.model.FitnessCertificateRow;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.CellStyle;
import org.apache.poi.ss.usermodel.CreationHelper;
import org.apache.poi.ss.usermodel.Font;
import org.apache.poi.ss.usermodel.Hyperlink;
import org.apache.poi.ss.usermodel.IndexedColors;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;

/**
 * Builds the employee fitness-certificate spreadsheet. Certificate links are
 * written as underlined hyperlinks.
 */
public final class FitnessCertificateExcel {

    /**
     * The header labels' order must match the cell indexes used in build and the entries of
     * WIDTHS.
     */
    private static final String[] COLUMNS = {
            "S. No.", "Date of examination", "Employee Name", "Employee ID", "Outlet ID",
            "Outlet Name", "City", "State", "Certificates url"};

    /**
     * Widths are given in characters, one per column. build multiplies them by 256 because POI
     * measures column width in 1/256 of a character.
     */
    private static final int[] WIDTHS = {8, 20, 28, 16, 14, 26, 18, 18, 52};

    private FitnessCertificateExcel() {
    }

    /** Renders the certificate report sheet — bytes of the .xlsx workbook. */
    public static byte[] build(final List<FitnessCertificateRow> rows) throws IOException {
        Workbook workbook = new XSSFWorkbook();
        try (ByteArrayOutputStream out = new ByteArrayOutputStream()) {
            Sheet sheet = workbook.createSheet("Fitness Certificates");
            for (int c = 0; c < WIDTHS.length; c++) {
                // For example, the URL column's 52 becomes 13312 width units.
                sheet.setColumnWidth(c, WIDTHS[c] * 256);
            }

            // Each style and font is created once and shared by every cell that uses it, rather
            // than being created per cell.
            CellStyle headerStyle = workbook.createCellStyle();
            Font headerFont = workbook.createFont();
            headerFont.setBoldweight(Font.BOLDWEIGHT_BOLD);
            headerStyle.setFont(headerFont);

            Row header = sheet.createRow(0);
            for (int c = 0; c < COLUMNS.length; c++) {
                Cell cell = header.createCell(c);
                cell.setCellValue(COLUMNS[c]);
                cell.setCellStyle(headerStyle);
            }

            CellStyle linkStyle = workbook.createCellStyle();
            Font linkFont = workbook.createFont();
            linkFont.setUnderline(Font.U_SINGLE);
            linkFont.setColor(IndexedColors.BLUE.getIndex());
            linkStyle.setFont(linkFont);

            CreationHelper helper = workbook.getCreationHelper();
            // Data rows start at index 1, directly under header row 0. An empty list yields a
            // sheet with only the header.
            int r = 1;
            for (FitnessCertificateRow row : rows) {
                Row line = sheet.createRow(r++);
                // The serial number is written as given, without trimming.
                line.createCell(0).setCellValue(row.getSerialNo());
                // trimToEmpty turns null text fields into empty cells instead of failing.
                line.createCell(1).setCellValue(StringUtils.trimToEmpty(row.getExaminedOn()));
                line.createCell(2).setCellValue(StringUtils.trimToEmpty(row.getEmployeeName()));
                line.createCell(3).setCellValue(StringUtils.trimToEmpty(row.getEmployeeId()));
                line.createCell(4).setCellValue(StringUtils.trimToEmpty(row.getOutletId()));
                line.createCell(5).setCellValue(StringUtils.trimToEmpty(row.getOutletName()));
                line.createCell(6).setCellValue(StringUtils.trimToEmpty(row.getCity()));
                line.createCell(7).setCellValue(StringUtils.trimToEmpty(row.getState()));

                Cell url = line.createCell(8);
                url.setCellValue(StringUtils.trimToEmpty(row.getCertificateUrl()));
                // The link and the blue underlined style are applied only when the URL has
                // non-whitespace text, so a blank URL leaves a plain empty cell. The address is
                // trimmed to match the displayed text.
                if (StringUtils.isNotBlank(row.getCertificateUrl())) {
                    Hyperlink link = helper.createHyperlink(Hyperlink.LINK_URL);
                    link.setAddress(StringUtils.trim(row.getCertificateUrl()));
                    url.setHyperlink(link);
                    url.setCellStyle(linkStyle);
                }
            }
            // The whole workbook is written into the byte buffer before its contents are returned.
            workbook.write(out);
            return out.toByteArray();
        }
    }
}
