package com.cyralor.onerx.service.component.earning;

import com.cyralor.onerx.common.exception.model.ResourceNotFoundException;
import com.cyralor.onerx.common.exception.model.UserInputException;
import com.cyralor.onerx.model.autosuggest.AutoSuggest;
import com.cyralor.onerx.model.earning.DoctorEarningBreakdown;
import com.cyralor.onerx.model.earning.DoctorEarningDay;
import com.cyralor.onerx.model.earning.DoctorEarningHour;
import com.cyralor.onerx.model.earning.DoctorEarningRow;
import com.cyralor.onerx.model.earning.DoctorEarningSearchRequest;
import com.cyralor.onerx.model.earning.DoctorEarningSearchResponse;
import com.cyralor.onerx.model.earning.DoctorEarningVendorLine;
import com.cyralor.onerx.model.earning.DoctorIdentity;
import com.cyralor.onerx.model.earning.DoctorMonthEarning;
import com.cyralor.onerx.model.earning.EarningHour;
import com.cyralor.onerx.model.earning.MonthStatus;
import com.cyralor.onerx.model.earning.VendorMonth;
import com.cyralor.onerx.model.earning.VendorMonthRow;
import com.cyralor.onerx.service.component.UserContext;
import com.cyralor.onerx.service.component.earning.payout.PayoutCalculator;
import com.cyralor.onerx.service.repository.DoctorRepository;
import com.cyralor.onerx.service.repository.earning.EarningSourceSqlRepository;
import com.cyralor.onerx.service.util.EarningMonth;
import com.cyralor.onerx.service.util.HourDetailCodec;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import javax.annotation.Resource;

import org.apache.commons.lang3.StringUtils;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.springframework.stereotype.Component;

/**
 * The read views over a month's earnings: the person-wise search list, the breakdown for one
 * person (or for a set of doctor ids), the vendor totals behind the search, and the doctor
 * autosuggest on that page.
 */
@Component(DoctorEarningComponent.BEAN_NAME)
public class DoctorEarningComponent extends UserContext {

    private static final Logger log = LogManager.getLogger(DoctorEarningComponent.class);

    public static final String BEAN_NAME = "doctorEarningComponent";

    /**
     * Maximum number of doctors a picker call returns.
     */
    private static final int PICKER_LIMIT = 20;

    @Resource(name = "earningMonthReader")
    private EarningMonthReader earningMonthReader;

    @Resource(name = "doctorEarningPayoutComponent")
    private DoctorEarningPayoutComponent doctorEarningPayoutComponent;

    @Resource(name = "doctorRepository")
    private DoctorRepository doctorRepository;

    @Resource(name = "earningSourceSqlRepository")
    private EarningSourceSqlRepository earningSourceSqlRepository;

    /**
     * Finds the persons with earnings in one month, merged across vendors and across linked
     * profiles.
     *
     * Flow:
     * 1. Resolve the month and the doctor ids the request names, if any.
     * 2. Read the month for those doctors, for one vendor, or for every vendor.
     * 3. Merge per person: one row however many vendors stand behind it.
     * 4. Attach the payout status of the month.
     *
     * @param request the month and the optional vendor / doctor / onboarding id filters
     *
     * @return the person rows, their totals, and each vendor's figures for the month
     *
     * @throws UserInputException when the month or an onboarding id cannot be read
     */
    public DoctorEarningSearchResponse search(final DoctorEarningSearchRequest request)
            throws UserInputException {

        final String month = monthOf(request);
        final Collection<String> doctorIds = doctorIdsOf(request);
        final List<VendorMonth> whole = readFor(month, request, doctorIds);
        // The id scope counts as set whenever a doctor or onboarding id resolved to any ids. That
        // scope blocks paying in statusFor, even when a vendor is also named.
        final DoctorEarningSearchResponse response = assemble(month, whole, request.getVendorId(), !doctorIds.isEmpty());

        // Reported on every search, whatever the filters.
        response.setStoreOff(!earningMonthReader.isStoreOn());
        /* Flagged as not counted only for a vendor search that names no doctor, in a month with a
         * countable day, when some vendor month is not counted. */
        response.setNotCounted(doctorIds.isEmpty()
                && StringUtils.isNotBlank(request.getVendorId())
                && EarningMonth.hasACountableDay(month)
                && whole.stream().anyMatch(VendorMonth::isNotCounted));

        return response;
    }

