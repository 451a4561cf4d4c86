/*
 * Keeps a per-chemist employee roster and serves it two ways: a CSV import that writes roster
 * rows, and a lookup that prefills one employee's address page. The import reads the table and
 * checks for the required headers. It then validates each non-empty row and upserts it, keyed by
 * chemist and normalized mobile, while counting inserts, updates and rejections in one shared
 * result object. The prefill starts a response holding only the site and employer names, then
 * fills in the employee fields from an ACTIVE roster row with the same mobile. Both paths convert
 * work states to IndianStateEnum constant names.
 */
package com.cyralor.onerx.service.fitness.component;

import com.cyralor.onerx.common.exception.model.UserInputException;
import com.cyralor.onerx.service.chemist.entity.ChemistEntity;
import com.cyralor.onerx.service.constant.IndianStateEnum;
import com.cyralor.onerx.service.fitness.entity.FitnessEmployeeRosterEntity;
import com.cyralor.onerx.service.fitness.model.FitnessPrefillResponse;
import com.cyralor.onerx.service.fitness.model.FitnessRosterImportResult;
import com.cyralor.onerx.service.fitness.repository.FitnessEmployeeRosterRepository;
import com.cyralor.onerx.service.util.CsvTable;

import java.io.InputStream;
import java.util.Arrays;
import java.util.List;
import java.util.Optional;

import javax.annotation.Resource;

import org.apache.commons.lang3.StringUtils;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.springframework.stereotype.Component;
import org.springframework.transaction.annotation.Transactional;

/**
 * Fitness employee roster, used from two surfaces:
 * <ul>
 *   <li><b>Chemist surface</b>: bulk CSV import + list (see {@link #importCsv}).</li>
 *   <li><b>User surface</b>: address-page prefill lookup (see {@link #prefillFor}).</li>
 * </ul>
 */
@Component(value = FitnessRosterComponent.BEAN_NAME)
public class FitnessRosterComponent {

    private static final Logger log = LogManager.getLogger(FitnessRosterComponent.class);

    public static final String BEAN_NAME = "fitnessRosterComponent";

    @Resource(name = "fitnessEmployeeRosterRepository")
    private FitnessEmployeeRosterRepository rosterRepository;

    // =====================================================================
    // User surface — personalised one-click prefill
    // =====================================================================

    /**
     * Resolves the address-page prefill. A roster miss, or a chemist without roster prefill,
     * yields {@code matched=false} with only the site and employer names filled in.
     *
     * @param requesterMobile mobile to look up on the chemist's active roster
     */
    public FitnessPrefillResponse prefillFor(final ChemistEntity chemist, final String requesterMobile) {
        // The site and employer names are set before any check, so every return path carries them,
        // including the early ones.
        FitnessPrefillResponse.FitnessPrefillResponseBuilder response = FitnessPrefillResponse.builder()
                .matched(false)
                .siteName(chemist.getName())
                .employerName(resolveEmployerName(chemist));

        // When prefill is turned off for the chemist, the method returns without querying the
        // repository.
        if (!chemist.isFitnessRosterPrefillEnabled()) {
            return response.build();
        }
        // The query requires status ACTIVE, so a roster row with any other status is treated as a
        // miss even if the mobile matches.
        Optional<FitnessEmployeeRosterEntity> row = rosterRepository.findByChemistIdAndMobileAndStatus(
                chemist.getId(), StringUtils.trimToEmpty(requesterMobile), "ACTIVE");
        if (!row.isPresent()) {
            // The log keeps only the last four characters of the trimmed mobile, so a full number
            // is never written out.
            log.info("Fitness prefill miss — chemist={} mobile ending {}", chemist.getId(),
                    StringUtils.right(StringUtils.trimToEmpty(requesterMobile), 4));
            return response.build();
        }
        FitnessEmployeeRosterEntity e = row.get();
        return response
                .matched(true)
                .employeeName(e.getName())
                .employeeCode(e.getEmployeeCode())
                .gender(e.getGender())
                .age(e.getAge())
                .dutyType(e.getDutyType())
                .workState(canonicalWorkState(e.getWorkState()))
                .city(e.getCity())
                .outletId(e.getOutletId())
                .outletName(e.getOutletName())
                .build();
    }

