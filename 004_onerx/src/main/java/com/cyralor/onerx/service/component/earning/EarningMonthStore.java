package com.cyralor.onerx.service.component.earning;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.cyralor.onerx.common.exception.model.SystemException;
import com.cyralor.onerx.model.earning.EarningHour;
import com.cyralor.onerx.model.earning.EarningMonthFile;
import com.cyralor.onerx.service.repository.S3Repository;
import com.cyralor.onerx.service.util.HourDetailCodec;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.time.LocalDate;
import java.time.YearMonth;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import javax.annotation.Resource;

import org.apache.commons.io.IOUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Component;

import software.amazon.awssdk.services.s3.model.S3Exception;

/**
 * The raw read, write and integrity rules for one stored month.
 *
 * <p>Totals are worked out from the day detail ({@link #workOutTotals} or {@link #hoursByDoctor}). {@link #write} fails on a
 * file that does not pass its checks or belongs to another vendor or month; {@link #read} treats such a file as absent.</p>
 */
@Component(EarningMonthStore.BEAN_NAME)
public class EarningMonthStore {

    private static final Logger log = LogManager.getLogger(EarningMonthStore.class);

    public static final String BEAN_NAME = "earningMonthStore";

    /**
     * The codec this build reads. A file stamped lower is read as absent; a file stamped higher fails the checks and is read as
     * absent too.
     */
    public static final int CODEC = 3;

    private static final int HTTP_FORBIDDEN = 403;

    private static final int HTTP_NOT_FOUND = 404;

    /**
     * Keys already warned about because S3 answered 403, so the warning is logged once per key instead of once per read.
     */
    private final Set<String> forbiddenKeysLogged = ConcurrentHashMap.newKeySet();

    /**
     * Keys already reported as written by an older build. Like {@link #forbiddenKeysLogged} this logs once per key.
     */
    private final Set<String> olderCodecKeysLogged = ConcurrentHashMap.newKeySet();

    @Resource(name = "s3Repository")
    private S3Repository s3Repository;

    @Autowired
    private ObjectMapper objectMapper;

    /**
     * Master switch for the whole store. While false every read returns null and every write is skipped. Bound from properties
     * with a default of true.
     */
    @Value("${earning.s3.enabled:true}")
    private boolean enabled;

    /**
     * The S3 prefix the month files are kept under: {@code <prefix>/v=<vendorId>/<yyyy-MM>.json}.
     */
    @Value("${earning.s3.prefix:earning}")
    private String prefix;

    /**
     * Whether the store is on.
     *
     * @return true when reads and writes are performed.
     */
    public boolean isEnabled() {
        return enabled;
    }

    /**
     * The raw S3 key for one file.
     */
    public String keyOf(final String vendorId, final String yearMonthKey) {
        // Slashes are stripped from both ends of the prefix, so "earning", "/earning" and
        // "earning/" all give "earning/v=42/<yyyy-MM>.json" for vendor "42".
        return StringUtils.strip(prefix, "/") + "/v=" + vendorId + "/" + yearMonthKey + ".json";
    }