    /**
     * Builds the search response for a resolved month: the vendor rows, the person rows cut out of
     * them, their totals, and the payout status.
     *
     * @param month    the month key
     * @param whole    the resolved month
     * @param vendorId the vendor to narrow the person rows to, or blank for all
     * @param idScoped the search named one doctor or onboarding id
     */
    private DoctorEarningSearchResponse assemble(final String month, final List<VendorMonth> whole,
                                                 final String vendorId, final boolean idScoped)
            throws UserInputException {

        // The totals start at zero and the payout starts unset, so the loop below can add into
        // them. The status is taken from the whole month, not from the vendor-narrowed rows.
        final DoctorEarningSearchResponse response = DoctorEarningSearchResponse.builder()
                .yearMonthKey(month)
                .month(statusFor(month, whole, idScoped, StringUtils.isBlank(vendorId) && !idScoped))
                .monthsPaid(doctorEarningPayoutComponent.monthsPaidIn())
                .vendorRows(vendorRows(workedOrNotCounted(whole)))
                .idleVendors(idleVendors(whole))
                .rows(new ArrayList<>())
                .totalApproved(0)
                .totalRejected(0)
                .build();

        // The person rows are narrowed to the named vendor after the read, but the vendor rows
        // above are built from the unnarrowed month. So a doctor-scoped search with a vendor still
        // lists every vendor's figures while showing only that vendor's person lines.
        final Map<String, List<Line>> byPerson = byPerson(onlyVendor(flatten(whole), vendorId));

        for (final Map.Entry<String, List<Line>> person : byPerson.entrySet()) {

            final DoctorEarningRow row = toRow(person.getKey(), person.getValue());
            response.getRows().add(row);
            response.setTotalApproved(response.getTotalApproved() + row.getApprovedCount());
            response.setTotalRejected(response.getTotalRejected() + row.getRejectedCount());
            // The total payout is folded with addOrNull, the same way the per-vendor and
            // per-person payouts are.
            response.setTotalPayout(PayoutCalculator.addOrNull(response.getTotalPayout(), row.getPayout()));

        }

        return response;
    }

    /**
     * Reads the payout status of the month, and blocks paying from a search that is scoped to one
     * doctor or spans every vendor.
     *
     * @param month       the month key
     * @param whole       the resolved month
     * @param idScoped    the search named one doctor or onboarding id
     * @param everyVendor the search names no vendor at all; paying from here would span vendors
     */
    private MonthStatus statusFor(final String month, final List<VendorMonth> whole,
                                  final boolean idScoped, final boolean everyVendor)
            throws UserInputException {

        final MonthStatus status = doctorEarningPayoutComponent.statusOf(month, whole);

        if (idScoped && status.isCanMarkPaid()) {
            status.setCanMarkPaid(false);
            status.setBlockedReason("These are one doctor's figures. Paying covers every doctor of a "
                    + "vendor, so pay from a vendor search.");
        }

        // This and the block above never both fire, because everyVendor is only true when the
        // search is not id-scoped. At most one blocked reason is written.
        if (everyVendor && status.isCanMarkPaid()) {
            // A view across all vendors names no single vendor to pay.
            status.setCanMarkPaid(false);
            status.setBlockedReason("Pay one vendor at a time, from its row below.");
        }

        return status;
    }

    /**
     * Suggests doctors for the search box on the page.
     *
     * @param searchText the text typed into the box
     * @param vendorId   optional, narrows the suggestions to one vendor
     * @param limit      falls back to {@code PICKER_LIMIT} when outside {@code [1, PICKER_LIMIT]}
     *
     * @return the display name and id of each doctor
     */
    public List<AutoSuggest> doctorPicker(final String searchText, final String vendorId, final int limit) {
        // Out-of-range limits fall back to the maximum rather than clamping to 1: 0 or -3 gives
        // 20, 50 gives 20, and 5 stays 5.
        final int capped = (limit >= 1 && limit <= PICKER_LIMIT) ? limit : PICKER_LIMIT;
        return earningSourceSqlRepository.doctorsForPicker(searchText, vendorId, capped).stream()
                .map(doctor -> new AutoSuggest(pickerName(doctor), doctor.getDoctorId()))
                .collect(Collectors.toList());
    }

