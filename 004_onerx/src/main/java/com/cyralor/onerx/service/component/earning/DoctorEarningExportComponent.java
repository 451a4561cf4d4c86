package com.cyralor.onerx.service.component.earning;

import com.cyralor.onerx.auth.util.DateTimeUtility;
import com.cyralor.onerx.common.exception.model.ForbiddenAccessException;
import com.cyralor.onerx.common.exception.model.SystemException;
import com.cyralor.onerx.common.exception.model.UserInputException;
import com.cyralor.onerx.model.doctor.DoctorBankDetails;
import com.cyralor.onerx.model.earning.DoctorEarningRow;
import com.cyralor.onerx.model.earning.DoctorEarningSearchRequest;
import com.cyralor.onerx.model.earning.DoctorEarningSearchResponse;
import com.cyralor.onerx.model.earning.DoctorEarningVendorLine;
import com.cyralor.onerx.model.earning.VendorMonthRow;
import com.cyralor.onerx.service.component.UserContext;
import com.cyralor.onerx.service.component.earning.payout.PayoutCalculator;
import com.cyralor.onerx.service.entity.VendorEntity;
import com.cyralor.onerx.service.pojo.ExcelColumn;
import com.cyralor.onerx.service.pojo.ExcelColumnGroup;
import com.cyralor.onerx.service.pojo.ExcelHeaderTone;
import com.cyralor.onerx.service.repository.DoctorRepository;
import com.cyralor.onerx.service.repository.VendorRepository;
import com.cyralor.onerx.service.util.AesUtil;
import com.cyralor.onerx.service.util.DoctorBankDetailsFormat;
import com.cyralor.onerx.service.util.EarningMonth;
import com.cyralor.onerx.service.util.ObjectToExcelConverter;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.stream.Collectors;

import javax.annotation.Resource;

import org.apache.commons.lang3.StringUtils;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.apache.poi.xssf.streaming.SXSSFSheet;
import org.apache.poi.xssf.streaming.SXSSFWorkbook;
import org.apache.poi.xssf.streaming.SheetDataWriter;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Component;

/**
 * Builds the doctor earning Excel export: a sheet with one row per doctor and an Approved/Earning pair per vendor,
 * and a second sheet with one row per vendor.
 */
@Component(DoctorEarningExportComponent.BEAN_NAME)
public class DoctorEarningExportComponent extends UserContext {

  private static final Logger log = LogManager.getLogger(DoctorEarningExportComponent.class);

  public static final String BEAN_NAME = "doctorEarningExportComponent";

  /** Name of the per-doctor sheet, also the start of the title. */
  private static final String SHEET_NAME = "Doctor Earning";

  /** The second sheet, one row per vendor. */
  private static final String SUMMARY_SHEET_NAME = "By vendor";

  /** Day and month formats for the period note and the title. */
  private static final java.time.format.DateTimeFormatter DAY = java.time.format.DateTimeFormatter
      .ofPattern("d MMM yyyy", Locale.ENGLISH);
  private static final java.time.format.DateTimeFormatter MONTH = java.time.format.DateTimeFormatter
      .ofPattern("MMMM yyyy", Locale.ENGLISH);

  /** Generation time, printed in IST. */
  private static final java.time.format.DateTimeFormatter GENERATED =
      java.time.format.DateTimeFormatter.ofPattern("d MMM yyyy, HH:mm 'IST'", Locale.ENGLISH);

  /** Title label when no vendor is selected. */
  private static final String ALL_VENDORS = "All vendors";

  /** Period, doctor name, onboarding ID, email and phone: the columns that stay frozen. */
  private static final int FROZEN_IDENTITY_COLUMNS = 5;

  /** Doctor ids per bank details query, so the IN list stays bounded. */
  private static final int BANK_LOOKUP_CHUNK = 1000;

  @Resource(name = "doctorEarningComponent")
  private DoctorEarningComponent doctorEarningComponent;
  @Resource(name = "doctorRepository")
  private DoctorRepository doctorRepository;
  @Resource(name = "vendorRepository")
  private VendorRepository vendorRepository;

  /** Most rows an export holds; zero or less falls back to 50000. */
  @Value("${earning.export.limit:50000}")
  private int exportLimit;