    /**
     * Reads one month file, or null if it is absent, unreadable or fails its integrity checks.
     *
     * <p>Files are stored gzip-compressed but uncompressed files are still read.</p>
     *
     * <p>A 404 or 403 means the month is not counted. An unreadable file, one from an older codec, or one that fails its checks
     * is likewise treated as not counted and logged. Any other failure to reach S3 leaves the answer unknown and is rethrown as
     * {@link SystemException}.</p>
     *
     * @param vendorId     the vendor the month belongs to.
     * @param yearMonthKey the month key.
     * @return the file, or null when it is not a trustworthy record of a counted month.
     * @throws SystemException when S3 cannot be reached for any reason other than a 404 or 403.
     */
    public EarningMonthFile read(final String vendorId, final String yearMonthKey) throws SystemException {
        // A blank vendor or month key is answered as absent without calling S3, so no key is ever
        // built from a blank.
        if (!enabled || StringUtils.isBlank(vendorId) || StringUtils.isBlank(yearMonthKey)) {
            return null;
        }
        var key = keyOf(vendorId, yearMonthKey);
        byte[] body;
        try {
            body = s3Repository.getBytesObject(key);
        } catch (S3Exception e) {
            // 404 and 403 are both taken as "not counted yet". A 403 is warned about once per key.
            if (HTTP_FORBIDDEN != e.statusCode() && HTTP_NOT_FOUND != e.statusCode()) {
                log.error("Could not reach earning month {}", key, e);
                throw new SystemException("Could not reach earning month " + key, e);
            }
            // add returns true only the first time a key is seen. The warning therefore appears
            // once per key for the life of this bean, and later 403s go to debug. The set is never
            // cleared.
            if (HTTP_FORBIDDEN == e.statusCode() && forbiddenKeysLogged.add(key))
                log.warn("Earning month {} answered 403; counting it as absent.", key);
            else
                log.debug("Earning month {} not found (S3 {}).", key, e.statusCode());
            return null;
        } catch (RuntimeException e) {
            // The key may well exist, so the answer is unknown rather than "absent".
            log.error("Could not reach earning month {}", key, e);
            throw new SystemException("Could not reach earning month " + key, e);
        }
        // An empty or null body is also absent. It is checked before parsing, which would
        // otherwise fail and be logged as unreadable.
        if (body == null || body.length == 0) {
            return null;
        }
        EarningMonthFile file;
        try {
            file = objectMapper.readValue(unzipIfGzipped(body), EarningMonthFile.class);
        } catch (Exception e) {
            // An unreadable file counts as not counted, and is logged so it is visible.
            log.error("Earning month {} is unreadable and counts as not counted: {}", key, e.getMessage());
            return null;
        }
        // An older build's file is read as not counted, and this is said once per key rather than on every read.
        if (file.getCodec() < CODEC) {
            if (olderCodecKeysLogged.add(key))
                log.info("Earning month {} was written by an older build (codec {}, this reads {}); it counts as not counted until it is counted again.",
                        key, file.getCodec(), CODEC);
            return null;
        }
        try {
            // The totals are recomputed from the day detail, so any rejected totals and throughDay
            // the stored file carried are replaced. This must run before requireBelongsTo, which
            // walks every day's approved map and relies on it having been filled in.
            workOutTotals(file);
            // A malformed month key makes YearMonth.parse throw DateTimeParseException, a
            // RuntimeException, which is why both kinds are caught.
            requireBelongsTo(file, vendorId, yearMonthKey);
        } catch (SystemException | RuntimeException e) {
            // A file that fails its checks is treated as not counted, and logged so the bad record is visible.
            log.error("Earning month {} fails its checks and counts as not counted: {}", key, e.getMessage(), e);
            return null;
        }
        return file;
    }

    /**
     * Writes one month file, gzip-compressed, after working out its totals and checking it belongs to its vendor and month.
     *
     * @param file the file to persist; ownership must match its vendor and month key.
     * @throws SystemException when the file fails its checks or cannot be saved.
     */
    public void write(final EarningMonthFile file) throws SystemException {
        // A disabled store skips the write without failing, so callers cannot tell a skipped write
        // from a saved one.
        if (!enabled) {
            log.debug("Earning S3 store is off; not writing {}", file == null ? null : file.getVendorId());
            return;
        }
        // The checks run before anything is sent, so a file that fails them is never stored.
        workOutTotals(file);
        // The file is checked against its own vendor and month. What this step really enforces is
        // the codec ceiling, a parseable month key, and every day and hour lying in that month. A
        // codec below CODEC passes here; only read turns it away.
        requireBelongsTo(file, file.getVendorId(), file.getYearMonthKey());
        var key = keyOf(file.getVendorId(), file.getYearMonthKey());
        try {
            var json = objectMapper.writeValueAsBytes(file);
            // Stored gzip-compressed. Reads sniff the gzip magic, so plain JSON files are still read.
            s3Repository.putGzipJsonObject(key, gzip(json));
            log.info("Earning month written. (key={}, throughDay={}, days={})", key, file.getThroughDay(), file.getDays().size());
        } catch (Exception e) {
            log.error("Could not write earning month {}", key, e);
            throw new SystemException("Could not write earning month " + key, e);
        }
    }

