/*
 * Imports terms from one sheet of an Excel workbook read with jxl and counts how many were
 * inserted, updated, skipped or failed. importTerms walks rows 1 through rowCount, taking the name
 * from column 0 and the description from column 1; row 0 is never read. Each name is looked up in
 * table_definition. An existing term is updated when updateMode is 1 and skipped otherwise, while
 * a new name goes to insertTerm. The public counters accumulate across calls and can be read once
 * importTerms returns.
 */
package acme;

import com.zenrano.xcommon.CLocalization;
import com.zenrano.xcommon.utils.CConversionUtils;
import com.zenrano.xcommon.utils.CTextUtils;
import com.zenrano.xcommon.utils.CTraceUtils;

import java.io.File;
import java.io.IOException;
import java.util.Vector;

import jxl.Cell;
import jxl.Sheet;
import jxl.Workbook;
import jxl.WorkbookSettings;
import jxl.read.biff.BiffException;

public class TermImportThread implements AcmeMarker  {
	private final File file;
	private final int sheetIndex;
	private final int rowCount;
	private final short updateMode;
	private final String sourceLabel;
	private final Vector extraColumns;
	private final CLocalization localization;

	
	int processedRows = 0;
	boolean initialized = false;
	
	public int insertedCount;
	
	/**
	 * Number of terms that failed insertion
	 */
	public int failedCount;

	public int updatedCount;
	
	public int skippedCount;
	
	/**
	 * Only stores the settings; nothing is read until importTerms is called.
	 */
	public TermImportThread(File file, int sheetIndex, int rowCount, short updateMode, String sourceLabel, Vector extraColumns, CLocalization localization, String adminEmail) {
		CTraceUtils.trace((short) 3, AppContext.traceConfig, true, "#thread import #  ", "constructing importing thread...");
		this.file = file;
		this.sheetIndex = sheetIndex;
		this.rowCount = rowCount;
		this.updateMode = updateMode;
		this.sourceLabel = sourceLabel;
		this.extraColumns = extraColumns;
		this.localization = localization;
	}
	
	public void importTerms() {
		Workbook workbook = null;
		Sheet sheet = null;
		try {
			WorkbookSettings ws = new WorkbookSettings();
			// Cp1252 is the encoding jxl uses to decode the workbook's text.
			ws.setEncoding("Cp1252");
			workbook = Workbook.getWorkbook(file, ws);
			sheet = workbook.getSheet(sheetIndex);
		} catch (BiffException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Any failure opening the file or sheet was printed above. With no sheet, the method
		// returns with every counter unchanged.
		if (sheet == null) {
			if (workbook != null)
				workbook.close();
			return;
		}

		try {
			int rowNb = 1;
			Cell cName, cDesc;
			while (rowNb <= rowCount) {
				processedRows++;

				cName = sheet.getCell( 0, rowNb );
				cDesc = sheet.getCell( 1, rowNb );
				
				CTraceUtils.trace((short) 3, AppContext.traceConfig, true, "#thread import #  ", "----------------------------- row " + rowNb + " ---------------------------------");
				// Forbidden characters are replaced before the name is cut with left to 256
				// characters.
				String termName = CTextUtils.left(CTextUtils.replaceForbiddenCharacters(cName.getContents().trim()), 256);
				String termDesc = CConversionUtils.htmlToPseudoHtml(cDesc.getContents().trim());
				CTraceUtils.trace((short) 3, AppContext.traceConfig, true, "#thread import #  ", "creating term: " + termName);
				// A positive id means a term with exactly this name already exists; otherwise the
				// term is inserted.
				int termId = DataAccess.getDefaultEngine().findId("table_definition", "definition_name", termName);
				if (termId > 0) {
					CTraceUtils.trace((short) 2, AppContext.traceConfig, true, "#thread import #  ", "term " + termName + " already exists (id=" + termId + ")");
					if (updateMode == 1) {
						CTraceUtils.trace((short) 3, AppContext.traceConfig, true, "#thread import #  ", "updating term " + termName + "...");
						// updatedCount rises only when the updater reports a positive result. A
						// non-positive result is counted nowhere.
						if (updateTerm(termId, termName, termDesc) > 0)
							++updatedCount;
					} else {
						++skippedCount;
					}
				} else {					
					insertTerm(termName, termDesc);
				}
				rowNb++;
			}
		} finally {
			// The finally closes the workbook even if a cell read or a database call throws
			// partway through the sheet.
			workbook.close();
		}
	}

	private int updateTerm(int termId, String termName, String termDesc) {
		int result;

		// Only the description is written, keyed by the id passed as a string; the stored name is
		// left as it is.
		result = DataAccess.getUpdater().updateTermById("" + termId, termDesc);
        return result;
	}

	private int insertTerm(String termName, String termDesc) {
		int result;
		result = DataAccess.getWriter().insertTerm(termName, termDesc);
		
		// A zero or negative result from the writer counts as a failure and is returned as -1. A
		// positive result is the new id and is returned unchanged.
		if (result <= 0) {
			/* insert failed */
			++failedCount;
			CTraceUtils.trace((short) 1, AppContext.traceConfig, true, "#thread import #  ", "inserting term " + termName + " failed!");
			result = -1;
		} else { /* insert succeeded */
			++insertedCount;
			CTraceUtils.trace((short) 3, AppContext.traceConfig, true, "#thread import #  ", "inserted term " + termName + " - id=" + result);
			CTraceUtils.trace((short) 3, AppContext.traceConfig, true, "#thread import #  ", "inserted term " + termName + " - id=" + result);
		}
		return result;
	}
}