  /** Builds the workbook for the search; rows past the export limit are dropped and the title says so. */
  public SXSSFWorkbook export(final DoctorEarningSearchRequest request, final boolean withBank)
      throws UserInputException, SystemException {
    DoctorEarningSearchResponse found = doctorEarningComponent.search(request);
    // Row count before the cap, or 0 when the search returned no list. It is passed to title() as
    // the total, while the capped size is passed as the count shown.
    int shown = found.getRows() == null ? 0 : found.getRows().size();
    List<DoctorEarningRow> rows = capped(found.getRows());
    // A blank vendor id means all vendors, which the title and notes show as a null name.
    String vendorName = StringUtils.isBlank(request.getVendorId()) ? null : vendorNameOf(request.getVendorId());
    List<String> vendorNames = exportVendors(vendorName, rows);

    // Who exported, with which filters, and how big the sheet is.
    log.info("Exporting doctor earning. (by={}, withBank={}, vendorId={}, month={}, rows={}, vendors={})",
        exporter(), withBank, request.getVendorId(), found.getYearMonthKey(), rows.size(), vendorNames.size());

    // Declared outside the try so a build that fails halfway can delete its temp files.
    SXSSFWorkbook workbook = null;
    try {
      // The title gets the capped and uncapped sizes. With 60000 rows and a limit of 50000 it ends
      // "(INCOMPLETE - first 50000 of 60000 rows)".
      String title = title(vendorName, found, rows.size(), shown);
      // The column groups and the grid lines must have the same cell order; both are built from
      // the same vendorNames list and withBank flag.
      workbook = ObjectToExcelConverter.writeGridToExcelSxssf(columns(vendorNames, withBank),
          grid(rows, vendorNames, found.getYearMonthKey(), withBank), SHEET_NAME, title,
          notes(vendorName, found, rows.isEmpty()), FROZEN_IDENTITY_COLUMNS);
      // Second sheet: one row per vendor.
      ObjectToExcelConverter.addGridSheet(workbook, summaryColumns(), summaryRows(found), SUMMARY_SHEET_NAME, title,
          summaryNotes(request, found), 1);
      // On success the caller owns the workbook and its temp files; exportSheet deletes them once
      // the bytes are written.
      return workbook;
    } catch (RuntimeException ex) {
      // The workbook is still null when the first sheet failed to build, and deleteTempFiles
      // returns at once in that case.
      deleteTempFiles(workbook);
      log.error("Error while generating excel for Doctor Earning.", ex);
      throw new SystemException("Error while generating excel for Doctor Earning.");
    }
  }

  /** Who is downloading it, named in the log; "unknown" only if the session cannot say. */
  private String exporter() {
    try {
      // ForbiddenAccessException here means the session has no user, and the export still goes
      // ahead.
      return getUserId();
    } catch (ForbiddenAccessException ignored) {
      return "unknown";
    }
  }

  /** The export as xlsx bytes; the workbook's temp files are deleted afterwards. */
  public byte[] exportSheet(final DoctorEarningSearchRequest request, final boolean withBank)
      throws UserInputException, SystemException {
    return bytesOf(export(request, withBank));
  }

  private byte[] bytesOf(final SXSSFWorkbook workbook) throws SystemException {
    try (ByteArrayOutputStream bytes = new ByteArrayOutputStream()) {
      workbook.write(bytes);
      return bytes.toByteArray();
    } catch (IOException ex) {
      log.error("Error while writing the doctor earning sheet.", ex);
      throw new SystemException("Error while generating excel for Doctor Earning.");
    } finally {
      // Runs on success and on failure, so the workbook cannot be written again after this.
      deleteTempFiles(workbook);
    }
  }

  /**
   * Deletes the temp file of every sheet of an {@code SXSSFWorkbook}, reaching each sheet's writer by reflection.
   */
  private static void deleteTempFiles(final SXSSFWorkbook workbook) {
    if (workbook == null) {
      return;
    }
    try {
      // These are private POI methods. If they cannot be found, the error is logged and the temp
      // files stay on disk.
      java.lang.reflect.Method writerOf = SXSSFSheet.class.getDeclaredMethod("getSheetDataWriter");
      java.lang.reflect.Method fileOf = SheetDataWriter.class.getDeclaredMethod("getTempFile");
      writerOf.setAccessible(true);
      fileOf.setAccessible(true);
      for (int i = 0; i < workbook.getNumberOfSheets(); i++) {
        SheetDataWriter writer = (SheetDataWriter) writerOf.invoke(workbook.getSheetAt(i));
        // The writer may already be closed; that is expected, so it is only logged at debug.
        try {
          // The writer is closed before its file is deleted, so an open handle does not block the
          // delete.
          writer.close();
        } catch (IOException alreadyClosed) {
          log.debug("A sheet's temp file was already closed.", alreadyClosed);
        }
        java.io.File file = (java.io.File) fileOf.invoke(writer);
        // A file that cannot be deleted is logged, not swallowed.
        if (file != null && file.exists() && !file.delete()) {
          log.error("Could not delete a temp file of the doctor earning sheet: {}", file);
        }
      }
    } catch (ReflectiveOperationException ex) {
      log.error("Could not delete the doctor earning sheet's temp files.", ex);
    }
  }