    /**
     * Works out a month's stored totals from its day detail: fills in missing day maps, sums the rejected counts per doctor across
     * all days, and sets the day the month is counted through.
     *
     * @param file the file to total.
     */
    public void workOutTotals(final EarningMonthFile file) {
        // A null day map becomes empty, so a month with no days totals to no rejections and a null
        // throughDay.
        if (file.getDays() == null)
            file.setDays(new LinkedHashMap<>());
        // Rebuilt from scratch on every call. Example: day 01 rejects {d1: 2} and day 02 rejects
        // {d1: 1, d2: 4}, so the month total is {d1: 3, d2: 4}, in order of first appearance.
        var rejected = new LinkedHashMap<String, Integer>();
        for (var day : file.getDays().values()) {
            if (day.getApproved() == null)
                day.setApproved(new LinkedHashMap<>());
            if (day.getRejected() == null)
                day.setRejected(new LinkedHashMap<>());
            day.getRejected().forEach((doctorId, count) -> rejected.merge(doctorId, count, Integer::sum));
        }
        file.setRejected(rejected);
        file.setThroughDay(unbrokenThrough(file));
    }

    /**
     * The last day of the month that is counted with no day before it missing - the day before the first hole, or null if the
     * first day is not counted.
     *
     * <p>A malformed month key has no date to start from, so it gives null.</p>
     */
    private String unbrokenThrough(final EarningMonthFile file) {
        YearMonth month;
        try {
            // A null key throws NullPointerException and a key that is not yyyy-MM throws
            // DateTimeParseException; both fall into the catch.
            month = YearMonth.parse(file.getYearMonthKey());
        } catch (RuntimeException e) {
            return null;
        }
        LocalDate through = null;
        // Stops at the first uncounted day. Example: if days 1, 2 and 4 are counted, the result is
        // day 2. If day 1 is uncounted, the result is null even when every later day is counted.
        for (var dayOfMonth = 1; dayOfMonth <= month.lengthOfMonth(); dayOfMonth++) {
            if (!isCounted(file, dayOfMonth))
                break;
            through = month.atDay(dayOfMonth);
        }
        return through == null ? null : through.toString();
    }

    /**
     * Whether one day of the month, given by its day number, has been counted. A day with no record is not counted.
     */
    public boolean isCounted(final EarningMonthFile file, final int dayOfMonth) {
        if (file == null || file.getDays() == null)
            return false;
        // Days are keyed by HourDetailCodec.twoDigits of the day number, and a day stored under
        // any other key is not found here.
        var day = file.getDays().get(HourDetailCodec.twoDigits(dayOfMonth));
        // Having a record is not enough: a day with hours but no countedAt is still uncounted.
        return day != null && day.getCountedAt() != null;
    }

    /**
     * The days of the month, from its first day up to {@code lastDay}, that have not been counted.
     *
     * @param lastDay the last day to look at; nothing later is returned.
     */
    public List<LocalDate> missingDays(final EarningMonthFile file, final YearMonth month, final LocalDate lastDay) {
        var missing = new ArrayList<LocalDate>();
        // Stops at lastDay or at the end of the month, whichever comes first. A lastDay before the
        // first of the month gives an empty list. A null file lists every day up to the stop.
        for (var day = month.atDay(1); !day.isAfter(lastDay) && YearMonth.from(day).equals(month); day = day.plusDays(1))
            if (!isCounted(file, day.getDayOfMonth()))
                missing.add(day);
        return missing;
    }

    /**
     * Confirms the file is the record it is addressed as: the vendor and month it names agree with the ones asked for, the codec is
     * readable, and every day it files hours under is a day of its own month.
     *
     * @throws SystemException naming what disagreed.
     */
    private void requireBelongsTo(final EarningMonthFile file, final String vendorId, final String yearMonthKey)
            throws SystemException {
        // StringUtils.equals is null-safe, so a null asked-for vendor matches only a file whose
        // vendor is also null.
        require(StringUtils.equals(vendorId, file.getVendorId()),
                "Earning month is vendor " + file.getVendorId() + ", asked for " + vendorId);
        require(StringUtils.equals(yearMonthKey, file.getYearMonthKey()),
                "Earning month is " + file.getYearMonthKey() + ", asked for " + yearMonthKey);
        // Only the upper bound is checked here. On read, a lower codec has already been turned
        // away before this runs.
        require(file.getCodec() <= CODEC, "Earning month " + yearMonthKey + " is codec " + file.getCodec() + ", this reads " + CODEC);
        // A malformed key throws DateTimeParseException here, not SystemException. Read catches
        // both; write lets it propagate.
        var month = YearMonth.parse(yearMonthKey);
        requireEveryDayIsInTheMonth(file, month);
    }

