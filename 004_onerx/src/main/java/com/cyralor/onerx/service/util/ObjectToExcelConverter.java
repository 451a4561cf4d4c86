/*
 * Turns Java objects into Excel workbooks through Apache POI, reading each cell value by
 * reflection from a public get- or is-prefixed getter named after a field or an export-tree entry.
 * Three families of writers share the same helpers: flat reports with a summary block, one header
 * row and one row per object; tab exports driven by ExportTreeModel lists and the
 * ExportFieldMappings.properties resource, which maps each tab key to a sheet title and a
 * '>'-separated getter path; and a column-group grid writer suited to streaming workbooks. The
 * report and tab writers start each sheet with addSummary, which returns the first free row index,
 * then write a header row and append data rows while passing that row counter along. The tab
 * writers also pass a stack of enclosing objects, so nested rows can take fields from their
 * parents. HSSF-typed overloads build legacy .xls sheets and Workbook-typed overloads serve any
 * workbook, and the two differ in date formats, alignment and how null values are shown.
 */
package com.cyralor.onerx.service.util;

import com.cyralor.onerx.model.report.PrescriptionCallAuditRatingExportReport;
import com.cyralor.onerx.model.report.PrescriptionCallAuditRatingReport;
import com.cyralor.onerx.service.pojo.ExcelColumn;
import com.cyralor.onerx.service.pojo.ExcelColumnGroup;
import com.cyralor.onerx.service.pojo.ExcelHeaderTone;
import com.cyralor.onerx.service.pojo.ExportTreeModel;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;
import java.util.Properties;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang.WordUtils;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.apache.poi.hssf.usermodel.HSSFCell;
import org.apache.poi.hssf.usermodel.HSSFCellStyle;
import org.apache.poi.hssf.usermodel.HSSFDataFormat;
import org.apache.poi.hssf.usermodel.HSSFFont;
import org.apache.poi.hssf.usermodel.HSSFRow;
import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.hssf.util.HSSFCellUtil;
import org.apache.poi.ss.util.CellUtil;
import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.CellStyle;
import org.apache.poi.ss.usermodel.DataFormat;
import org.apache.poi.ss.usermodel.Font;
import org.apache.poi.ss.usermodel.IndexedColors;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.ss.util.CellRangeAddress;
import org.apache.poi.xssf.streaming.SXSSFWorkbook;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.springframework.util.CollectionUtils;

/**
 * Holds only static helpers. Each method takes the workbook or sheet it writes to, so calls on
 * separate workbooks share nothing but the logger and the constants.
 */
public class ObjectToExcelConverter {

    private static final Logger     log                = LogManager.getLogger(ObjectToExcelConverter.class);

    private static final String     FONT_ARIAL         = "Arial";

    /**
     * Width of each grid column in POI units of 1/256 of a character, so 4200 is about 16
     * characters.
     */
    private static final int        GRID_COLUMN_WIDTH  = 4200;

    /**
     * Number of rows an SXSSF workbook keeps in memory. Older rows are flushed to temporary files
     * as new ones are created, so code writing these sheets must not go back to earlier rows.
     */
    private static final int        GRID_ROW_WINDOW    = 100;

    /**
     * Palette index used as the solid fill of the title and header styles built by
     * getHeaderCellStyle and getTitleCellStyle.
     */
    public static final short       GREY_25_PERCENT_INDEX = (short) 22;

    /**
     * Inserts a space at three kinds of zero-width boundary, so no character is removed. The first
     * is before an uppercase letter that starts a lowercase run right after another uppercase
     * letter. The second is before any uppercase letter that follows a non-uppercase character.
     * The third is after a letter followed by a non-letter. For example "patientDOBDate" becomes
     * "patient DOB Date" and "addr2Line" becomes "addr 2 Line".
     */
    static String splitCamelCase(final String s) {
        return s.replaceAll(String.format("%s|%s|%s", "(?<=[A-Z])(?=[A-Z][a-z])", "(?<=[^A-Z])(?=[A-Z])",
                "(?<=[A-Za-z])(?=[^A-Za-z])"), " ");
    }

    /**
     * Lists the fields declared directly on the class, in the order getDeclaredFields returns
     * them, which the Java API leaves unspecified. Inherited fields are left out, while static
     * fields other than serialVersionUID are kept. The names are later turned into getter names,
     * so a field without a public getter is logged and skipped by the writers rather than failing
     * the export.
     */
    public static List<String> setupFieldsForClass(final Class<?> clazz) throws Exception {
        List<String> fieldNames = new ArrayList<String>();
        Field[] fields = clazz.getDeclaredFields();
        for (Field field : fields) {
            if (!"serialVersionUID".equals(field.getName())) {
                fieldNames.add(field.getName());
            }
        }
        return fieldNames;
    }

    /**
     * Writes unstyled header labels into row 0, one per field in list order starting at column 0.
     * addDataToRow fills the data rows under it using the same field order.
     */
    public static void addHeaderColumnsToSheet(final Sheet sheet, final List<String> filteredFieldNames)
            throws Exception {
        int columnCount = 0;
        Row header = sheet.createRow(0);
        for (String fieldName : filteredFieldNames) {
            Cell cel = header.createCell(columnCount);

            // capitalizeFully lowercases the whole label and then capitalizes only the first
            // letter and any letter after '.', because '.' is the only delimiter given. The spaces
            // added by splitCamelCase are not delimiters, so "firstName" becomes "first Name" and
            // then "First name".
            cel.setCellValue(WordUtils.capitalizeFully(splitCamelCase(fieldName), new char[] { '.' }));
            columnCount++;
        }
    }