  /** The file name carries the month key. */
  public String fileName(final DoctorEarningSearchRequest request) throws UserInputException {
    return "doctor-earning-" + EarningMonth.keyOf(EarningMonth.parse(request.getYearMonthKey())) + ".xlsx";
  }

  /** Says which vendor, which month and whether all rows are in the sheet. */
  private String title(final String vendorName, final DoctorEarningSearchResponse found, final int shown,
      final int total) {
    StringBuilder title = new StringBuilder(SHEET_NAME).append(" - ")
        .append(vendorName == null ? ALL_VENDORS : vendorName)
        .append(" - ").append(monthName(found.getYearMonthKey()));
    if (shown < total) {
      title.append(" (INCOMPLETE - first ").append(shown).append(" of ").append(total).append(" rows)");
    }
    return title.toString();
  }

  /** Notes under the title: the period, when the sheet was generated, and what is missing from it. */
  private List<String> notes(final String vendorName, final DoctorEarningSearchResponse found, final boolean noRows) {
    List<String> notes = new ArrayList<>();
    String period = "Period: " + period(found);
    // With no rows, the note says why the sheet is empty.
    if (noRows) {
      period += vendorName == null
          ? ". Nobody approved or rejected anything in this period."
          : ". No work for " + vendorName + " in this period.";
    }
    notes.add(period);
    notes.add("Generated: " + java.time.ZonedDateTime.now(DateTimeUtility.IST).format(GENERATED));
    addIncompleteNote(notes, found);
    return notes;
  }

  /**
   * The whole month once it is paid, or when nothing is counted but some vendor is paid; otherwise from the first
   * day to the counted-through day, or "not counted yet" when there is none.
   */
  private String period(final DoctorEarningSearchResponse found) {
    // Expects a "yyyy-MM" key. A parse failure is a RuntimeException, which export turns into a
    // SystemException.
    java.time.YearMonth month = java.time.YearMonth.parse(found.getYearMonthKey());
    java.time.LocalDate first = month.atDay(1);
    boolean paid = found.getMonth() != null && found.getMonth().isPaid();
    String through = found.getMonth() == null ? null : found.getMonth().getCountedThrough();
    // && binds tighter than ||: the whole month is shown when the month is paid, or when nothing
    // is counted and some vendor is paid.
    if (paid || through == null && hasPaidVendor(found)) {
      return first.format(DAY) + " to " + month.atEndOfMonth().format(DAY);
    }
    // Nothing counted for this month yet.
    if (through == null) {
      return month.format(MONTH) + ", not counted yet";
    }
    // The counted-through value must be an ISO date such as "2024-03-15".
    return first.format(DAY) + " to " + java.time.LocalDate.parse(through).format(DAY);
  }

  private boolean hasPaidVendor(final DoctorEarningSearchResponse found) {
    return found.getVendorRows() != null
        && found.getVendorRows().stream().anyMatch(com.cyralor.onerx.model.earning.VendorMonthRow::isPaid);
  }

  private String monthName(final String yearMonthKey) {
    return java.time.YearMonth.parse(yearMonthKey).format(MONTH);
  }

  /* The by-vendor sheet. */

  /** Columns of the by-vendor sheet: the vendor, the work done, and the pay. */
  private List<ExcelColumnGroup> summaryColumns() {
    List<ExcelColumnGroup> columns = new ArrayList<>();
    columns.add(ExcelColumnGroup.single("Vendor"));
    columns.add(ExcelColumnGroup.of("Work", ExcelHeaderTone.MEASURE, ExcelColumn.count("Doctors"),
        ExcelColumn.count("Approved"), ExcelColumn.count("Audio"), ExcelColumn.count("Video")));
    columns.add(ExcelColumnGroup.of("Pay", ExcelHeaderTone.TOTAL, ExcelColumn.text("Rate"),
        ExcelColumn.money("Earning"), ExcelColumn.text("Paid")));
    return columns;
  }