    private String pickerName(final DoctorIdentity doctor) {
        final String name = StringUtils.trim(StringUtils.defaultString(doctor.getFirstName()) + " "
                + StringUtils.defaultString(doctor.getLastName()));
        // When both names are null or blank, the trimmed text is empty and the bare doctor id is
        // shown, without the "Dr." prefix.
        return StringUtils.isBlank(name) ? doctor.getDoctorId() : "Dr. " + name;
    }

    /**
     * Keeps the vendors that worked in the month or are not counted.
     */
    private List<VendorMonth> workedOrNotCounted(final List<VendorMonth> whole) {
        // A vendor with no work is kept only when not counted. One that is unreadable with no work
        // lands neither here nor in idleVendors.
        return whole.stream()
                .filter(vendorMonth -> earningMonthReader.hasWork(vendorMonth) || vendorMonth.isNotCounted())
                .collect(Collectors.toList());
    }

    /**
     * Names the vendors with no work this month that are neither unreadable nor not counted,
     * sorted case-insensitively.
     */
    private List<String> idleVendors(final List<VendorMonth> whole) {
        return whole.stream()
                .filter(vendorMonth -> !earningMonthReader.hasWork(vendorMonth)
                        && !vendorMonth.isUnreadable() && !vendorMonth.isNotCounted())
                .map(VendorMonth::getVendorName)
                .sorted(String.CASE_INSENSITIVE_ORDER)
                .collect(Collectors.toList());
    }

    /**
     * Totals each vendor's month for the page. A vendor without a rate is still listed, flagged as
     * having no rate set.
     */
    private List<VendorMonthRow> vendorRows(final List<VendorMonth> whole) {

        final List<VendorMonthRow> rows = new ArrayList<>(whole.size());

        for (final VendorMonth vendorMonth : whole) {

            int approved = 0;
            int video = 0;
            int rejected = 0;
            // The payout starts as null rather than zero and is folded with addOrNull. A vendor
            // with no doctors keeps a null payout.
            BigDecimal payout = null;

            for (final DoctorMonthEarning doctor : vendorMonth.getDoctors()) {
                approved += doctor.getApprovedCount();
                video += doctor.getVideoCount();
                rejected += doctor.getRejectedCount();
                payout = PayoutCalculator.addOrNull(payout, doctor.getPayout());
            }

            rows.add(VendorMonthRow.builder()
                    .vendorId(vendorMonth.getVendorId())
                    .vendorName(vendorMonth.getVendorName())
                    .rateDescription(vendorMonth.getSpec() == null ? null : vendorMonth.getSpec().describe())
                    .rateSet(vendorMonth.getSpec() != null)
                    .paid(vendorMonth.isPaid())
                    .notCounted(vendorMonth.isNotCounted())
                    .countedThrough(vendorMonth.getCountedThrough())
                    .doctors(vendorMonth.getDoctors().size())
                    .approvedCount(approved)
                    .videoCount(video)
                    .rejectedCount(rejected)
                    .payout(payout)
                    .build());
        }

        return rows;
    }