    /**
     * Checks every day key is a day of the month and every approved hour decodes and is filed under its own day.
     */
    private void requireEveryDayIsInTheMonth(final EarningMonthFile file, final YearMonth month) throws SystemException {
        // Assumes days and every approved map are non-null, which workOutTotals guarantees when it
        // runs first.
        for (var day : file.getDays().entrySet()) {
            var dayOfMonth = dayOfMonthOf(day.getKey(), month);
            for (var doctor : day.getValue().getApproved().entrySet()) {
                // A null from decode fails the whole file rather than dropping one doctor. Only
                // approved hours are checked; rejected counts are not.
                var hours = HourDetailCodec.decode(doctor.getValue());
                require(hours != null,
                        "Earning month " + month + " day " + day.getKey() + " has unreadable hours for doctor " + doctor.getKey());
                // An hour stamped day 4 but filed under day key "03" fails the file.
                for (var hour : hours)
                    require(dayOfMonth == hour.getDayOfMonth(),
                            "Earning month " + month + " filed day " + hour.getDayOfMonth() + " under day " + day.getKey());
            }
        }
    }

    /**
     * The day number a day key files under, checked to be a real day of the month.
     */
    private int dayOfMonthOf(final String dayKey, final YearMonth month) throws SystemException {
        int dayOfMonth;
        try {
            // parseInt accepts "3", "03" and "+3" alike; the range is checked next.
            dayOfMonth = Integer.parseInt(dayKey);
        } catch (NumberFormatException e) {
            throw new SystemException("Earning month " + month + " has day key " + dayKey, e);
        }
        // Example: "29" in a 28-day month fails, and so does "00".
        require(dayOfMonth >= 1 && dayOfMonth <= month.lengthOfMonth(),
                "Earning month " + month + " has no day " + dayKey);
        return dayOfMonth;
    }

    /**
     * Logs the complaint and throws it when the check does not hold.
     */
    private void require(final boolean held, final String complaint) throws SystemException {
        if (!held) {
            log.error(complaint);
            throw new SystemException(complaint);
        }
    }

    /**
     * Every approved hour in the file, grouped by doctor. Hours that cannot be decoded are left out.
     */
    public Map<String, List<EarningHour>> hoursByDoctor(final EarningMonthFile file) {
        var byDoctor = new LinkedHashMap<String, List<EarningHour>>();
        // Unlike the checks, null approved maps and undecodable hours are skipped here rather than
        // failing. Days must be non-null.
        for (var day : file.getDays().values()) {
            if (day.getApproved() == null)
                continue;
            for (var doctor : day.getApproved().entrySet()) {
                var hours = HourDetailCodec.decode(doctor.getValue());
                if (hours == null)
                    continue;
                // Hours are appended in the order the days map iterates, so each doctor's list
                // follows that order.
                byDoctor.computeIfAbsent(doctor.getKey(), k -> new ArrayList<>()).addAll(hours);
            }
        }
        return byDoctor;
    }

    private static byte[] gzip(final byte[] json) throws IOException {
        // This is only an initial size guess: a quarter of the JSON plus 64. For example, 4000
        // bytes of JSON start a 1064-byte buffer, which grows as needed.
        var out = new ByteArrayOutputStream(json.length / 4 + 64);
        // Closing the gzip stream writes its trailer, so the bytes are taken only after the try
        // block ends.
        try (var zip = new GZIPOutputStream(out)) {
            zip.write(json);
        }
        return out.toByteArray();
    }

    /**
     * Gunzips when the bytes carry the gzip magic header, otherwise returns them as-is, so both compressed and plain month files
     * can be read.
     */
    private static byte[] unzipIfGzipped(final byte[] body) throws IOException {
        // 0x1f 0x8b is the gzip magic, and & 0xff is needed because Java bytes are signed. A JSON
        // document cannot begin with 0x1f, so plain files never match. A body shorter than two
        // bytes is always treated as plain.
        var gzipped = body.length >= 2 && (body[0] & 0xff) == 0x1f && (body[1] & 0xff) == 0x8b;
        if (!gzipped)
            return body;
        try (var zip = new GZIPInputStream(new ByteArrayInputStream(body))) {
            // A truncated or corrupt gzip body throws IOException, which read reports as
            // unreadable.
            return IOUtils.toByteArray(zip);
        }
    }
}