  /**
   * One row per vendor, plus a total row when there is more than one vendor. Audio is the approved count minus the
   * video count.
   */
  private List<List<Object>> summaryRows(final DoctorEarningSearchResponse found) {
    List<List<Object>> rows = new ArrayList<>();
    int doctorCount = 0;
    int approved = 0;
    int videos = 0;
    BigDecimal totalPayout = null;
    List<VendorMonthRow> vendors = found.getVendorRows() == null ? Collections.emptyList() : found.getVendorRows();
    for (VendorMonthRow vendor : vendors) {
      List<Object> row = new ArrayList<>();
      row.add(vendor.getVendorName());
      // Not counted yet: no figures, only the status, and it is left out of the totals.
      if (vendor.isNotCounted()) {
        row.addAll(java.util.Arrays.asList(
            // The four work columns stay blank.
            null, null, null, null,
            "Not counted yet", null, "No"));
        rows.add(row);
        continue;
      }
      row.add(vendor.getDoctors());
      row.add(vendor.getApprovedCount());
      // Audio is approved minus video. With 10 approved and 3 video, Audio shows 7.
      row.add(vendor.getApprovedCount() - vendor.getVideoCount());
      row.add(vendor.getVideoCount());
      row.add(vendor.isRateSet() ? vendor.getRateDescription() : "No rate set");
      row.add(vendor.getPayout());
      row.add(vendor.isPaid() ? "Yes" : "No");
      rows.add(row);
      doctorCount += vendor.getDoctors();
      approved += vendor.getApprovedCount();
      videos += vendor.getVideoCount();
      totalPayout = PayoutCalculator.addOrNull(totalPayout, vendor.getPayout());
    }
    // A total with one vendor under it only repeats that vendor's row.
    if (vendors.size() > 1) {
      List<Object> total = new ArrayList<>();
      total.add("Total");
      total.add(doctorCount);
      total.add(approved);
      // Audio total is derived the same way as per vendor: total approved minus total video.
      total.add(approved - videos);
      total.add(videos);
      // Rates are not summed.
      total.add(null);
      total.add(totalPayout);
      // The total has no paid status of its own.
      total.add(null);
      rows.add(total);
    }
    return rows;
  }

  /** Notes under the by-vendor sheet, including vendors with no work this month. */
  private List<String> summaryNotes(final DoctorEarningSearchRequest request,
      final DoctorEarningSearchResponse found) {
    List<String> notes = new ArrayList<>();
    notes.add("Period: " + period(found));
    List<String> idleVendors = found.getIdleVendors();
    // Idle vendors are not listed when the search is for one doctor.
    if (idleVendors != null && !idleVendors.isEmpty() && !isForADoctor(request)) {
      notes.add("No work this month: " + StringUtils.join(idleVendors, ", "));
    }
    addIncompleteNote(notes, found);
    return notes;
  }

  /**
   * Notes what is missing from the sheet: vendors whose stored month could not be read, everything unpaid when
   * storing daily counts is off, and vendors not counted yet.
   */
  private void addIncompleteNote(final List<String> notes, final DoctorEarningSearchResponse found) {
    if (found.getMonth() != null && found.getMonth().getUnreadableVendors() != null) {
      notes.add("Incomplete: the stored month could not be read for "
          + found.getMonth().getUnreadableVendors() + ", so their figures are missing from this sheet.");
    }
    if (found.isStoreOff()) {
      notes.add("Incomplete: saving daily counts is switched off, so only paid vendors are in this sheet.");
      // With daily counts switched off, the not-counted list is not added.
      return;
    }
    // Empty when there are no vendor rows, and the note is then skipped.
    String omitted = found.getVendorRows() == null ? "" : found.getVendorRows().stream()
        .filter(com.cyralor.onerx.model.earning.VendorMonthRow::isNotCounted)
        .map(com.cyralor.onerx.model.earning.VendorMonthRow::getVendorName)
        .collect(java.util.stream.Collectors.joining(", "));
    if (!omitted.isEmpty()) {
      notes.add("Not counted yet, so missing from this sheet: " + omitted + ".");
    }
  }