    /**
     * Day by day, hour by hour, for one person across every vendor.
     *
     * @param request identifies the person: {@code doctorIds}, {@code doctorId} or
     *                {@code onboardingId}, plus the month
     *
     * @return the person's total across every vendor, each vendor's share, and the days behind both
     *
     * @throws UserInputException        when no id is given
     * @throws ResourceNotFoundException when the person has no approved work in the month and no
     *                                   vendor was unreadable or not counted
     */
    public DoctorEarningBreakdown breakdown(final DoctorEarningSearchRequest request)
            throws UserInputException, ResourceNotFoundException {

        final String month = monthOf(request);
        // Explicit doctor ids take precedence over a single doctor or onboarding id.
        if (request.getDoctorIds() != null && !request.getDoctorIds().isEmpty()) {
            return breakdownForDoctorIds(month, request.getDoctorIds(), request.getVendorId());
        }
        // Reached only when no doctor id list was given. At least one of the two single ids must
        // be non-blank.
        if (StringUtils.isBlank(request.getDoctorId()) && StringUtils.isBlank(request.getOnboardingId())) {
            throw new UserInputException("A doctor or an onboarding id is required");
        }

        // Read the whole person across every vendor; the vendor only narrows the day detail.
        final DoctorEarningSearchRequest wholePerson = DoctorEarningSearchRequest.builder()
                .yearMonthKey(month)
                .doctorId(request.getDoctorId())
                .onboardingId(request.getOnboardingId())
                .build();
        // An onboarding id that links to no doctor throws from doctorIdsOf before any read. The
        // later doctorIdsOf call repeats the same lookup.
        final List<VendorMonth> months = readFor(month, wholePerson, doctorIdsOf(wholePerson));
        final List<Line> lines = flatten(months);
        // No lines is only "not found" when no vendor was unreadable or not counted.
        if (lines.isEmpty() && earningMonthReader.unreadableNames(months) == null
                && earningMonthReader.notCountedNames(months) == null) {
            throw new ResourceNotFoundException("No approved work for that doctor in " + month);
        }

        return withUnreadable(lines.isEmpty()
                ? identified(emptyBreakdown(month), doctorIdsOf(wholePerson))
                : toBreakdown(month, lines, request.getVendorId()), months);
    }

    /**
     * Breaks one month down for a person made of several doctor ids.
     *
     * @param yearMonthKey the month being asked for
     * @param doctorIds    the person's doctor ids; must be non-empty
     * @param vendorId     optional, narrows the day detail to one vendor; the totals are the whole person
     *
     * @throws ResourceNotFoundException when no doctor ids are given
     */
    public DoctorEarningBreakdown breakdownForDoctorIds(final String yearMonthKey, final Collection<String> doctorIds,
                                                        final String vendorId)
            throws UserInputException, ResourceNotFoundException {

        // The month is parsed before the ids are checked, so a bad month fails first. The message
        // below speaks of a login because this entry point is public and can be given a profile's
        // own ids.
        final String month = EarningMonth.keyOf(EarningMonth.parse(yearMonthKey));
        if (doctorIds == null || doctorIds.isEmpty()) {
            throw new ResourceNotFoundException("No doctor profile for this login");
        }

        final List<VendorMonth> months = earningMonthReader.readDoctors(month, doctorIds);
        final List<Line> lines = flatten(months);
        return withUnreadable(lines.isEmpty()
                ? identified(emptyBreakdown(month), doctorIds)
                : toBreakdown(month, lines, vendorId), months);
    }

    /**
     * Puts the names of unreadable and not-counted vendors onto the breakdown; either one means the
     * breakdown is not all paid.
     */
    private DoctorEarningBreakdown withUnreadable(final DoctorEarningBreakdown breakdown,
                                                  final List<VendorMonth> months) {
        final String unreadable = earningMonthReader.unreadableNames(months);
        final String notCounted = earningMonthReader.notCountedNames(months);
        breakdown.setUnreadableVendors(unreadable);
        breakdown.setNotCountedVendors(notCounted);
        breakdown.setStoreOff(!earningMonthReader.isStoreOn());
        if (unreadable != null || notCounted != null) {
            // This only ever clears allPaid. On an empty breakdown, allPaid is never set by this
            // class and keeps the builder's default.
            breakdown.setAllPaid(false);
        }
        return breakdown;
    }

    /**
     * Fills in the doctor's identity on a breakdown that has no work behind it.
     */
    private DoctorEarningBreakdown identified(final DoctorEarningBreakdown breakdown,
                                              final Collection<String> doctorIds) {
        // Only the first identity the map yields is used, even when several doctor ids are given.
        // If the map is empty, the breakdown keeps no name or contact details.
        earningSourceSqlRepository.identities(doctorIds).values().stream().findFirst().ifPresent(who -> {
            breakdown.setDoctorName(fullName(who));
            breakdown.setOnboardingId(who.getOnboardingId());
            breakdown.setEmail(who.getEmail());
            breakdown.setPhone(who.getPhone());
        });
        return breakdown;
    }