    /**
     * Replaces each character that XML 1.0 does not allow with a space, so the output has the same
     * length as the input. This matters because the .xlsx format stores cell text as XML. Null
     * stays null.
     */
    public static String cleanInvalidXmlChars(String text) {
        if (text == null) {
            return null;
        }
        StringBuilder sb = new StringBuilder(text.length());
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            // Each UTF-16 char is checked on its own. Tab, newline, carriage return, 0x20 through
            // 0xD7FF and 0xE000 through 0xFFFD are kept, and everything else becomes a space. For
            // example "a", BEL (0x07), "b" becomes "a b".
            if (c == '\t' || c == '\n' || c == '\r' || (c >= 0x20 && c <= 0xD7FF) || (c >= 0xE000 && c <= 0xFFFD)) {
                sb.append(c);
            } else {
                sb.append(' ');
            }
        }
        return sb.toString();
    }

    /**
     * Writes one row at rowCount with every value stored as text. Each field's getter is looked up
     * on classz, get-prefixed first and then is-prefixed, and invoked on data; the toString of the
     * result is then cleaned of XML-invalid characters. data must be an instance of classz. A
     * getter that is missing or throws leaves its cell empty, but the column still advances, so
     * later values stay under their headers.
     */
    public static <T> void addDataToRow(final Sheet sheet, final List<String> filteredFieldNames, final T data,
            final int rowCount, final Class<?> classz) throws Exception {
        Row row = sheet.createRow(rowCount);
        int columnCount = 0;
        for (String fieldName : filteredFieldNames) {
            Cell cel = row.createCell(columnCount);
            try {
                Method method
                        = null;
                try {
                    method = classz.getMethod("get" + StringUtils.capitalize(fieldName));
                } catch (NoSuchMethodException nse) {
                    // Reached only when no public get-prefixed method exists. If the is-prefixed
                    // one is also missing, its NoSuchMethodException goes to the outer catch,
                    // which skips the column.
                    method = classz.getMethod("is" + StringUtils.capitalize(fieldName));
                }

                Object value = method.invoke(data, (Object[]) null);

                // A null result becomes an empty string rather than the text "null".
                String safeText = cleanInvalidXmlChars(value == null ? "" : value.toString());

                cel.setCellValue(safeText);

                columnCount++;
            } catch (NoSuchMethodException | IllegalAccessException | InvocationTargetException e) {
                log.debug(" invalid column ", e);
                columnCount++;
            }
        }
    }

    /**
     * Bold 10-point Arial on a solid fill for .xls header cells. Each call adds a new style and a
     * new font to the workbook.
     */
    private static HSSFCellStyle getHeaderCellStyle(final HSSFWorkbook workbook) {
        HSSFCellStyle style = workbook.createCellStyle();
        style.setFillForegroundColor(GREY_25_PERCENT_INDEX);
        style.setFillPattern(CellStyle.SOLID_FOREGROUND);
        HSSFFont font = workbook.createFont();
        font.setFontName(FONT_ARIAL);
        font.setFontHeightInPoints((short) 10);
        font.setBoldweight(Font.BOLDWEIGHT_BOLD);
        style.setFont(font);
        return style;
    }

    /**
     * Same as the header style but with 14-point text, used for the sheet title.
     */
    private static HSSFCellStyle getTitleCellStyle(final HSSFWorkbook workbook) {
        HSSFCellStyle style = workbook.createCellStyle();
        style.setFillForegroundColor(GREY_25_PERCENT_INDEX);
        style.setFillPattern(CellStyle.SOLID_FOREGROUND);
        HSSFFont font = workbook.createFont();
        font.setFontName(FONT_ARIAL);
        font.setFontHeightInPoints((short) 14);
        font.setBoldweight(Font.BOLDWEIGHT_BOLD);
        style.setFont(font);
        return style;
    }

    /**
     * Lays out the top of an .xls sheet and returns the index of the first row free for the column
     * headers. Row 0 holds the title at column 5 and row 1 is empty. When summary is given, its
     * fields follow as label/value pairs, four per row, then one empty row; a last empty row
     * closes the block. With a null summary the rows used are 0 to 2 and the return value is 3.
     * With five summary fields, rows 2 and 3 hold the pairs and the return value is 6.
     */
    private static <E> int addSummary(final HSSFWorkbook workbook, final HSSFSheet sheet, final E summary,
            final String title, final boolean showTimeStamp) throws Exception {
        int rowCount = 0;
        HSSFRow row = sheet.createRow(rowCount++);
        HSSFCellStyle style = getHeaderCellStyle(workbook);

        HSSFCellStyle titleStyle = getTitleCellStyle(workbook);

        // This overload adds no merged region for the title, so a long title spreads over the
        // empty cells to the right of column 5 when shown.
        HSSFCell cel = row.createCell(5);

        cel.setCellValue(WordUtils.capitalizeFully(title, new char[] { '.' }));
        cel.setCellStyle(titleStyle);

        // Row 1 is created empty, leaving a blank line under the title; summary pairs start on row
        // 2.
        row = sheet.createRow(rowCount++);
        int columnCount = 0;
        if (summary != null) {
            List<String> fieldNames = setupFieldsForClass(summary.getClass());
            Class<? extends Object> classz = summary.getClass();
            row = sheet.createRow(rowCount++);

            for (String fieldName : fieldNames) {
                // Each field uses three columns: label, value, and one left blank. After four
                // fields columnCount reaches 12, and the next pair wraps onto a new row.
                if (columnCount == 12) {
                    row = sheet.createRow(rowCount++);
                    columnCount = 0;
                }
                try {
                    Method method
                            = null;
                    try {
                        method = classz.getMethod("get" + StringUtils.capitalize(fieldName));
                    } catch (NoSuchMethodException nse) {
                        method = classz.getMethod("is" + StringUtils.capitalize(fieldName));
                    }

                    Object value = method.invoke(summary, (Object[]) null);
                    HSSFCell cell = row.createCell(columnCount++);
                    cell.setCellValue(WordUtils.capitalizeFully(splitCamelCase(fieldName), new char[] { '.' }));
                    cell.setCellStyle(style);
                    cell = row.createCell(columnCount++);
                    setValueOfCell(workbook, cell, value, showTimeStamp);
                    sheet.setColumnWidth(columnCount, 5000);
                    columnCount++;
                } catch (NoSuchMethodException | IllegalAccessException | InvocationTargetException e) {
                    // The label and value cells are created only after the getter call succeeds. A
                    // field whose getter is missing or throws is logged here and takes no columns
                    // at all.
                    log.error(" invalid column", e);
                }
            }
            // Empty row after the summary pairs. Together with the next one, it leaves a gap
            // before the headers.
            row = sheet.createRow(rowCount++);
        }
        row = sheet.createRow(rowCount++);
        return rowCount;
    }

    /**
     * Writes value into an .xls cell according to its runtime type. Numbers become numeric cells,
     * strings become text, Boolean becomes YES or NO, and Date and Calendar become date cells with
     * a built-in date format. Null, and any type not listed here such as an enum or a nested
     * object, gives an empty string. Format changes go through HSSFCellUtil.setCellStyleProperty,
     * which gives the cell a style that has the requested property instead of editing the style
     * the cell already shares.
     */
    private static void setValueOfCell(final HSSFWorkbook workbook, final HSSFCell cel, final Object value,
            final boolean showTimeStamp) {

        if (value != null) {
            if (value instanceof String) {
                cel.setCellValue(((String) value));
            } else if (value instanceof Long) {
                cel.setCellValue(((Long) value));
            } else if (value instanceof Integer) {
                cel.setCellValue(((Integer) value));
            } else if (value instanceof Double) {
                cel.setCellValue(((Double) value));
            } else if (value instanceof Float) {

                // Only Float values get the "0.00" format. So 2.5f shows as 2.50, while a Double
                // of 2.5 shows in the cell's default format.
                HSSFCellUtil.setCellStyleProperty(cel, workbook, CellUtil.DATA_FORMAT,
                        HSSFDataFormat.getBuiltinFormat("0.00"));
                cel.setCellValue(((Float) value));
            } else if (value instanceof BigDecimal) {
                // BigDecimal is converted to double, since a numeric cell holds only a double.
                cel.setCellValue(((BigDecimal) value).doubleValue());
            } else if (value instanceof Character) {
                cel.setCellValue(((Character) value).charValue());
            } else if (value instanceof Date) {
                // showTimeStamp chooses between the built-in date-and-time format and the
                // date-only one. Calendar values further down always get the date-only format.
                if (showTimeStamp) {
                    cel.setCellValue((Date) value);
                    HSSFCellUtil.setCellStyleProperty(cel, workbook, CellUtil.DATA_FORMAT,
                            HSSFDataFormat.getBuiltinFormat("m/d/yy h:mm"));
                } else {
                    cel.setCellValue((Date) value);
                    HSSFCellUtil.setCellStyleProperty(cel, workbook, CellUtil.DATA_FORMAT,
                            HSSFDataFormat.getBuiltinFormat("m/d/yy"));
                }
            } else if (value instanceof Boolean) {

                // Booleans are written as the text YES or NO, not as Excel boolean cells.
                cel.setCellValue(((Boolean) value) ? "YES" : "NO");

            } else if (value instanceof Calendar) {
                cel.setCellValue(((Calendar) value).getTime());
                HSSFCellUtil.setCellStyleProperty(cel, workbook, CellUtil.DATA_FORMAT,
                        HSSFDataFormat.getBuiltinFormat("m/d/yy"));
            } else {
                cel.setCellValue("");
            }
        } else {
            cel.setCellValue("");
        }
    }

    /**
     * Builds a one-sheet .xls report: the summary block and title from addSummary, one styled
     * header row, then one row per element of data, with each cell typed by setValueOfCell. When
     * filteredFieldNames is null or empty, every declared field of the first element's class
     * becomes a column. data must hold at least one element, and all elements must be of the first
     * one's class, because getters are resolved on that class and invoked on each element. An
     * element of another class throws IllegalArgumentException, which this method does not catch.
     */
    public static <T, E> HSSFWorkbook writeReportToExcel(final List<T> data, final E summary,
            List<String> filteredFieldNames, final String sheetName,
            final String title, final boolean showTimeStamp) throws Exception {
        HSSFWorkbook workbook = new HSSFWorkbook();
        HSSFSheet sheet = workbook.createSheet(sheetName);
        int rowCount = addSummary(workbook, sheet, summary, title, showTimeStamp);
        int columnCount = 0;
        if (null == filteredFieldNames || filteredFieldNames.size() == 0) {
            filteredFieldNames = setupFieldsForClass(data.get(0).getClass());
        }
        HSSFRow row = sheet.createRow(rowCount++);
        HSSFCellStyle style = getHeaderCellStyle(workbook);

        short headercounter = 0;
        for (String fieldName : filteredFieldNames) {
            HSSFCell cel = row.createCell(columnCount++);

            cel.setCellValue(WordUtils.capitalizeFully(splitCamelCase(fieldName), new char[] { '.' }));
            cel.setCellStyle(style);
            // Width 5000 is in units of 1/256 of a character, about 19 characters. headercounter
            // always equals the index of the column just written.
            sheet.setColumnWidth(headercounter, 5000);
            headercounter++;
        }

        Class<? extends Object> classz = data.get(0).getClass();

        for (T t : data) {
            row = sheet.createRow(rowCount++);
            columnCount = 0;
            for (String fieldName : filteredFieldNames) {
                HSSFCell cel = row.createCell(columnCount);
                try {
                    Method method
                            = null;
                    try {
                        method = classz.getMethod("get" + StringUtils.capitalize(fieldName));
                    } catch (NoSuchMethodException nse) {
                        method = classz.getMethod("is" + StringUtils.capitalize(fieldName));
                    }

                    Object value = method.invoke(t, (Object[]) null);
                    setValueOfCell(workbook, cel, value, showTimeStamp);
                    sheet.setColumnWidth(columnCount, 5000);
                    columnCount++;
                } catch (NoSuchMethodException | IllegalAccessException | InvocationTargetException e) {
                    log.error(" invalid column ", e);
                    // A missing or failing getter leaves the cell created above empty, but still
                    // advances the column, so later cells stay under their headers.
                    columnCount++;
                }
            }
        }
        return workbook;
    }

    /**
     * Generic-workbook version of writeReportToExcel. It adds a sheet to the given workbook, or to
     * a new XSSFWorkbook when none is passed, so several reports can go into one file as long as
     * each sheetName is unique; POI rejects a duplicate sheet name. It goes through the Workbook
     * overloads, so the title is merged over row 0, columns 5 to 30, dates use dd-mm-yyyy formats
     * and null values become two spaces.
     */
    public static <T, E> Workbook writeReportToExcelXlsx(final List<T> data, final E summary,
            List<String> filteredFieldNames, final String sheetName,
            final String title, final boolean showTimeStamp, Workbook workbook) throws Exception {

        if (null == workbook) {
            workbook = new XSSFWorkbook();
        }
        Sheet sheet = workbook.createSheet(sheetName);
        int rowCount = addSummary(workbook, sheet, summary, title, showTimeStamp, null);
        int columnCount = 0;
        if (null == filteredFieldNames || filteredFieldNames.isEmpty()) {
            filteredFieldNames = setupFieldsForClass(data.get(0).getClass());
        }
        Row row = sheet.createRow(rowCount++);
        CellStyle style = getHeaderCellStyle(workbook);

        short headercounter = 0;
        for (String fieldName : filteredFieldNames) {
            Cell cel = row.createCell(columnCount++);

            cel.setCellValue(WordUtils.capitalizeFully(splitCamelCase(fieldName), new char[] { '.' }));
            cel.setCellStyle(style);
            sheet.setColumnWidth(headercounter, 5000);
            headercounter++;
        }

        // Same precondition as the .xls writer: data must not be empty, and every element must be
        // of the first element's class.
        Class<? extends Object> classz = data.get(0).getClass();

        for (T t : data) {
            row = sheet.createRow(rowCount++);
            columnCount = 0;
            for (String fieldName : filteredFieldNames) {
                Cell cel = row.createCell(columnCount);
                try {
                    Method method;
                    try {
                        method = classz.getMethod("get" + StringUtils.capitalize(fieldName));
                    } catch (NoSuchMethodException getEx) {
                        method = classz.getMethod("is" + StringUtils.capitalize(fieldName));
                    }

                    Object value = method.invoke(t);
                    setValueOfCell(workbook, cel, value, showTimeStamp);
                    sheet.setColumnWidth(columnCount, 5000);
                    columnCount++;
                } catch (NoSuchMethodException | IllegalAccessException | InvocationTargetException e) {
                    log.error("Invalid column '{}'", fieldName, e);
                    columnCount++;
                }
            }
        }
        return workbook;
    }

    /**
     * Groups the fields marked for export by their parent tab. Map keys keep the order in which
     * each tab first appears, and each tab keeps its fields in input order; the LinkedHashSet
     * drops any field equal to one already in that tab. A tab with no exported fields gets no key.
     * The result has the tabData shape the entity writers expect, one sheet per key.
     */
    public static Map<String, Collection<ExportTreeModel>> getTabsForExport(final Collection<ExportTreeModel> exportFieldList) {
        Map<String, Collection<ExportTreeModel>> tabs = new LinkedHashMap<String, Collection<ExportTreeModel>>();
        for (ExportTreeModel exportField : exportFieldList) {
            if (exportField.getExportColumn()) {
                if (tabs.containsKey(exportField.getParentTab())) {
                    Collection<ExportTreeModel> tabFields = tabs.get(exportField.getParentTab());
                    tabFields.add(exportField);
                } else {
                    Collection<ExportTreeModel> tabFieldList = new LinkedHashSet<ExportTreeModel>();
                    tabFieldList.add(exportField);
                    tabs.put(exportField.getParentTab(), tabFieldList);
                }
            }
        }
        return tabs;
    }

    /**
     * Same grouping, but the tab "Common" is handled on its own. Called with getCommonFields set
     * to true, it returns at most one entry, "Common", holding the exported common fields. Called
     * with false, it first makes that call, then leaves "Common" out and starts every other tab's
     * set with all the common fields. For example, exported fields Common: id, date and Billing:
     * amount give {Billing: [id, date, amount]}.
     */
    public static Map<String, Collection<ExportTreeModel>> getTabsForOrderExport(final Collection<ExportTreeModel> exportFieldList,
                                                                                 final boolean getCommonFields) {
        Collection<ExportTreeModel> listOfCommonFields
                = null;
        if (!getCommonFields) {
            // The call with true yields the "Common" set, or null when no common field is
            // exported.
            listOfCommonFields = getTabsForOrderExport(exportFieldList, true).get("Common");
        }
        Map<String, Collection<ExportTreeModel>> tabs = new LinkedHashMap<String, Collection<ExportTreeModel>>();
        for (ExportTreeModel exportField : exportFieldList) {
            if (((getCommonFields && "Common".equals(exportField.getParentTab()))
                    || (!getCommonFields && !"Common".equals(exportField.getParentTab())))
                    && exportField.getExportColumn()) {
                if (tabs.containsKey(exportField.getParentTab())) {
                    Collection<ExportTreeModel> tabFields = tabs.get(exportField.getParentTab());
                    tabFields.add(exportField);
                } else {
                    Collection<ExportTreeModel> tabFieldList = new LinkedHashSet<ExportTreeModel>();
                    // Common fields are copied in only when a tab is created, so they always come
                    // first in its set. The set also stops a tab field equal to a common field
                    // from appearing twice.
                    if (!getCommonFields && null != listOfCommonFields) {
                        tabFieldList.addAll(listOfCommonFields);
                    }
                    tabFieldList.add(exportField);
                    tabs.put(exportField.getParentTab(), tabFieldList);
                }
            }
        }
        return tabs;
    }

    /**
     * Builds an .xls workbook with one sheet per tabData key. Sheet titles and getter paths come
     * from /ExportFieldMappings.properties on the classpath. The key's own property is the sheet
     * title, and the property key + "_METHOD" is a '>'-separated getter path walked by
     * writeDataInsideSheet. Rows for each sheet start right below the header row written by
     * setSheetTitleAndColumnNames.
     */
    public static <T, E> HSSFWorkbook writeEntityDataToExcelForProduct(final List<T> entityData,
            final Map<String, Collection<ExportTreeModel>> tabData, final String sheetName, final String title) throws Exception {
        HSSFWorkbook workbook = new HSSFWorkbook();
        Properties prop = new Properties();

        try (InputStream input = ObjectToExcelConverter.class.getResourceAsStream("/ExportFieldMappings.properties")) {
            prop.load(input);
            for (String sheet : tabData.keySet()) {
                String sheetTitle = prop.getProperty(sheet);
                HSSFSheet excelSheet = workbook.createSheet(sheetTitle);
                int rowCount = setSheetTitleAndColumnNames(tabData, workbook, sheetTitle, sheet, excelSheet);
                // Each sheet starts the walk at path segment 0 with an empty ancestor list.
                writeDataInsideSheet(entityData, tabData, sheet, rowCount, prop, excelSheet, workbook, 0, new ArrayList());
            }
            return workbook;
        }
    }

    /**
     * Daily-report counterpart of writeEntityDataToExcelForProduct, with the same properties and
     * sheet layout. Its rows come from writeDataInsideSheetForDailyReport, which also reads values
     * from the extra objects named in the properties and shows dates with their time.
     */
    public static <T, E> HSSFWorkbook writeEntityDataToExcelForDailyReport(
            final Collection<T> entityData,
            final Map<String, Collection<ExportTreeModel>> tabData, final String sheetName, final String title) throws Exception {
        HSSFWorkbook workbook = new HSSFWorkbook();
        Properties prop = new Properties();
        try (InputStream input = ObjectToExcelConverter.class.getResourceAsStream("/ExportFieldMappings.properties")) {
            prop.load(input);
            for (String sheet : tabData.keySet()) {
                String sheetTitle = prop.getProperty(sheet);
                HSSFSheet excelSheet = workbook.createSheet(sheetTitle);
                int rowCount = setSheetTitleAndColumnNames(tabData, workbook, sheetTitle, sheet, excelSheet);
                writeDataInsideSheetForDailyReport(entityData, tabData, sheet, rowCount, prop, excelSheet, workbook, 0, new ArrayList());
            }
            return workbook;
        }
    }

    /**
     * Writes a call-audit report to a sheet of an SXSSF streaming workbook. When no workbook is
     * passed, it creates one that keeps 100 rows in memory and compresses its temporary files.
     * Column names come from report.getFields(); when that list is empty but rows exist, the
     * declared fields of the first row's class are used. Each value comes from the row's
     * parameter-column map when it has a non-null entry for the column name, and otherwise from a
     * get- or is-prefixed getter.
     */
    public static Workbook writeReportForOrderAuditToExcelXlsx(
            final PrescriptionCallAuditRatingExportReport report, final String summary,
            final String sheetName,
            final String title, final boolean showTimeStamp, SXSSFWorkbook workbook) throws Exception {

        if (null == workbook) {
            // SXSSF keeps flushed rows in temporary files until dispose is called on the workbook,
            // so the caller that writes it out should dispose it afterwards.
            workbook = new SXSSFWorkbook(GRID_ROW_WINDOW);
            workbook.setCompressTempFiles(true);
        }
        Sheet sheet = workbook.createSheet(sheetName);
        int rowCount = addSummary(workbook, sheet, summary, title, showTimeStamp, null);
        int columnCount = 0;
        List<String> filteredFieldNames = new ArrayList<>(report.getFields());
        List<PrescriptionCallAuditRatingReport> data = report.getRows();

        // Falls back to the first row's declared fields only when there are rows to inspect.
        if (!CollectionUtils.isEmpty(report.getRows()) && CollectionUtils.isEmpty(filteredFieldNames)) {
            filteredFieldNames = setupFieldsForClass(report.getRows().get(0).getClass());
        }
        Row row = sheet.createRow(rowCount++);
        CellStyle style = getHeaderCellStyle(workbook);

        short headercounter = 0;
        List<String> safeFields = new ArrayList<>(filteredFieldNames);
        for (String fieldName : safeFields) {
            Cell cel = row.createCell(columnCount++);
            cel.setCellValue(WordUtils.capitalizeFully(splitCamelCase(fieldName), new char[] { '.' }));
            cel.setCellStyle(style);
            sheet.setColumnWidth(headercounter, 5000);
            headercounter++;

        }

        // Getters are resolved on the first row's class and invoked on each row.
        Class<? extends Object> classz = data.get(0).getClass();

        for (PrescriptionCallAuditRatingReport t : data) {
            row = sheet.createRow(rowCount++);
            columnCount = 0;
            for (String fieldName : safeFields) {
                Cell cel = row.createCell(columnCount);
                try {
                    Object value = null;
                    // The parameter map takes priority, so a dynamic column can share its name
                    // with a getter and still show the map's value. A null map entry falls through
                    // to the getter lookup.
                    if (null != t.getParameterColumns() && null != t.getParameterColumns().get(fieldName)) {
                        value = t.getParameterColumns().get(fieldName);
                    } else {
                        // Both prefixes are tried. A prefix with no matching public method, or
                        // whose call fails, is logged at debug level. A value found by neither
                        // stays null and is written as two spaces by setValueOfCell.
                        String capitalized = StringUtils.capitalize(fieldName);
                        String[] prefixes = { "get", "is" };
                        for (String prefix : prefixes) {
                            try {
                                Method method = classz.getMethod(prefix + capitalized);
                                value = method.invoke(t);
                            } catch (NoSuchMethodException | IllegalAccessException | InvocationTargetException e) {
                                log.debug(e);
                            }
                        }
                    }

                    setValueOfCell(workbook, cel, value, showTimeStamp);
                    sheet.setColumnWidth(columnCount, 5000);
                    columnCount++;
                } catch (Exception e) {
                    log.debug(" invalid column ", e);
                }
            }
        }
        return workbook;
    }

    /**
     * Recursive row writer for the product export. sheet is the tab key, and the property sheet +
     * "_METHOD" holds a getter path such as "orders>items"; i is the index of the path segment
     * applied to each object of entityData. classes is a shared stack of the objects on the
     * current path: each entity is pushed on entry and popped on exit, so cells can be filled from
     * the innermost object that has a matching getter. Returns the next free row index, so the
     * caller keeps appending below.
     */
    private static <T, E> int writeDataInsideSheet(final Collection<T> entityData,
            final Map<String, Collection<ExportTreeModel>> tabData, final String sheet, int rowCount,
            final Properties prop,
            final HSSFSheet excelSheet, final HSSFWorkbook workbook, int i, final List classes) throws Exception {

        for (T entityVO : entityData) {
            int columnCount = 0;
            Class<? extends Object> voClassz = entityVO.getClass();
            // Pushed first so that nested calls and field lookups can reach it. The matching pop
            // is at the end of the loop, or just before the continue below.
            classes.add(entityVO);
            Method method
                    = null;
            Method childMethod = null;
            HSSFRow row = null;
            Object childValue = null;
            Object columnValue = null;
            Collection<ExportTreeModel> fieldData
                    = null;
            String methodRefrenceName = null;
            String methodRefrenceNameFromProps = null;

            try {
                methodRefrenceNameFromProps = prop.getProperty(sheet + "_METHOD");
                // With no _METHOD property the segment name is null. StringUtils.capitalize(null)
                // returns null, so the lookup asks for "getnull", and its NoSuchMethodException
                // leads to the plain one-row catch branch; an entity that lacks the segment getter
                // takes the same branch.
                methodRefrenceName = methodRefrenceNameFromProps != null ? methodRefrenceNameFromProps.split("\\>")[i] : null;
                method = voClassz.getMethod("get" + StringUtils.capitalize(methodRefrenceName));
                columnValue = method.invoke(entityVO, (Object[]) null);
                // An entity whose path value is null produces no row and is taken off the stack.
                // The exception is the PRODUCT_DETAILS tab: there, when this is the last path
                // segment, the entity still gets a row built from the objects on the stack.
                if (columnValue == null && !sheet.equals("PRODUCT_DETAILS")) {
                    classes.remove(entityVO);
                    continue;
                }

                // More segments remain, so the value is treated as a collection, and each element
                // is walked one level deeper using the same stack. i is restored afterwards
                // because the loop reuses it for the next sibling. For the path "orders>items" on
                // a customer, each order is pushed above the customer and each of its items above
                // that order, giving one row per item.
                if (methodRefrenceNameFromProps != null && methodRefrenceNameFromProps.split("\\>").length - i > 1) {
                    i++;
                    rowCount = writeDataInsideSheet((Collection) columnValue, tabData, sheet, rowCount, prop, excelSheet, workbook, i, classes);
                    i--;
                } else if (columnValue instanceof Collection) {
                    Collection<E> childEntity = (Collection) columnValue;
                    for (E childEntityRow : childEntity) {
                        row = excelSheet.createRow(rowCount++);
                        columnCount = 0;
                        Class<? extends Object> childClassz = childEntityRow.getClass();
                        classes.add(childEntityRow);
                        // A tab with one field or none falls back to every declared field of the
                        // child class, in declaration order. The header row still comes from the
                        // tab's own list.
                        if (tabData.get(sheet).size() <= 1) {
                            fieldData = getAllFieldsinClass(childClassz);
                        } else {
                            fieldData = tabData.get(sheet);
                        }
                        for (ExportTreeModel selectedChildField : fieldData) {
                            boolean isBreak = false;
                            // Searches the stack from the innermost object outwards, so a child's
                            // getter wins over a getter of the same name on an ancestor. The first
                            // object with a get- or is-prefixed method supplies the cell, and the
                            // search stops. When no object has one, the check at index 0 advances
                            // the column once and leaves the cell empty, so later values stay
                            // aligned with the headers.
                            for (int j = classes.size() - 1; j >= 0; j--) {
                                HSSFCell cel = row.createCell(columnCount);
                                try {
                                    childMethod = classes.get(j).getClass().getMethod("get" + StringUtils.capitalize(selectedChildField.getValue()));
                                    isBreak = true;
                                } catch (NoSuchMethodException e) {
                                    try {
                                        childMethod = classes.get(j).getClass().getMethod("is" + StringUtils.capitalize(
                                                selectedChildField.getValue()));
                                        isBreak = true;
                                    } catch (NoSuchMethodException ex) {
                                        if (j == 0) {
                                            columnCount++;
                                        }
                                        continue;
                                    } catch (Exception ex) {
                                        if (j == 0) {
                                            columnCount++;
                                        }
                                        continue;
                                    }
                                }
                                try {
                                    childValue = childMethod.invoke(classes.get(j), (Object[]) null);
                                    setValueOfCell(workbook, cel, childValue, false);
                                    columnCount++;
                                } catch (IllegalAccessException | InvocationTargetException e) {
                                    // A failing call on an object higher up the stack falls back
                                    // to the objects below it without moving the column; only a
                                    // failure at the bottom of the stack advances it.
                                    if (j == 0) {
                                        columnCount++;
                                    }
                                    continue;
                                }

                                if (isBreak) {
                                    break;
                                }
                            }

                        }
                        // Pops the child, so the next child starts from the same stack.
                        classes.remove(childEntityRow);
                    }
                } else {
                    boolean pushedValue = false;
                    // A single non-collection value is pushed as an extra layer only when its
                    // class name contains the capitalized segment name, for example a getter
                    // "prescription" returning an object whose class name contains "Prescription".
                    // Its fields can then fill cells of this entity's single row.
                    if (columnValue != null && columnValue.getClass() != null && columnValue.getClass().getName().contains(StringUtils.capitalize(methodRefrenceName))) {
                        classes.add(columnValue);
                        pushedValue = true;
                    }
                    row = excelSheet.createRow(rowCount++);
                    // Same innermost-first lookup as the collection branch, writing one row for
                    // the entity. Only this branch and the catch branch set column widths.
                    for (ExportTreeModel selectedField : tabData.get(sheet)) {
                        boolean isBreak = false;
                        for (int j = classes.size() - 1; j >= 0; j--) {
                            try {
                                method = classes.get(j).getClass().getMethod("get" + StringUtils.capitalize(selectedField.getValue()));
                                isBreak = true;
                            } catch (NoSuchMethodException e) {
                                try {
                                    method = classes.get(j).getClass().getMethod("is" + StringUtils.capitalize(
                                            selectedField.getValue()));
                                    isBreak = true;
                                } catch (NoSuchMethodException ex) {
                                    if (j == 0) {
                                        columnCount++;
                                    }
                                    continue;
                                }
                            }
                            try {
                                columnValue = method.invoke(classes.get(j),
                                        (Object[]) null);
                                HSSFCell cel = row.createCell(columnCount);
                                setValueOfCell(workbook, cel, columnValue, false);
                                excelSheet.setColumnWidth(columnCount, 5000);
                                columnCount++;
                            } catch (IllegalAccessException | InvocationTargetException e) {
                                if (j == 0) {
                                    columnCount++;
                                }
                                continue;
                            }
                            if (isBreak) {
                                break;
                            }
                        }

                    }
                    // Pops only what this branch pushed, so the stack is back to its earlier state
                    // for the next entity.
                    if (pushedValue) {
                        classes.remove(classes.size() - 1);
                    }
                }
            } catch (NoSuchMethodException ex) {
                // Reached when the path getter is missing on this entity, including the null-path
                // case. One row is written from the entity's own getters only, and a field with no
                // getter leaves its column empty.
                row = excelSheet.createRow(rowCount++);
                for (ExportTreeModel selectedField : tabData.get(sheet)) {
                    try {
                        method = voClassz.getMethod("get" + StringUtils.capitalize(selectedField.getValue()));
                    } catch (NoSuchMethodException e) {
                        try {
                            method = voClassz.getMethod("is" + StringUtils.capitalize(selectedField.getValue()));
                        } catch (NoSuchMethodException exx) {
                            columnCount++;
                            continue;
                        } catch (Exception exx) {
                            columnCount++;
                            continue;
                        }
                    }
                    columnValue = method.invoke(entityVO, (Object[]) null);
                    HSSFCell cel = row.createCell(columnCount);
                    setValueOfCell(workbook, cel, columnValue, false);
                    excelSheet.setColumnWidth(columnCount, 5000);
                    columnCount++;
                }
            } catch (Exception nse) {
                // Any other exception from the path walk is logged, and rows already written stay
                // in place. The entity is still popped below.
                log.error(" invalid column ", nse);
            }
            classes.remove(entityVO);
        }
        return rowCount;
    }

    /**
     * Variant of writeDataInsideSheet for the daily report, with the same path walk and stack. It
     * differs in three ways. A null collection writes nothing. An entity with a null path value is
     * not skipped. Each cell is looked up through getValueFromObjects over the stack plus the
     * extra objects from getExtraObjects, and dates are shown with their time.
     */
    private static <T, E> int writeDataInsideSheetForDailyReport(
            final Collection<T> entityData,
            final Map<String, Collection<ExportTreeModel>> tabData, final String sheet, int rowCount,
            final Properties prop,
            final HSSFSheet excelSheet, final HSSFWorkbook workbook, final int i, final List classes) throws Exception {

        // A null collection, such as a null value found partway down the path, writes no rows and
        // returns rowCount unchanged.
        if (entityData != null) {
            for (T entityVO : entityData) {
                int columnCount = 0;
                Class<? extends Object> voClassz = entityVO.getClass();
                classes.add(entityVO);
                Method method
                        = null;

                HSSFRow row = null;

                Object columnValue = null;
                Collection<ExportTreeModel> fieldData
                        = null;
                String methodRefrenceName = null;
                String methodRefrenceNameFromProps = null;

                try {
                    methodRefrenceNameFromProps = prop.getProperty(sheet + "_METHOD");
                    methodRefrenceName = methodRefrenceNameFromProps != null ? methodRefrenceNameFromProps.split("\\>")[i] : null;
                    method = voClassz.getMethod("get" + StringUtils.capitalize(methodRefrenceName));
                    columnValue = method.invoke(entityVO, (Object[]) null);

                    if (methodRefrenceNameFromProps != null && methodRefrenceNameFromProps.split("\\>").length - i > 1) {
                        // Passing i + 1 leaves i unchanged for the next entity at this level.
                        rowCount = writeDataInsideSheetForDailyReport((Collection) columnValue, tabData, sheet, rowCount, prop, excelSheet, workbook, i + 1, classes);
                    } else if (columnValue instanceof Collection) {
                        Collection<E> childEntity = (Collection) columnValue;
                        for (E childEntityRow : childEntity) {
                            row = excelSheet.createRow(rowCount++);
                            columnCount = 0;
                            Class<? extends Object> childClassz = childEntityRow.getClass();
                            classes.add(childEntityRow);
                            if (tabData.get(sheet).size() <= 1) {
                                fieldData = getAllFieldsinClass(childClassz);
                            } else {
                                fieldData = tabData.get(sheet);
                            }
                            // The extra objects come first and the stack is appended after them.
                            // getValueFromObjects scans from the end, so it tries the stack
                            // innermost-first and the extra objects only after that. The list is
                            // rebuilt for each child, because the key value used to pick extra
                            // objects comes from the current stack.
                            List extraObjects = (List) getExtraObjects(classes, prop, sheet);
                            extraObjects.addAll(classes);
                            for (ExportTreeModel selectedChildField : fieldData) {
                                columnCount
                                        = (int) getValueFromObjects(extraObjects, columnCount, row, selectedChildField, workbook, prop, sheet);
                            }
                            classes.remove(childEntityRow);
                        }
                    } else {
                        boolean pushedValue = false;
                        if (columnValue != null && columnValue.getClass() != null && columnValue.getClass().getName().contains(StringUtils.capitalize(methodRefrenceName))) {
                            classes.add(columnValue);
                            pushedValue = true;
                        }
                        row = excelSheet.createRow(rowCount++);
                        List extraObjects = (List) getExtraObjects(classes, prop, sheet);
                        extraObjects.addAll(classes);
                        for (ExportTreeModel selectedField : tabData.get(sheet)) {
                            columnCount
                                    = (int) getValueFromObjects(extraObjects, columnCount, row, selectedField, workbook, prop, sheet);
                        }
                        if (pushedValue) {
                            classes.remove(classes.size() - 1);
                        }
                    }
                } catch (NoSuchMethodException ex) {
                    // Path getter missing: one row is built from the stack alone, without extra
                    // objects. The entity is on top of the stack, so its own getters are tried
                    // first.
                    row = excelSheet.createRow(rowCount++);
                    for (ExportTreeModel selectedField : tabData.get(sheet)) {
                        columnCount = (int) getValueFromObjects(classes, columnCount, row, selectedField, workbook, prop, sheet);
                    }
                } catch (Exception nse) {
                    log.error(" invalid column ", nse);
                }
                classes.remove(entityVO);
            }
        }
        return rowCount;
    }

    /**
     * Writes one field into row at columnCount and returns the next column index, boxed. objects
     * is scanned from its last element to its first, and the first object with a public get- or
     * is-prefixed method for the field supplies the value. For objects [order, item] and the field
     * "quantity", item's getter is used if it exists, and order's otherwise. A field that neither
     * object has leaves an empty cell; either way a non-empty list gives columnCount + 1, keeping
     * columns in step with the header row.
     */
    private static Object getValueFromObjects(final List objects, int columnCount, final HSSFRow row,
            final ExportTreeModel selectedField, final HSSFWorkbook workbook, final Properties prop, final String sheet) throws Exception {
        Method childMethod
                = null;
        Object childValue = null;

        boolean isBreak = false;
        int j = 0;
        for (j = objects.size() - 1; j >= 0; j--) {
            HSSFCell cel = row.createCell(columnCount);
            try {
                childMethod = objects.get(j).getClass().getMethod("get" + StringUtils.capitalize(selectedField.getValue()));
                isBreak = true;
            } catch (NoSuchMethodException e) {
                try {
                    childMethod = objects.get(j).getClass().getMethod("is" + StringUtils.capitalize(selectedField.getValue()));
                    isBreak = true;

                } catch (NoSuchMethodException ex) {
                    // Only when even the bottom object lacks the getter does the column advance,
                    // so a field is counted once however many objects were tried.
                    if (j == 0) {
                        columnCount++;
                    }

                    continue;
                } catch (Exception ex) {
                    if (j == 0) {
                        columnCount++;
                    }
                    continue;

                }
            }
            try {
                childValue = childMethod.invoke(objects.get(j), (Object[]) null);
                setValueOfCell(workbook, cel, childValue, true);
                // Dates here always include the time, because showTimeStamp is passed as true.
                columnCount++;
            } catch (IllegalAccessException | InvocationTargetException e) {

                if (j == 0) {
                    columnCount++;
                }
                continue;
            }
            if (isBreak) {
                break;
            }
        }
        return columnCount;

    }

    /**
     * Collects helper objects for a daily-report row. The property sheet + "_EXTRA_METHODS" lists
     * getter names separated by commas, and sheet + "_COMPARISON_PROPERTY" names a key property.
     * Walking the objects from the innermost outwards, it calls each listed getter on each object.
     * A collection result is narrowed to the element whose key equals the key value, and non-null
     * results are returned in the order found.
     */
    private static Collection getExtraObjects(final List objects, final Properties prop, final String sheet) throws Exception {
        Object txnid = null;
        String txnidProp = prop.getProperty(sheet + "_COMPARISON_PROPERTY");
        Collection vos = getAsList(prop.getProperty(sheet + "_EXTRA_METHODS"));
        Collection extraObjectsTocheckValue = new ArrayList();
        // Starting the iterator at size() and moving backwards visits the stack innermost-first.
        ListIterator iter = objects.listIterator(objects.size());
        while (iter.hasPrevious()) {
            Object obj = iter.previous();
            for (Object vo : vos) {
                try {
                    try {
                        // The key value is read once, from the innermost object that has the key
                        // getter and returns a non-null value. Objects without that getter are
                        // passed over without logging.
                        if (txnid == null) {
                            txnid = obj.getClass().getMethod("get" + StringUtils.capitalize(txnidProp)).invoke(obj, (Object[]) null);
                        }
                    } catch (NoSuchMethodException e) {
                    }
                    Object valueObject = obj.getClass().getMethod("get" + StringUtils.capitalize((String) vo)).invoke(obj, (Object[]) null);
                    if (valueObject instanceof Collection) {
                        valueObject = getValueObjectFromCollection(valueObject, prop, txnid, txnidProp);
                    }
                    if (valueObject != null) {
                        extraObjectsTocheckValue.add(valueObject);
                    }
                } catch (NoSuchMethodException e) {
                    // An object that lacks a listed getter is logged at error level and the walk
                    // continues. Other reflection failures reach the caller.
                    log.error(e.getMessage(), e);
                }
            }
        }
        return extraObjectsTocheckValue;
    }

    /**
     * Returns the first element whose key getter result equals txnid, or null when none matches.
     * An element without the key getter throws NoSuchMethodException, which getExtraObjects logs
     * before moving on to the next listed getter.
     */
    private static Object getValueObjectFromCollection(final Object valueObject, final Properties prop, final Object txnid,
            final String txnidProp) throws Exception {
        for (Object obj : (Collection) valueObject) {
            Object txnidnew = obj.getClass().getMethod("get" + StringUtils.capitalize(txnidProp)).invoke(obj, (Object[]) null);
            if (txnid.equals(txnidnew)) {
                return obj;
            }
        }
        return null;
    }

    /**
     * Single-level .xls tab export: one sheet per tabData entry, where key + "_METHOD" names one
     * getter on each entity, without a '>' path. A collection result gives one row per element,
     * filling each column from the element's getter, or from the entity's when the element has
     * none. Any other result, including null, gives one row from the entity's own getters.
     */
    public static <T, E> HSSFWorkbook writeEntityDataToExcel(final List<T> entityData,
            final Map<String, Collection<ExportTreeModel>> tabData, final String sheetName, final String title) throws Exception {
        HSSFWorkbook workbook = new HSSFWorkbook();
        Properties prop = new Properties();
        try (InputStream input = ObjectToExcelConverter.class.getResourceAsStream("/ExportFieldMappings.properties");) {
            prop.load(input);
        }
        for (Map.Entry<String, Collection<ExportTreeModel>> entry : tabData.entrySet()) {
            String sheetTitle = prop.getProperty(entry.getKey());
            HSSFSheet excelSheet
                    = workbook.createSheet(sheetTitle);
            int rowCount = setSheetTitleAndColumnNames(tabData, workbook, sheetTitle, entry.getKey(), excelSheet);

            for (T entityVO : entityData) {
                int columnCount = 0;
                HSSFRow row = null;

                // Taken from the first entity for every entity, so all of entityData must be of
                // that class.
                Class<? extends Object> voClassz = entityData.get(0).getClass();
                Method method
                        = null;
                Method childMethod = null;
                Object childValue = null;
                Object columnValue = null;
                Collection<ExportTreeModel> fieldData
                        = null;
                try {
                    // A missing _METHOD property makes the getter name "getnull", which leads to
                    // the NoSuchMethodException branch and a single row from the entity's getters.
                    method = voClassz.getMethod("get" + StringUtils.capitalize(prop.getProperty(entry.getKey() + "_METHOD")));
                    columnValue = method.invoke(entityVO, (Object[]) null);

                    if (columnValue instanceof Collection) {
                        Collection<E> childEntity = (Collection) columnValue;
                        for (E childEntityRow : childEntity) {
                            row = excelSheet.createRow(rowCount++);
                            columnCount = 0;

                            Class<? extends Object> childClassz = childEntityRow.getClass();
                            // One field or none means every declared field of the element's class
                            // is exported.
                            if (entry.getValue().size() <= 1) {
                                fieldData = getAllFieldsinClass(childClassz);
                            } else {
                                fieldData = entry.getValue();
                            }
                            for (ExportTreeModel selectedChildField : fieldData) {

                                HSSFCell cel = row.createCell(columnCount);
                                try {
                                    // Lookup order is element get, element is, entity get, entity
                                    // is. A field that none of them has advances the column and
                                    // leaves it empty.
                                    childMethod = childClassz.getMethod("get" + StringUtils.capitalize(selectedChildField.getValue()));
                                } catch (NoSuchMethodException e) {
                                    try {
                                        childMethod = childClassz.getMethod("is" + StringUtils.capitalize(selectedChildField.getValue()));
                                    } catch (NoSuchMethodException ex) {
                                        try {
                                            childMethod = voClassz.getMethod("get" + StringUtils.capitalize(selectedChildField.getValue()));
                                        } catch (NoSuchMethodException iex) {
                                            try {
                                                childMethod = voClassz.getMethod("is" + StringUtils.capitalize(selectedChildField.getValue()));
                                            } catch (NoSuchMethodException iexx) {
                                                columnCount++;
                                                continue; // move to next field of the outer loop
                                            }
                                        }
                                    } catch (Exception ex) {
                                        columnCount++;
                                        continue; // move to next field of the outer loop
                                    }
                                }
                                // When the method came from the entity's class, calling it on the
                                // element throws IllegalArgumentException, and the catch calls it
                                // on the entity instead. An exception from that second call goes
                                // to the outer handler, which logs it and stops this entity's
                                // remaining rows.
                                try {
                                    childValue = childMethod.invoke(childEntityRow, (Object[]) null);
                                } catch (Exception ex) {
                                    childValue = childMethod.invoke(entityVO, (Object[]) null);

                                }
                                setValueOfCell(workbook, cel, childValue, false);
                                columnCount++;
                            }
                        }

                    } else {
                        // Non-collection path value: a single row from the entity's getters, with
                        // column widths set.
                        row = excelSheet.createRow(rowCount++);
                        for (ExportTreeModel selectedField : entry.getValue()) {

                            try {
                                method = voClassz.getMethod("get" + StringUtils.capitalize(selectedField.getValue()));
                            } catch (NoSuchMethodException e) {
                                try {
                                    method = voClassz.getMethod("is" + StringUtils.capitalize(selectedField.getValue()));
                                } catch (NoSuchMethodException ex) {
                                    columnCount++;
                                    continue;
                                }
                            }
                            columnValue = method.invoke(entityVO, (Object[]) null);
                            HSSFCell cel = row.createCell(columnCount);
                            setValueOfCell(workbook, cel, columnValue, false);
                            excelSheet.setColumnWidth(columnCount, 5000);
                            columnCount++;
                        }
                    }
                } catch (NoSuchMethodException ex) {
                    row = excelSheet.createRow(rowCount++);
                    for (ExportTreeModel selectedField : entry.getValue()) {

                        try {
                            method = voClassz.getMethod("get" + StringUtils.capitalize(selectedField.getValue()));
                        } catch (NoSuchMethodException e) {
                            try {
                                method = voClassz.getMethod("is" + StringUtils.capitalize(selectedField.getValue()));
                            } catch (NoSuchMethodException exx) {
                                columnCount++;
                                continue;
                            }
                        }
                        columnValue = method.invoke(entityVO, (Object[]) null);
                        HSSFCell cel = row.createCell(columnCount);
                        setValueOfCell(workbook, cel, columnValue, false);
                        excelSheet.setColumnWidth(columnCount, 5000);
                        columnCount++;
                    }
                } catch (Exception nse) {
                    log.error(" invalid column ", nse);
                }
            }
        }
        return workbook;
    }

    /**
     * Writes the title block through addSummary with no summary, which puts the title at row 0,
     * column 5 and leaves rows 1 and 2 empty. It then writes a styled header row at row 3 from
     * each field's export name and returns 4, the first data row.
     */
    private static int setSheetTitleAndColumnNames(final Map<String, Collection<ExportTreeModel>> tabData,
            final HSSFWorkbook workbook, final String sheetTitle, final String sheet, final HSSFSheet excelSheet)
            throws Exception {
        int rowCount = addSummary(workbook, excelSheet, null, sheetTitle, false);
        int columnCount = 0;
        HSSFRow row = excelSheet.createRow(rowCount++);
        HSSFCellStyle style = getHeaderCellStyle(workbook);

        short headercounter = 0;
        for (ExportTreeModel selectedField : tabData.get(sheet)) {
            HSSFCell cel = row.createCell(columnCount++);

            // Header text comes from getExportName while data lookups use getValue, so the label
            // shown and the getter name are independent.
            cel.setCellValue(WordUtils.capitalizeFully(splitCamelCase(selectedField.getExportName()), new char[] { '.' }));
            cel.setCellStyle(style);
            excelSheet.setColumnWidth(headercounter, 5000);
            headercounter++;
        }
        return rowCount;
    }

    /**
     * Builds export entries for every declared field except serialVersionUID. value holds the raw
     * field name, which the writers turn into a getter name, and name holds its split form; only
     * these two are set here.
     */
    private static List<ExportTreeModel> getAllFieldsinClass(final Class<?> clazz) throws Exception {
        List<ExportTreeModel> fieldNames = new ArrayList<ExportTreeModel>();
        Field[] fields = clazz.getDeclaredFields();
        int i = 0;
        for (i = 0; i < fields.length; i++) {
            if (!"serialVersionUID".equals(fields[i].getName())) {
                ExportTreeModel modelVO = new ExportTreeModel();
                modelVO.setName(splitCamelCase(fields[i].getName()));
                modelVO.setValue(fields[i].getName());
                fieldNames.add(modelVO);
            }
        }
        return fieldNames;
    }

    /**
     * XSSF twin of writeEntityDataToExcel with the same row logic. Because it goes through the
     * Workbook overloads, titles are merged over row 0, columns 5 to 30, dates use dd-mm-yyyy,
     * null values become two spaces, and text is left-aligned while numbers are right-aligned.
     */
    public static <T, E> Workbook writeDataToExcel(final List<T> entityData,
            final Map<String, Collection<ExportTreeModel>> tabData, final String sheetName, final String title) throws Exception {
        Workbook workbook = new XSSFWorkbook();
        Properties prop = new Properties();

        try (InputStream input = ObjectToExcelConverter.class.getResourceAsStream("/ExportFieldMappings.properties")) {
            prop.load(input);
        }

        for (Map.Entry<String, Collection<ExportTreeModel>> entry : tabData.entrySet()) {
            String sheetTitle = prop.getProperty(entry.getKey());
            Sheet excelSheet
                    = workbook.createSheet(sheetTitle);
            int rowCount = setSheetTitleAndColumnNames(tabData, workbook, sheetTitle, entry.getKey(), excelSheet);

            for (T entityVO : entityData) {
                int columnCount = 0;
                Row row = null;
                // As in the .xls version, all entities must share the first entity's class.
                Class<? extends Object> voClassz = entityData.get(0).getClass();
                Method method
                        = null;
                Method childMethod = null;
                Object childValue = null;
                Object columnValue = null;
                Collection<ExportTreeModel> fieldData
                        = null;
                try {
                    method = voClassz.getMethod("get" + StringUtils.capitalize(prop.getProperty(entry.getKey() + "_METHOD")));
                    columnValue = method.invoke(entityVO, (Object[]) null);
                    // For multiple objects
                    if (columnValue instanceof Collection) {
                        Collection<E> childEntity = (Collection) columnValue;
                        for (E childEntityRow : childEntity) {
                            row = excelSheet.createRow(rowCount++);
                            columnCount = 0;

                            Class<? extends Object> childClassz = childEntityRow.getClass();
                            if (entry.getValue().size() <= 1) {
                                fieldData = getAllFieldsinClass(childClassz);
                            } else {
                                fieldData = entry.getValue();
                            }
                            for (ExportTreeModel selectedChildField : fieldData) {

                                Cell cel = row.createCell(columnCount);
                                try {
                                    childMethod = childClassz.getMethod("get" + StringUtils.capitalize(selectedChildField.getValue()));
                                } catch (NoSuchMethodException e) {
                                    try {
                                        childMethod = childClassz.getMethod("is" + StringUtils.capitalize(selectedChildField.getValue()));
                                    } catch (NoSuchMethodException ex) {
                                        try {
                                            childMethod = voClassz.getMethod("get" + StringUtils.capitalize(selectedChildField.getValue()));
                                        } catch (NoSuchMethodException iex) {
                                            try {
                                                childMethod = voClassz.getMethod("is" + StringUtils.capitalize(selectedChildField.getValue()));
                                            } catch (NoSuchMethodException iexx) {
                                                columnCount++;
                                                continue; // move to next field of the outer loop
                                            }
                                        }
                                    } catch (Exception ex) {
                                        columnCount++;
                                        continue; // move to next field of the outer loop
                                    }
                                }
                                try {
                                    childValue = childMethod.invoke(childEntityRow, (Object[]) null);
                                } catch (Exception ex) {
                                    childValue = childMethod.invoke(entityVO, (Object[]) null);

                                }
                                setValueOfCell(workbook, cel, childValue, false);
                                columnCount++;
                            }
                        }

                    } else {
                        row = excelSheet.createRow(rowCount++);
                        for (ExportTreeModel selectedField : entry.getValue()) {

                            try {
                                method = voClassz.getMethod("get" + StringUtils.capitalize(selectedField.getValue()));
                            } catch (NoSuchMethodException e) {
                                try {
                                    method = voClassz.getMethod("is" + StringUtils.capitalize(selectedField.getValue()));
                                } catch (NoSuchMethodException ex) {
                                    columnCount++;
                                    continue; // move to next column in outer for loop
                                }
                            }
                            columnValue = method.invoke(entityVO, (Object[]) null);
                            Cell cel = row.createCell(columnCount);
                            setValueOfCell(workbook, cel, columnValue, false);
                            excelSheet.setColumnWidth(columnCount, 5000);
                            columnCount++;
                        }
                    }
                } catch (NoSuchMethodException ex) {
                    row = excelSheet.createRow(rowCount++);
                    for (ExportTreeModel selectedField : entry.getValue()) {

                        try {
                            method = voClassz.getMethod("get" + StringUtils.capitalize(selectedField.getValue()));
                        } catch (NoSuchMethodException e) {
                            try {
                                method = voClassz.getMethod("is" + StringUtils.capitalize(selectedField.getValue()));
                            } catch (NoSuchMethodException exx) {
                                columnCount++;
                                continue;
                            }
                        }
                        columnValue = method.invoke(entityVO, (Object[]) null);
                        Cell cel = row.createCell(columnCount);
                        setValueOfCell(workbook, cel, columnValue, false);
                        excelSheet.setColumnWidth(columnCount, 5000);
                        columnCount++;
                    }
                } catch (Exception nse) {
                    log.error(" invalid column ", nse);
                }
            }
        }
        return workbook;
    }

    /**
     * Generic-workbook counterpart of the .xls header writer. The addSummary overload it calls
     * also merges row 0 across columns 5 to 30 for the title. Returns 4, the first data row.
     */
    private static int setSheetTitleAndColumnNames(final Map<String, Collection<ExportTreeModel>> tabData,
            final Workbook workbook, final String sheetTitle, final String sheet, final Sheet excelSheet) throws Exception {
        int rowCount = addSummary(workbook, excelSheet, null, sheetTitle, false, null);
        int columnCount = 0;
        Row row = excelSheet.createRow(rowCount++);
        CellStyle style = getHeaderCellStyle(workbook);

        short headercounter = 0;
        for (ExportTreeModel selectedField : tabData.get(sheet)) {
            Cell cel = row.createCell(columnCount++);

            cel.setCellValue(WordUtils.capitalizeFully(splitCamelCase(selectedField.getExportName()), new char[] { '.' }));
            cel.setCellStyle(style);
            excelSheet.setColumnWidth(headercounter, 5000);
            headercounter++;
        }
        return rowCount;
    }

    /**
     * Workbook-typed version of the summary block. It has the same layout and return value as the
     * .xls one, plus a merged region for the title.
     */
    public static <E> int addSummary(final Workbook workbook, final Sheet sheet, final E summary, final String title,
            final boolean showTimeStamp, final List<Integer> poss) throws Exception {
        int rowCount = 0;
        Row row = sheet.createRow(rowCount++);
        CellStyle style = getHeaderCellStyle(workbook);

        CellStyle titleStyle = getTitleCellStyle(workbook);

        Cell cel = row.createCell(5);

        cel.setCellValue(WordUtils.capitalizeFully(title, new char[] { '.' }));
        cel.setCellStyle(titleStyle);

        row = sheet.createRow(rowCount++);
        int columnCount = 0;
        if (summary != null) {
            List<String> fieldNames = setupFieldsForClass(summary.getClass());
            Class<? extends Object> classz = summary.getClass();
            row = sheet.createRow(rowCount++);

            for (String fieldName : fieldNames) {
                if (columnCount == 12) {
                    row = sheet.createRow(rowCount++);
                    columnCount = 0;
                }
                try {
                    Method method
                            = null;
                    try {
                        method = classz.getMethod("get" + StringUtils.capitalize(fieldName));
                    } catch (NoSuchMethodException nse) {
                        method = classz.getMethod("is" + StringUtils.capitalize(fieldName));
                    }

                    Object value = method.invoke(summary, (Object[]) null);
                    Cell cell = row.createCell(columnCount++);
                    cell.setCellValue(WordUtils.capitalizeFully(splitCamelCase(fieldName), new char[] { '.' }));
                    cell.setCellStyle(style);
                    cell = row.createCell(columnCount++);
                    setValueOfCell(workbook, cell, value, showTimeStamp);
                    sheet.setColumnWidth(columnCount, 5000);
                    columnCount++;
                } catch (NoSuchMethodException | IllegalAccessException | InvocationTargetException e) {
                    log.error(" invalid column", e);
                }
            }
            row = sheet.createRow(rowCount++);
        }

        row = sheet.createRow(rowCount++);
        // poss holds firstRow, lastRow, firstColumn and lastColumn, the order CellRangeAddress
        // takes them in, so a non-empty list needs all four. Without it, the merge spans row 0
        // from column 5, where the title is, to column 30.
        if (null != poss && poss.size() != 0) {
            sheet.addMergedRegion(
                    new CellRangeAddress(poss.get(0), poss.get(1), poss.get(2), poss.get(3)));
        } else {
            sheet.addMergedRegion(new CellRangeAddress(0, 0, 5, 30));
        }
        return rowCount;
    }

    /**
     * Adds top vertical alignment to the header look. Each call creates a new style and font, and
     * the writers call it a fixed number of times per sheet rather than once per cell.
     */
    private static CellStyle getHeaderCellStyle(final Workbook workbook) {
        CellStyle style = workbook.createCellStyle();
        style.setFillForegroundColor(GREY_25_PERCENT_INDEX);
        style.setFillPattern(CellStyle.SOLID_FOREGROUND);
        style.setVerticalAlignment(CellStyle.VERTICAL_TOP);
        Font font = workbook.createFont();
        font.setFontName(FONT_ARIAL);
        font.setFontHeightInPoints((short) 10);
        font.setBoldweight(Font.BOLDWEIGHT_BOLD);
        style.setFont(font);
        return style;
    }

    /**
     * Title style: the header style with 14-point text.
     */
    private static CellStyle getTitleCellStyle(final Workbook workbook) {
        CellStyle style = workbook.createCellStyle();
        style.setFillForegroundColor(GREY_25_PERCENT_INDEX);
        style.setFillPattern(CellStyle.SOLID_FOREGROUND);
        style.setVerticalAlignment(CellStyle.VERTICAL_TOP);
        Font font = workbook.createFont();
        font.setFontName(FONT_ARIAL);
        font.setFontHeightInPoints((short) 14);
        font.setBoldweight(Font.BOLDWEIGHT_BOLD);
        style.setFont(font);
        return style;
    }

    /**
     * Generic-workbook cell writer with the same type dispatch as the .xls one, but with these
     * differences. Every non-null value is first right-aligned; strings, characters, dates and
     * calendars are then left-aligned. Dates use dd-mm-yyyy, with hh:mm added when showTimeStamp
     * is set. Float gets no fixed format. Null is written as two spaces instead of an empty
     * string.
     */
    private static void setValueOfCell(final Workbook workbook, final Cell cel, final Object value, final boolean showTimeStamp) {
        if (value != null) {
            CellUtil.setAlignment(cel, workbook, CellStyle.ALIGN_RIGHT);// default is right alignment
            if (value instanceof String) {
                cel.setCellValue(((String) value));
                CellUtil.setAlignment(cel, workbook, CellStyle.ALIGN_LEFT);
            } else if (value instanceof Long) {
                cel.setCellValue(((Long) value));
            } else if (value instanceof Integer) {
                cel.setCellValue(((Integer) value));
            } else if (value instanceof Double) {
                cel.setCellValue(((Double) value));
            } else if (value instanceof Float) {
                cel.setCellValue(((Float) value));
            } else if (value instanceof BigDecimal) {
                cel.setCellValue(((BigDecimal) value).doubleValue());
            } else if (value instanceof Character) {
                cel.setCellValue(((Character) value).charValue());
                CellUtil.setAlignment(cel, workbook, CellStyle.ALIGN_LEFT);
            } else if (value instanceof Date) {
                // Date and Calendar cells get a left-aligned date style, reusing a matching
                // existing style, so the style count stays bounded.
                DataFormat format = workbook.createDataFormat();
                // createDataFormat returns the workbook's format table, and getFormat adds the
                // pattern to it only if it is not already there.
                CellUtil.setAlignment(cel, workbook, CellStyle.ALIGN_LEFT);
                if (showTimeStamp) {
                    CellUtil.setCellStyleProperty(cel, workbook, CellUtil.DATA_FORMAT, format.getFormat("dd-mm-yyyy hh:mm"));
                } else {
                    CellUtil.setCellStyleProperty(cel, workbook, CellUtil.DATA_FORMAT, format.getFormat("dd-mm-yyyy"));
                }
                cel.setCellValue((Date) value);
            } else if (value instanceof Boolean) {
                cel.setCellValue(((Boolean) value) ? "YES" : "NO");
            } else if (value instanceof Calendar) {
                DataFormat format = workbook.createDataFormat();
                CellUtil.setAlignment(cel, workbook, CellStyle.ALIGN_LEFT);
                CellUtil.setCellStyleProperty(cel, workbook, CellUtil.DATA_FORMAT, format.getFormat("dd-mm-yyyy"));
                cel.setCellValue(((Calendar) value).getTime());
            } else {
                cel.setCellValue("");
            }
        } else {
            cel.setCellValue("  ");
        }
    }

    /**
     * Splits str on any of the characters in separator, trims each part and drops blank ones;
     * StringUtils.split treats separator as a set of characters and merges adjacent separators.
     * Null or blank input gives an empty list. For example " a, ,b ,," with "," gives [a, b].
     */
    public static List<String> getAsList(final String str, final String separator) {
        List<String> lst = null;
        if (StringUtils.isNotBlank(str)) {
            String[] arr = StringUtils.split(StringUtils.trim(str), separator);
            lst = new ArrayList<String>();
            for (String val : arr) {
                String valTrimmed = val.trim();
                if (StringUtils.isNotBlank(valTrimmed)) {
                    lst.add(valTrimmed);
                }
            }
        }

        return (lst == null ? new ArrayList<String>(0) : lst);
    }

    /**
     * Comma-separated form, used here for the _EXTRA_METHODS property.
     */
    public static List<String> getAsList(final String str) {
        return getAsList(str, ",");
    }

    /**
     * Builds a new streaming workbook holding one grid sheet. Only the last 100 rows stay in
     * memory and compressed temporary files hold the rest. The caller writes the workbook out and
     * should call dispose on it to remove those files.
     */
    public static SXSSFWorkbook writeGridToExcelSxssf(final List<ExcelColumnGroup> groups, final List<List<Object>> rows,
            final String sheetName, final String title, final List<String> notes, final int frozenColumns) {
        SXSSFWorkbook workbook = new SXSSFWorkbook(GRID_ROW_WINDOW);
        workbook.setCompressTempFiles(true);
        writeGrid(workbook, groups, rows, sheetName, title, notes, frozenColumns);
        return workbook;
    }

    /**
     * Adds a grid sheet to an existing workbook of any kind, so several grids can share one file.
     * sheetName must not already exist in that workbook.
     */
    public static void addGridSheet(final Workbook workbook, final List<ExcelColumnGroup> groups,
            final List<List<Object>> rows, final String sheetName, final String title, final List<String> notes,
            final int frozenColumns) {
        writeGrid(workbook, groups, rows, sheetName, title, notes, frozenColumns);
    }

    /**
     * Writes a grouped table: an optional title block, two header rows with group titles above
     * column headers, then one row per entry of rows, matching values to columns by position
     * across all groups. Styles are cached per sheet in two maps, so each distinct look is created
     * once. Each row is written once, in order, and only the row just created is touched, which
     * suits SXSSF's sliding window. For a title, two notes, a two-column IDENTITY group and a
     * three-column MEASURE group, the title is row 0, the notes are rows 1 and 2, row 3 is blank,
     * the headers are rows 4 and 5 and data starts at row 6.
     */
    private static Workbook writeGrid(final Workbook workbook, final List<ExcelColumnGroup> groups,
            final List<List<Object>> rows, final String sheetName, final String title, final List<String> notes,
            final int frozenColumns) {
        Sheet sheet = workbook.createSheet(sheetName);
        Map<String, CellStyle> bodyStyles = new HashMap<>();
        Map<String, CellStyle> headerStyles = new HashMap<>();

        // The total width across all groups sets the span of the title and note lines.
        int totalColumns = 0;
        for (ExcelColumnGroup group : groups) {
            totalColumns += group.getColumns().size();
        }

        int rowCount = 0;
        // Notes are written only together with a title, and notes must then be non-null. The extra
        // increment after them leaves one empty row before the headers.
        if (StringUtils.isNotBlank(title)) {
            mergedLine(sheet, rowCount++, totalColumns, title, gridTitleStyle(workbook));
            CellStyle noteStyle = gridNoteStyle(workbook);
            for (String note : notes) {
                mergedLine(sheet, rowCount++, totalColumns, note, noteStyle);
            }
            rowCount++;
        }

        int groupRow = rowCount++;
        int columnRow = rowCount++;
        Row groupHeader = sheet.createRow(groupRow);
        Row columnHeader = sheet.createRow(columnRow);

        int column = 0;
        for (ExcelColumnGroup group : groups) {
            int firstColumn = column;
            boolean edged = startsWithEdge(group);
            for (ExcelColumn definition : group.getColumns()) {
                // Only the first column of a group whose tone is not IDENTITY gets the dark left
                // edge, which marks where that group starts.
                CellStyle headerStyle = headerStyle(workbook, headerStyles, group.getTone(), edged && column == firstColumn);
                Cell cell = columnHeader.createCell(column);
                // A group that spans both header rows leaves its column-header cells empty,
                // because its title is merged down over them.
                cell.setCellValue(group.isSpanningBothHeaderRows() ? "" : definition.getHeader());
                cell.setCellStyle(headerStyle);
                // Group-row cells are created and styled for every column, so the fill covers the
                // whole merged title area.
                groupHeader.createCell(column).setCellStyle(headerStyle);
                sheet.setColumnWidth(column, GRID_COLUMN_WIDTH);
                column++;
            }
            // The group title goes into the group-row cell of its first column. A group needs at
            // least one column, because that cell exists only once a column has been written.
            groupHeader.getCell(firstColumn).setCellValue(group.getTitle());
            // A spanning group merges its first column down over both header rows. Otherwise, a
            // group wider than one column merges its title across the group row; for a group in
            // columns 2 to 4 with the group row at 4, the region is row 4, columns 2 to 4.
            if (group.isSpanningBothHeaderRows()) {
                sheet.addMergedRegion(new CellRangeAddress(groupRow, columnRow, firstColumn, firstColumn));
            } else if ((column - firstColumn) > 1) {
                sheet.addMergedRegion(new CellRangeAddress(groupRow, groupRow, firstColumn, column - 1));
            }
        }

        for (List<Object> values : rows) {
            Row row = sheet.createRow(rowCount++);
            int index = 0;
            for (ExcelColumnGroup group : groups) {
                boolean edged = startsWithEdge(group);
                boolean first = true;
                for (ExcelColumn definition : group.getColumns()) {
                    // Values are matched by position across groups. A short row leaves its
                    // trailing cells empty but still styled, so group edges continue down the
                    // sheet.
                    Object value = (index < values.size() ? values.get(index) : null);
                    setGridCell(row.createCell(index), value,
                            bodyStyle(workbook, bodyStyles, value, definition, edged && first));
                    first = false;
                    index++;
                }
            }
        }

        // Freezes frozenColumns columns on the left and every row up to and including the
        // column-header row. With the column headers on row 5, the top six rows stay visible.
        sheet.createFreezePane(frozenColumns, columnRow + 1);
        return workbook;
    }

    /**
     * Writes text into column 0 of a new row and styles a cell in every table column, so the style
     * covers the whole line. The line is merged across the table when the table is wider than one
     * column. With no columns at all, one cell is still created so the text has a place.
     */
    private static void mergedLine(final Sheet sheet, final int rowIndex, final int totalColumns, final String text,
            final CellStyle style) {
        Row row = sheet.createRow(rowIndex);
        for (int i = 0; i < Math.max(totalColumns, 1); i++) {
            row.createCell(i).setCellStyle(style);
        }
        row.getCell(0).setCellValue(cleanInvalidXmlChars(text));
        if (totalColumns > 1) {
            sheet.addMergedRegion(new CellRangeAddress(rowIndex, rowIndex, 0, totalColumns - 1));
        }
    }

    private static boolean startsWithEdge(final ExcelColumnGroup group) {
        return ExcelHeaderTone.IDENTITY != group.getTone();
    }

    /**
     * Returns a cached style for a body cell, or null when the cell needs neither a number format
     * nor an edge; setGridCell then leaves the default style. The number format applies only to
     * Number values, so text in a numeric column stays unformatted. The cache key joins format and
     * edge, for example "#,##0.00|false", or "null|true" for an edged cell without a format, so
     * each combination creates one style per sheet.
     */
    private static CellStyle bodyStyle(final Workbook workbook, final Map<String, CellStyle> cache, final Object value,
            final ExcelColumn definition, final boolean edge) {
        String format = (value instanceof Number) ? definition.getNumberFormat() : null;
        if ((null == format) && !edge) {
            return null;
        }
        String key = format + "|" + edge;
        CellStyle style = cache.get(key);
        if (null == style) {
            style = workbook.createCellStyle();
            if (null != format) {
                style.setDataFormat(workbook.createDataFormat().getFormat(format));
            }
            if (edge) {
                darkLeftEdge(style);
            }
            cache.put(key, style);
        }
        return style;
    }

    /**
     * Adds a medium black left border on top of whatever the style already has.
     */
    private static void darkLeftEdge(final CellStyle style) {
        style.setBorderLeft(CellStyle.BORDER_MEDIUM);
        style.setLeftBorderColor(IndexedColors.BLACK.getIndex());
    }

    /**
     * Applies the style first, even for a null value, so empty cells keep group edges. Numbers are
     * stored as double, which is what an Excel numeric cell holds; anything else is stored as its
     * toString, cleaned of XML-invalid characters.
     */
    private static void setGridCell(final Cell cell, final Object value, final CellStyle style) {
        if (null != style) {
            cell.setCellStyle(style);
        }
        if (null == value) {
            return;
        }
        if (value instanceof Number) {
            cell.setCellValue(((Number) value).doubleValue());
            return;
        }
        cell.setCellValue(cleanInvalidXmlChars(value.toString()));
    }

    /**
     * Header styles are cached by tone name and edge flag, for example "MEASURE|true", so each
     * tone needs at most two styles per sheet.
     */
    private static CellStyle headerStyle(final Workbook workbook, final Map<String, CellStyle> cache,
            final ExcelHeaderTone tone, final boolean edge) {
        String key = tone.name() + "|" + edge;
        CellStyle style = cache.get(key);
        if (null == style) {
            style = gridHeaderStyle(workbook, tone);
            if (edge) {
                darkLeftEdge(style);
            }
            cache.put(key, style);
        }
        return style;
    }

    /**
     * Bold 10-point Arial, centred both ways, with a thin bottom border and a solid fill in the
     * tone's colour.
     */
    private static CellStyle gridHeaderStyle(final Workbook workbook, final ExcelHeaderTone tone) {
        Font font = workbook.createFont();
        font.setFontName(FONT_ARIAL);
        font.setFontHeightInPoints((short) 10);
        font.setBoldweight(Font.BOLDWEIGHT_BOLD);
        CellStyle style = workbook.createCellStyle();
        style.setFont(font);
        style.setAlignment(CellStyle.ALIGN_CENTER);
        style.setVerticalAlignment(CellStyle.VERTICAL_CENTER);
        style.setBorderBottom(CellStyle.BORDER_THIN);
        style.setFillForegroundColor(headerColour(tone));
        style.setFillPattern(CellStyle.SOLID_FOREGROUND);
        return style;
    }

    /**
     * Every tone not listed, IDENTITY included, falls through to the grey fill.
     */
    private static short headerColour(final ExcelHeaderTone tone) {
        switch (tone) {
        case MEASURE:
            return IndexedColors.PALE_BLUE.getIndex();
        case TOTAL:
            return IndexedColors.LIGHT_GREEN.getIndex();
        case REFERENCE:
            return IndexedColors.TAN.getIndex();
        default:
            return IndexedColors.GREY_25_PERCENT.getIndex();
        }
    }

    /**
     * Plain 10-point Arial, left-aligned and without fill, for the note lines under the title.
     */
    private static CellStyle gridNoteStyle(final Workbook workbook) {
        Font font = workbook.createFont();
        font.setFontName(FONT_ARIAL);
        font.setFontHeightInPoints((short) 10);
        CellStyle style = workbook.createCellStyle();
        style.setFont(font);
        style.setAlignment(CellStyle.ALIGN_LEFT);
        return style;
    }

    /**
     * Bold 14-point Arial on a grey fill, for the merged title line.
     */
    private static CellStyle gridTitleStyle(final Workbook workbook) {
        Font font = workbook.createFont();
        font.setFontName(FONT_ARIAL);
        font.setFontHeightInPoints((short) 14);
        font.setBoldweight(Font.BOLDWEIGHT_BOLD);
        CellStyle style = workbook.createCellStyle();
        style.setFont(font);
        style.setAlignment(CellStyle.ALIGN_LEFT);
        style.setVerticalAlignment(CellStyle.VERTICAL_CENTER);
        style.setFillForegroundColor(IndexedColors.GREY_25_PERCENT.getIndex());
        style.setFillPattern(CellStyle.SOLID_FOREGROUND);
        return style;
    }
}