  private boolean isForADoctor(final DoctorEarningSearchRequest request) {
    return StringUtils.isNotBlank(request.getDoctorId())
        || StringUtils.isNotBlank(request.getOnboardingId())
        || request.getDoctorIds() != null && !request.getDoctorIds().isEmpty();
  }

  /**
   * Built per request, because the vendor columns depend on the vendors in this sheet: the identity columns, an
   * Approved/Earning pair per vendor, the total, and the bank details when asked for.
   */
  private List<ExcelColumnGroup> columns(final List<String> vendorNames, final boolean withBank) {
    // The first five groups must stay in step with FROZEN_IDENTITY_COLUMNS; adding an identity
    // column means raising that constant.
    List<ExcelColumnGroup> columns = new ArrayList<>();
    columns.add(ExcelColumnGroup.single("Period"));
    columns.add(ExcelColumnGroup.single("Doctor name"));
    columns.add(ExcelColumnGroup.single("Onboarding ID"));
    columns.add(ExcelColumnGroup.single("Email"));
    columns.add(ExcelColumnGroup.single("Phone"));
    for (String vendorName : vendorNames) {
      columns.add(ExcelColumnGroup.of(vendorName, ExcelHeaderTone.MEASURE, ExcelColumn.count("Approved"),
          ExcelColumn.money("Earning")));
    }
    // The total comes after all vendor columns.
    columns.add(ExcelColumnGroup.of("Total", ExcelHeaderTone.TOTAL, ExcelColumn.count("Approved"),
        ExcelColumn.money("Earning")));
    if (!withBank) {
      return columns;
    }
    columns.add(ExcelColumnGroup.of("Bank details", ExcelHeaderTone.REFERENCE,
        ExcelColumn.text("Account holder"), ExcelColumn.text("Account number"), ExcelColumn.text("IFSC"),
        ExcelColumn.text("Bank"), ExcelColumn.text("Branch")));
    return columns;
  }

  private List<List<Object>> grid(final List<DoctorEarningRow> rows, final List<String> vendorNames,
      final String month, final boolean withBank) {
    java.util.Map<String, String> bankDetails = withBank ? bankDetailsFor(rows) : Collections.emptyMap();
    List<List<Object>> grid = new ArrayList<>(rows.size());
    for (DoctorEarningRow row : rows) {
      List<Object> line = new ArrayList<>();
      // The period cell holds the raw month key, not the formatted month name.
      line.add(month);
      line.add(row.getDoctorName());
      line.add(row.getOnboardingId());
      line.add(row.getEmail());
      line.add(row.getPhone());
      java.util.Map<String, DoctorEarningVendorLine> byVendorName = byVendorName(row);
      // Walks vendorNames in the same order as columns(), so each pair lands under its vendor
      // header.
      for (String vendorName : vendorNames) {
        DoctorEarningVendorLine vendor = byVendorName.get(vendorName);
        // Blank, not zero, when the doctor had no work for this vendor.
        line.add(vendor == null ? null : vendor.getApprovedCount());
        line.add(vendor == null ? null : vendor.getPayout());
      }
      line.add(row.getApprovedCount());
      line.add(row.getPayout());
      if (withBank) {
        // The lookup is by person key. A row with no stored details gets null here and five blank
        // cells.
        addBankColumns(line, bankDetails.get(row.getPersonKey()));
      }
      grid.add(line);
    }
    return grid;
  }

  /**
   * Keyed by vendor name. If a row lists the same name twice, the later line wins.
   */
  private java.util.Map<String, DoctorEarningVendorLine> byVendorName(final DoctorEarningRow row) {
    java.util.Map<String, DoctorEarningVendorLine> byName = new java.util.LinkedHashMap<>();
    if (row.getVendors() != null) {
      for (DoctorEarningVendorLine vendor : row.getVendors()) {
        byName.put(vendor.getVendorName(), vendor);
      }
    }
    return byName;
  }

  /** Five bank cells, all blank when there are no readable bank details. */
  private void addBankColumns(final List<Object> line, final String stored) {
    // The stored value is encrypted; it is decrypted and decoded into its fields.
    DoctorBankDetails details = StringUtils.isBlank(stored) ? null
        : DoctorBankDetailsFormat.decode(AesUtil.decrypt(stored));
    if (details == null) {
      // Five, to match the five columns of the Bank details group.
      for (int i = 0; i < 5; i++) {
        line.add(null);
      }
      return;
    }
    line.add(details.getAccountHolderName());
    line.add(details.getAccountNumber());
    line.add(details.getIfscCode());
    line.add(details.getBankName());
    line.add(details.getBranchName());
  }