    /**
     * Totals one person across all vendors, with the day detail of a single vendor.
     *
     * @param month    the month key
     * @param lines    one person's resolved vendor entries
     * @param vendorId the vendor whose day detail is shown; blank or unmatched takes the first line
     */
    private DoctorEarningBreakdown toBreakdown(final String month, final List<Line> lines, final String vendorId) {

        // Precondition: lines is non-empty; both callers route an empty read to emptyBreakdown
        // instead.
        final DoctorIdentity first = identity(lines.get(0).doctor);
        final DoctorEarningBreakdown breakdown = DoctorEarningBreakdown.builder()
                .personKey(earningMonthReader.personKey(lines.get(0).doctor))
                .doctorName(fullName(first))
                .onboardingId(first.getOnboardingId())
                .email(first.getEmail())
                .phone(first.getPhone())
                .yearMonthKey(month)
                .vendors(new ArrayList<>())
                .totalApproved(0)
                .totalRejected(0)
                .countedThrough(countedThroughOf(lines))
                .days(new ArrayList<>())
                .build();

        // Starts true and stays true only while every line's vendor month is paid.
        boolean everyLinePaid = true;
        for (final Line line : lines) {
            breakdown.getVendors().add(toVendorLine(line));
            breakdown.setTotalApproved(breakdown.getTotalApproved() + line.doctor.getApprovedCount());
            breakdown.setTotalRejected(breakdown.getTotalRejected() + line.doctor.getRejectedCount());
            breakdown.setTotalPayout(PayoutCalculator.addOrNull(breakdown.getTotalPayout(), line.doctor.getPayout()));
            everyLinePaid = everyLinePaid && line.vendor.isPaid();
        }

        // A person's month is paid only once every vendor line is paid.
        breakdown.setAllPaid(everyLinePaid);
        // The totals above span every vendor line, but the days come from one line only. The day
        // payouts therefore need not add up to the breakdown's total payout.
        breakdown.setDays(daysOf(month, lineFor(lines, vendorId)));
        return breakdown;
    }

    /**
     * The line whose day detail is shown: the first of the asked vendor, else the first line.
     */
    private Line lineFor(final List<Line> lines, final String vendorId) {
        // Precondition: lines is non-empty. A blank vendor id keeps every line, so the first line
        // wins. An unmatched vendor also falls back to the first line.
        return onlyVendor(lines, vendorId).stream().findFirst().orElse(lines.get(0));
    }

    /**
     * One vendor's day detail: the days and hours as worked, each day priced at that vendor's rate.
     */
    private List<DoctorEarningDay> daysOf(final String month, final Line line) {

        // LinkedHashMap keeps days in the order their first hour appears in the doctor's hours. No
        // sort happens here, so unordered hours give unordered days.
        final Map<Integer, List<EarningHour>> byDay = line.doctor.getHours().stream()
                .collect(Collectors.groupingBy(EarningHour::getDayOfMonth, LinkedHashMap::new, Collectors.toList()));

        final List<DoctorEarningDay> days = new ArrayList<>(byDay.size());

        for (final Map.Entry<Integer, List<EarningHour>> day : byDay.entrySet()) {

            int approved = 0;
            int video = 0;
            final List<DoctorEarningHour> hours = new ArrayList<>(day.getValue().size());

            for (final EarningHour hour : day.getValue()) {
                approved += hour.getApprovedCount();
                video += hour.getVideoCount();
                hours.add(DoctorEarningHour.builder()
                        .hourOfDay(hour.getHourOfDay())
                        .approvedCount(hour.getApprovedCount())
                        .videoCount(hour.getVideoCount())
                        .build());
            }

            days.add(DoctorEarningDay.builder()
                    .earningDate(month + "-" + HourDetailCodec.twoDigits(day.getKey()))
                    .approvedCount(approved)
                    .videoCount(video)
                    .payout(PayoutCalculator.priceHours(day.getValue(), line.vendor.getSpec()))
                    .hours(hours)
                    .build());
        }

        return days;
    }

