/*
 * Writes an XLSX sheet with a header row and one data row holding a fraction, a very small decimal
 * and a boolean formula. ImportExcelReader reads it back as a map keyed by header, and the test
 * checks that the decimals keep the exact values the sheet holds and that the formula gives the
 * text true.
 */
package dalmelia.cexport.global.excel;

import static org.assertj.core.api.Assertions.assertThat;

import java.io.ByteArrayOutputStream;
import java.util.Map;

import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.junit.jupiter.api.Test;
import org.springframework.mock.web.MockMultipartFile;

class ImportExcelReaderTest {

    @Test
    void fractionsAndBooleanFormulaResultsAreReadAsTheSheetHoldsThem() throws Exception {
        byte[] xlsx;
        try (XSSFWorkbook wb = new XSSFWorkbook(); ByteArrayOutputStream out = new ByteArrayOutputStream()) {
            Row head = wb.createSheet().createRow(0);
            head.createCell(0).setCellValue("매입금액");
            head.createCell(1).setCellValue("환율차");
            head.createCell(2).setCellValue("완납");
            Row row = head.getSheet().createRow(1);
            // 13636363.6 has a fractional part that must survive the read.
            row.createCell(0).setCellValue(13636363.6);
            // 0.0005 is small enough to go wrong if the value is rounded or formatted before it is
            // returned.
            row.createCell(1).setCellValue(0.0005);
            // The formula 1=1 evaluates to the boolean TRUE, not to a number or a string.
            row.createCell(2).setCellFormula("1=1");
            // Evaluating all formulas stores the cached results in the file, so the reader can see
            // the formula's value.
            wb.getCreationHelper().createFormulaEvaluator().evaluateAll();
            wb.write(out);
            xlsx = out.toByteArray();
        }
        ImportExcelReader reader = new ImportExcelReader();
        // No content type is given, and the first map in the result is the data row keyed by the
        // header texts.
        Map<String, String> row = reader.readRows(new MockMultipartFile("file", "a.xlsx", null, xlsx)).get(0);
        assertThat(reader.decimalOf(row, "매입금액")).isEqualByComparingTo("13636363.6");
        assertThat(reader.decimalOf(row, "환율차")).isEqualByComparingTo("0.0005");
        // The boolean result is read as lower-case true.
        assertThat(reader.text(row, "완납")).isEqualTo("true");
    }
}