  /** Vendor column order: the selected vendor first, then the vendors of the rows in the order they appear. */
  private List<String> exportVendors(final String vendorName, final List<DoctorEarningRow> rows) {
    // Insertion order with duplicates dropped, so each vendor gets one column at its first
    // appearance.
    Set<String> names = new LinkedHashSet<>();
    if (vendorName != null) {
      // The selected vendor gets a column even when no row has it, so an empty export still shows
      // its header.
      names.add(vendorName);
    }
    for (DoctorEarningRow row : rows) {
      if (row.getVendorNames() != null) {
        names.addAll(row.getVendorNames());
      }
    }
    return new ArrayList<>(names);
  }

  private String vendorNameOf(final String vendorId) {
    return vendorRepository.findById(vendorId)
        .map(VendorEntity::getName)
        .filter(StringUtils::isNotBlank)
        .orElse(vendorId);
  }

  /**
   * Stored bank details by person key, looked up for all rows at once and matched in memory. A row can have several
   * doctor ids; the first one with bank details wins.
   */
  private java.util.Map<String, String> bankDetailsFor(final List<DoctorEarningRow> rows) {
    // Ids are not deduplicated, so an id shared by rows is sent to the query more than once.
    List<String> allDoctorIds = rows.stream().map(DoctorEarningRow::getDoctorIds)
        .filter(java.util.Objects::nonNull).flatMap(java.util.Collection::stream).collect(Collectors.toList());
    java.util.Map<String, String> byPersonKey = new java.util.LinkedHashMap<>();
    if (allDoctorIds.isEmpty()) {
      return byPersonKey;
    }
    java.util.Map<String, String> byDoctorId = storedByDoctorId(allDoctorIds);
    for (DoctorEarningRow row : rows) {
      if (row.getDoctorIds() == null) {
        continue;
      }
      for (String doctorId : row.getDoctorIds()) {
        // Ids are tried in the row's own order, and the first one with stored details is used.
        if (byDoctorId.containsKey(doctorId)) {
          // Rows with the same person key overwrite each other; the last such row wins.
          byPersonKey.put(row.getPersonKey(), byDoctorId.get(doctorId));
          break;
        }
      }
    }
    return byPersonKey;
  }

  /**
   * Stored bank details by doctor id, queried in chunks; results with a null id or value are skipped, so a doctor
   * without bank details has no key in the result.
   */
  private java.util.Map<String, String> storedByDoctorId(final List<String> doctorIds) {
    java.util.Map<String, String> byDoctorId = new java.util.HashMap<>();
    // Runs one query per chunk of ids. For 2500 ids that is three queries: 0-1000, 1000-2000 and
    // 2000-2500.
    for (int from = 0; from < doctorIds.size(); from += BANK_LOOKUP_CHUNK) {
      int to = Math.min(from + BANK_LOOKUP_CHUNK, doctorIds.size());
      for (Object[] row : doctorRepository.findBankDetailsByDoctorIds(doctorIds.subList(from, to))) {
        if (row[0] != null && row[1] != null) {
          // If a doctor id comes back more than once, the last value wins.
          byDoctorId.put(String.valueOf(row[0]), String.valueOf(row[1]));
        }
      }
    }
    return byDoctorId;
  }

  /** Cuts the rows at the export limit, warning when the limit is hit or more than half used. */
  private List<DoctorEarningRow> capped(final List<DoctorEarningRow> rows) {
    // A zero or negative setting falls back to 50000.
    int limit = exportLimit > 0 ? exportLimit : 50000;
    if (rows != null && rows.size() > limit) {
      log.warn("Doctor earning export truncated. (rows={}, limit={})", rows.size(), limit);
      // Copied, so the result is not a view backed by the search's list.
      return new ArrayList<>(rows.subList(0, limit));
    }
    // With the default 50000, this warning starts above 25000 rows.
    if (rows != null && rows.size() > limit / 2) {
      log.warn("Doctor earning export past half the row limit. (rows={}, limit={})", rows.size(), limit);
    }
    // Never returns null, so the callers iterate without null checks.
    return rows == null ? new ArrayList<>() : rows;
  }
}