    /**
     * One person across every vendor in the month: which vendors, how much, and which vendors have
     * no rate, for the search page.
     */
    private DoctorEarningRow toRow(final String personKey, final List<Line> lines) {

        // The insertion-ordered sets drop duplicates but keep first-seen order. Two vendors
        // sharing a name appear once in vendorNames and unpricedVendors, while vendorLines still
        // holds one entry per line.
        final Set<String> vendorNames = new LinkedHashSet<>();
        final Set<String> unpriced = new LinkedHashSet<>();
        final Set<String> doctorIds = new LinkedHashSet<>();
        final List<DoctorEarningVendorLine> vendorLines = new ArrayList<>(lines.size());
        int approved = 0;
        int video = 0;
        int rejected = 0;
        BigDecimal payout = null;

        for (final Line line : lines) {
            vendorNames.add(line.vendor.getVendorName());
            doctorIds.add(line.doctor.getDoctorId());
            // Unpriced is tracked by vendor name, because the row reports names rather than ids.
            if (line.vendor.getSpec() == null) {
                unpriced.add(line.vendor.getVendorName());
            }
            vendorLines.add(toVendorLine(line));
            approved += line.doctor.getApprovedCount();
            video += line.doctor.getVideoCount();
            rejected += line.doctor.getRejectedCount();
            payout = PayoutCalculator.addOrNull(payout, line.doctor.getPayout());
        }

        // Identity comes from the first line only. A person whose profiles differ in name or
        // contact shows the first profile's details.
        final DoctorIdentity first = identity(lines.get(0).doctor);
        return DoctorEarningRow.builder()
                .personKey(personKey)
                .doctorName(fullName(first))
                .onboardingId(first.getOnboardingId())
                .email(first.getEmail())
                .phone(first.getPhone())
                .vendorNames(new ArrayList<>(vendorNames))
                .vendors(vendorLines)
                .doctorIds(new ArrayList<>(doctorIds))
                .approvedCount(approved)
                .videoCount(video)
                .rejectedCount(rejected)
                .payout(payout)
                .unpricedVendors(new ArrayList<>(unpriced))
                .build();
    }

    private DoctorEarningVendorLine toVendorLine(final Line line) {
        return DoctorEarningVendorLine.builder()
                .vendorId(line.vendor.getVendorId())
                .doctorId(line.doctor.getDoctorId())
                .vendorName(line.vendor.getVendorName())
                .rateDescription(line.vendor.getSpec() == null ? null : line.vendor.getSpec().describe())
                .paid(line.vendor.isPaid())
                .rejectedCount(line.doctor.getRejectedCount())
                .approvedCount(line.doctor.getApprovedCount())
                .videoCount(line.doctor.getVideoCount())
                .payout(line.doctor.getPayout())
                .build();
    }

    /**
     * Resolves the narrowest read a search asks for: doctors, a vendor's roster, or the whole month.
     */
    private List<VendorMonth> readFor(final String month, final DoctorEarningSearchRequest request,
                                      final Collection<String> doctorIds)
            throws UserInputException {

        // Named doctors take precedence: the vendor id is ignored for the read and only narrows
        // the person rows afterwards. With no doctors, a blank vendor reads every vendor.
        if (!doctorIds.isEmpty()) {
            return earningMonthReader.readDoctors(month, doctorIds);
        }
        if (StringUtils.isBlank(request.getVendorId())) {
            return earningMonthReader.readAllVendors(month);
        }
        return earningMonthReader.readVendor(month, request.getVendorId());
    }