    /**
     * Canonicalizes a stored work state on read: a value recognized by {@link IndianStateEnum}
     * becomes its code; an unrecognized value passes through trimmed so no data is lost.
     */
    private static String canonicalWorkState(final String stored) {
        IndianStateEnum resolved = IndianStateEnum.fromValue(stored);
        // A value the enum recognizes returns its constant name. An unrecognized value such as "
        // Foo " comes back as "Foo", and a blank value becomes null.
        return resolved == null ? StringUtils.trimToNull(stored) : resolved.name();
    }

    /**
     * The employer name shown to the employee — the override when set, else the chemist name.
     */
    public static String resolveEmployerName(final ChemistEntity chemist) {
        // isNotBlank is used, so an override made only of whitespace falls back to the chemist
        // name.
        return StringUtils.isNotBlank(chemist.getFitnessEmployerName())
                ? chemist.getFitnessEmployerName() : chemist.getName();
    }

    // =====================================================================
    // Chemist surface — bulk CSV import
    // =====================================================================

    private static final List<String> COLUMNS = Arrays.asList("mobile", "employee_code", "name", "gender",
            "age", "work_state", "city", "outlet_id", "outlet_name");

    /** Cap on the number of per-row errors reported back. */
    private static final int MAX_REPORTED_ERRORS = 50;
    /** Hard cap on data rows per upload. */
    private static final int MAX_ROWS = 20_000;

    /**
     * Imports a roster CSV for one chemist, <b>upserting</b> per (chemist, mobile). Every row
     * present in the file is stored as ACTIVE.
     *
     * <p>The whole file commits in one transaction.
     */
    @Transactional(rollbackFor = Exception.class)
    public FitnessRosterImportResult importCsv(final String chemistId, final InputStream csv,
            final String actor) throws UserInputException {
        CsvTable table = CsvTable.read(csv, COLUMNS, MAX_ROWS);
        // The header check runs before any row is touched. A missing required column therefore
        // throws without writing anything, and the transaction rolls back.
        if (!table.hasColumn("mobile") || !table.hasColumn("name") || !table.hasColumn("work_state")) {
            throw new UserInputException("The header row must include at least 'mobile', 'name' and "
                    + "'work_state'. Supported columns: " + String.join(", ", COLUMNS));
        }
        FitnessRosterImportResult result = FitnessRosterImportResult.builder().build();
        // One timestamp is taken per upload, so every row created or updated by this import shares
        // the same create and update time.
        final long now = System.currentTimeMillis();
        for (CsvTable.CsvRow row : table.rows()) {
            // Fully empty rows are skipped silently: they are neither rejected nor counted.
            if (row.isEmpty()) {
                continue;
            }
            applyRow(chemistId, row, actor, now, result);
        }
        // The total counts every row stored for the chemist, not only the rows in this file. It is
        // read after all the saves in this transaction.
        result.setTotalOnRoster(rosterRepository.countByChemistId(chemistId));
        log.info("Fitness roster import for chemist {} by {}: {} inserted, {} updated, {} rejected",
                chemistId, actor, result.getInserted(), result.getUpdated(), result.getRejected());
        return result;
    }

