/*
 * Builds an XLSX workbook in memory with a header row and two vehicle rows that share a VIN. It
 * uploads the workbook to the vehicle import endpoint and checks that the preview is not
 * committed, that it accepts one row and skips the repeat, and that the repeated row is marked
 * SKIP.
 */
package dalmelia.cexport.api.vehicle;

import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.multipart;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.status;

import dalmelia.cexport.CexportTestSupport;

import java.io.ByteArrayOutputStream;

import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.junit.jupiter.api.Test;
import org.springframework.mock.web.MockMultipartFile;

class VehicleImportServiceTest extends CexportTestSupport {

    @Test
    void previewSkipsARowRepeatingTheVinOfAnEarlierRow() throws Exception {
        // The shipper column names this shipper, so it has to exist before the import reads the
        // rows.
        newShipper("가져오기화주");
        byte[] xlsx;
        try (XSSFWorkbook wb = new XSSFWorkbook(); ByteArrayOutputStream out = new ByteArrayOutputStream()) {
            Sheet sheet = wb.createSheet("차량");
            // The first row is the header the import matches its columns by, and the two data rows
            // differ only in plate while sharing the same 17-character VIN.
            String[][] cells = {
                    {"화주", "차량번호", "차대번호", "차량명", "연식", "차주유형"},
                    {"가져오기화주", "31가3101", "KMHCC00CCCC000031", "아반떼", "2019", "개인"},
                    {"가져오기화주", "31가3102", "KMHCC00CCCC000031", "아반떼", "2019", "개인"}};
            // Every cell is written as a string, including the model year.
            for (int r = 0; r < cells.length; r++) {
                Row row = sheet.createRow(r);
                for (int c = 0; c < cells[r].length; c++) row.createCell(c).setCellValue(cells[r][c]);
            }
            // Writing inside the try block means the bytes are taken before the workbook and
            // stream close.
            wb.write(out);
            xlsx = out.toByteArray();
        }
        // No commit parameter is sent, and the expected response has committed false, so this call
        // only previews.
        mvc.perform(auth(multipart("/api/v1/vehicles/import")
                        .file(new MockMultipartFile("file", "vehicles.xlsx",
                                "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet", xlsx))))
                .andExpect(status().isOk())
                .andExpect(jsonPath("$.committed").value(false))
                .andExpect(jsonPath("$.ok").value(1))
                .andExpect(jsonPath("$.skipped").value(1))
                .andExpect(jsonPath("$.rows[1].status").value("SKIP"));
    }
}