    /**
     * Returns the doctor ids a request names; empty when it names neither a doctor id nor an
     * onboarding id.
     *
     * @param request a doctor id, or an onboarding id resolved here to every doctor id linked to it
     *
     * @throws UserInputException when the onboarding id is linked to no doctor
     */
    private Collection<String> doctorIdsOf(final DoctorEarningSearchRequest request)
            throws UserInputException {

        // A doctor id takes precedence over an onboarding id; the onboarding id is then not looked
        // up at all.
        if (StringUtils.isNotBlank(request.getDoctorId())) {
            return Collections.singletonList(request.getDoctorId());
        }
        if (StringUtils.isBlank(request.getOnboardingId())) {
            return Collections.emptyList();
        }

        // The repository's ids go through a LinkedHashSet, so duplicates collapse while order is
        // kept.
        final Set<String> ids = new LinkedHashSet<>(
                this.doctorRepository.findDoctorIdsByOnboardingId(request.getOnboardingId()));
        if (ids.isEmpty()) {
            throw new UserInputException("No doctor has onboarding id " + request.getOnboardingId() + ".");
        }
        return ids;
    }

    /**
     * Narrows lines to one vendor when one is named; a blank vendor keeps them all.
     */
    private List<Line> onlyVendor(final List<Line> lines, final String vendorId) {
        if (StringUtils.isBlank(vendorId)) {
            return lines;
        }
        // The vendor id must match exactly; the comparison is case-sensitive.
        return lines.stream()
                .filter(line -> vendorId.equals(line.vendor.getVendorId()))
                .collect(Collectors.toList());
    }

    /**
     * Flattens the month into one line per vendor per doctor.
     */
    private List<Line> flatten(final List<VendorMonth> vendorMonths) {
        return vendorMonths.stream()
                .flatMap(vendorMonth -> vendorMonth.getDoctors().stream().map(doctor -> new Line(vendorMonth, doctor)))
                .collect(Collectors.toList());
    }

    /**
     * Groups linked profiles under one person key. LinkedHashMap keeps the order in which persons
     * first appear in the flattened read, which is the order of the search rows.
     */
    private Map<String, List<Line>> byPerson(final List<Line> lines) {
        return lines.stream().collect(Collectors.groupingBy(
                line -> earningMonthReader.personKey(line.doctor), LinkedHashMap::new, Collectors.toList()));
    }

    private DoctorIdentity identity(final DoctorMonthEarning doctor) {
        return doctor.getIdentity() == null
                ? DoctorIdentity.builder().doctorId(doctor.getDoctorId()).build()
                : doctor.getIdentity();
    }

    private String fullName(final DoctorIdentity who) {
        // Both parts blank gives an empty name, unlike pickerName, which falls back to the doctor
        // id.
        return StringUtils.trimToEmpty(
                StringUtils.trimToEmpty(who.getFirstName()) + " " + StringUtils.trimToEmpty(who.getLastName()));
    }

    /**
     * Reads the month out of a request, or fails before anything is read.
     */
    private String monthOf(final DoctorEarningSearchRequest request) throws UserInputException {
        // Only a null request is caught here. A missing or malformed month key is left to
        // EarningMonth.parse.
        if (request == null) {
            throw new UserInputException("Month is required");
        }
        return EarningMonth.keyOf(EarningMonth.parse(request.getYearMonthKey()));
    }

    /**
     * The earliest counted-through date among the lines' vendors.
     */
    private String countedThroughOf(final List<Line> lines) {
        // Every line's vendor is passed, so a vendor shared by several lines is passed more than
        // once.
        return earningMonthReader.earliestCountedThrough(
                lines.stream().map(line -> line.vendor).collect(Collectors.toList()));
    }

    /**
     * The lists are immutable empty lists, so nothing may be added to this breakdown's vendors or
     * days. The total payout is left unset.
     */
    private DoctorEarningBreakdown emptyBreakdown(final String month) {
        return DoctorEarningBreakdown.builder()
                .yearMonthKey(month)
                .vendors(Collections.emptyList())
                .totalApproved(0)
                .totalRejected(0)
                .days(Collections.emptyList())
                .build();
    }

    /**
     * A vendor's month paired with one of its doctors.
     */
    private static final class Line {

        /**
         * Both fields are shared references into the read month, not copies.
         */
        private final VendorMonth vendor;
        private final DoctorMonthEarning doctor;

        private Line(final VendorMonth vendor, final DoctorMonthEarning doctor) {
            this.vendor = vendor;
            this.doctor = doctor;
        }
    }
}