    private void applyRow(final String chemistId, final CsvTable.CsvRow row, final String actor,
            final long now, final FitnessRosterImportResult result) {
        // The checks run in the order mobile, name, work_state, age, and each one returns on
        // failure. A row with several problems is reported only for the first.
        String mobile = mobileOf(row.get("mobile"));
        String name = row.get("name");

        // The length is checked after normalization. "98765 4321" becomes 10 digits and passes,
        // while "12345" stays 5 digits and is rejected.
        if (mobile.length() != 10) {
            reject(result, row.lineNumber(), "mobile must be 10 digits");
            return;
        }
        if (StringUtils.isBlank(name)) {
            reject(result, row.lineNumber(), "name is required");
            return;
        }
        // A blank work_state and an unrecognized one both resolve to null. They are told apart
        // only to choose the error message.
        IndianStateEnum workState = IndianStateEnum.fromValue(row.get("work_state"));
        if (workState == null) {
            reject(result, row.lineNumber(), StringUtils.isBlank(row.get("work_state"))
                    ? "work_state is required"
                    : "work_state is not a recognised state or union territory: " + row.get("work_state"));
            return;
        }
        Integer age = ageOf(row.get("age"));
        // The bounds are inclusive: 18 and 99 pass, 17 and 100 are rejected. A missing age skips
        // the check and is stored as null.
        if (age != null && (age < 18 || age > 99)) {
            reject(result, row.lineNumber(), "age must be between 18 and 99");
            return;
        }

        // The lookup ignores status, so a row that is no longer ACTIVE is found and updated in
        // place rather than duplicated.
        Optional<FitnessEmployeeRosterEntity> existing =
                rosterRepository.findByChemistIdAndMobile(chemistId, mobile);
        // The creator fields and the timestamp are set only when no row exists. On later imports
        // they stay as they were, and only the update fields change.
        FitnessEmployeeRosterEntity entity = existing.orElseGet(() -> FitnessEmployeeRosterEntity.builder()
                .chemistId(chemistId)
                .mobile(mobile)
                .status("ACTIVE")
                .createBy(actor)
                .createTimeMillis(now)
                .build());

        entity.setName(name);
        entity.setEmployeeCode(StringUtils.trimToNull(row.get("employee_code")));
        entity.setGender(genderOf(row.get("gender")));
        entity.setAge(age);
        entity.setWorkState(workState.name());
        entity.setCity(StringUtils.trimToNull(row.get("city")));
        entity.setOutletId(StringUtils.trimToNull(row.get("outlet_id")));
        entity.setOutletName(StringUtils.trimToNull(row.get("outlet_name")));
        // Presence in the imported file (re)activates the row.
        entity.setStatus("ACTIVE");
        entity.setUpdateBy(actor);
        entity.setUpdateTimeMillis(now);

        rosterRepository.save(entity);
        // Whether a row counts as updated or inserted depends on whether it existed before the
        // save.
        if (existing.isPresent()) {
            result.setUpdated(result.getUpdated() + 1);
        } else {
            result.setInserted(result.getInserted() + 1);
        }
    }

    private static void reject(final FitnessRosterImportResult result, final int lineNo, final String why) {
        // Every rejection is counted, but only the first 50 messages are kept. With 80 bad rows,
        // rejected is 80 and the error list holds 50.
        result.setRejected(result.getRejected() + 1);
        if (result.getErrors().size() < MAX_REPORTED_ERRORS) {
            result.getErrors().add("Line " + lineNo + ": " + why);
        }
    }

    /** Digits only; tolerates a leading +91/0 by keeping the trailing 10 digits. */
    private static String mobileOf(final String value) {
        // Anything that is not a digit is dropped, then only the last 10 digits are kept. "+91
        // 98765 43210" gives "919876543210" (12 digits) and then "9876543210". "09876543210" (11
        // digits) gives "9876543210".
        String digits = StringUtils.trimToEmpty(value).replaceAll("[^0-9]", "");
        return digits.length() > 10 ? digits.substring(digits.length() - 10) : digits;
    }

    private static Integer ageOf(final String value) {
        // Non-digits are stripped, so "25 yrs" parses as 25, but "25.5" becomes 255 and then fails
        // the range check. A digit string too long for an int returns null.
        String digits = StringUtils.trimToEmpty(value).replaceAll("[^0-9]", "");
        if (digits.isEmpty()) {
            return null;
        }
        try {
            return Integer.valueOf(digits);
        } catch (NumberFormatException e) {
            return null;
        }
    }

    /** Normalizes free-form gender ("Male", "m", "F") to MALE, FEMALE or OTHER. */
    private static String genderOf(final String value) {
        // Only the first letter decides the result after upper-casing. "female" gives FEMALE, "m"
        // gives MALE, "x" gives OTHER, and blank input gives null.
        String g = StringUtils.upperCase(StringUtils.trimToEmpty(value));
        if (g.isEmpty()) {
            return null;
        }
        if (g.startsWith("M")) {
            return "MALE";
        }
        if (g.startsWith("F")) {
            return "FEMALE";
        }
        return "OTHER";
    }

    public List<FitnessEmployeeRosterEntity> listForChemist(final String chemistId) {
        // Rows come back sorted by name in ascending order.
        return rosterRepository.findByChemistIdOrderByNameAsc(chemistId);
    }

    public long countForChemist(final String chemistId) {
        // This uses the same repository count that the import reports as totalOnRoster.
        return rosterRepository.countByChemistId(chemistId);
    }

}
