package com.cyralor.onerx.service.component.dashboard;

import com.cyralor.onerx.auth.util.DateTimeUtility;
import com.cyralor.onerx.common.exception.model.ForbiddenAccessException;
import com.cyralor.onerx.model.dashboard.DoctorCallSummary;
import com.cyralor.onerx.model.dashboard.DoctorCallSummaryPeriod;
import com.cyralor.onerx.model.dashboard.LabelCount;
import com.cyralor.onerx.service.component.UserContext;
import com.cyralor.onerx.service.component.report.TranscriptionComplianceParser;
import com.cyralor.onerx.service.constant.OrderCancellationReasonEnum;
import com.cyralor.onerx.service.entity.DoctorEntity;
import com.cyralor.onerx.service.pojo.dashboard.CallSummaryAuditRow;
import com.cyralor.onerx.service.pojo.dashboard.CallSummaryCallRow;
import com.cyralor.onerx.service.pojo.dashboard.CallSummaryPrescriptionRow;
import com.cyralor.onerx.service.repository.DoctorCallSummarySqlRepository;
import com.cyralor.onerx.service.repository.DoctorRepository;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.TreeMap;
import java.util.function.LongSupplier;
import java.util.stream.Collectors;

import javax.annotation.Resource;

import org.apache.commons.lang3.StringUtils;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Component;

/**
 * Computes the consultation-calls and order-audit analytics shown on the doctor dashboard card.
 * <p>
 * Everything is computed from source rows on demand (see {@link DoctorCallSummarySqlRepository});
 * all date bucketing, joining, scoring exclusions and top-N selection happen in memory on IST
 * calendar days.
 * <p>
 * The doctor identity is resolved across every doctor row that shares the account's
 * {@code onboardDoctorId}.
 * <p>
 * Audit score: a mean of the doctor's <b>best</b> per-call score per order, scored with the items in
 * {@link #UNRATED_ITEMS} excluded. The audited count and "most missed" breakdown are restricted to
 * orders with a <i>rated</i> audit so they agree with the audit score.
 */
@Component(DoctorCallSummaryComponent.BEAN_NAME)
public class DoctorCallSummaryComponent extends UserContext {

    private static final Logger log = LogManager.getLogger( DoctorCallSummaryComponent.class );

    public static final String BEAN_NAME = "doctorCallSummaryComponent";

    /** Call status marking a successfully connected call; everything else counts as failed. */
    static final String CONNECTED_STATUS = "completed";
    /** Connected calls shorter than this count as "short". */
    static final int SHORT_CALL_SECONDS = 60;
    /** Most-frequent failed-call reasons kept per period. */
    static final int TOP_FAILURE_REASONS = 5;
    /** Most-missed compliance items kept per period. */
    static final int TOP_MISSED = 3;

    /**
     * Compliance items that do <b>not</b> count against the doctor when computing the audit score,
     * mapped to the value passed to the parser for each. They are also left out of the "most missed"
     * breakdown.
     */
    static final Map<String, Double> UNRATED_ITEMS = Collections.singletonMap( "how_to_take_confirmed", 0.5 );

    /**
     * Only these {@code holdOrRejectionReason} values mean the <em>customer/patient</em> dropped the
     * order. A rejection with any other reason is still rated.
     */
    static final List<String> PATIENT_DECLINED_REASONS =
            Arrays.asList( OrderCancellationReasonEnum.PATIENT_WANTS_TO_CANCEL_THE_ORDER.getReason(),
                           "Not interested in consultation" );

    /** Long failure reasons are truncated before bucketing so the top-N groups stay meaningful. */
    static final int REASON_MAX_LENGTH = 60;

    @Resource( name = "doctorCallSummarySqlRepository" )
    private DoctorCallSummarySqlRepository sqlRepository;

    @Resource( name = "doctorRepository" )
    private DoctorRepository doctorRepository;

    @Resource( name = "transcriptionComplianceParser" )
    private TranscriptionComplianceParser complianceParser;

    /** Minimum audited orders before the audit score is surfaced. */
    @Value( "${doctor.call.summary.audit.minimum:5}" )
    private int auditMinimum = 5;

    /** Injectable clock so "today" is deterministic in tests. */
    private LongSupplier clock = System::currentTimeMillis;

    /**
     * Returns the call summary for the logged-in doctor.
     *
     * @throws ForbiddenAccessException if the caller is not a doctor
     */
    public DoctorCallSummary getMyCallSummary() throws ForbiddenAccessException {
        final String doctorId = getDoctorId();
        if ( StringUtils.isBlank( doctorId ) ) {
            throw new ForbiddenAccessException( "Only a doctor can view the call summary." );
        }
        Identity identity = resolveIdentity( doctorId );
        // The timing logged below covers compute only, not identity resolution.
        long started = clock.getAsLong();
        DoctorCallSummary summary = compute( identity.doctorIds, started );
        log.info( "Doctor call summary computed for {} ({} doctor rows) in {} ms",
                  identity.key, identity.doctorIds.size(), clock.getAsLong() - started );
        return summary;
    }

    /** The doctor account resolved across every doctor row keyed by the same {@code onboardDoctorId}. */
    static final class Identity {
        final String key;
        final List<String> doctorIds;

        Identity(final String key, final List<String> doctorIds) {
            this.key = key;
            this.doctorIds = doctorIds;
        }
    }

    /**
     * Resolves the doctor account. Every doctor row for the same account carries the same
     * {@code onboardDoctorId}, so prescriptions and calls may be attributed to several {@code doctor.id}
     * rows for one real-world account. All of those ids are returned. Falls back to the plain
     * {@code doctorId} when {@code onboardDoctorId} is absent.
     */
    Identity resolveIdentity(final String doctorId) {
        // Keeps the logged-in doctor id first and drops repeats from the onboard lookup.
        Set<String> ids = new LinkedHashSet<>();
        ids.add( doctorId );
        String key = doctorId;
        Optional<DoctorEntity> self = doctorRepository.findById( doctorId );
        // Without an onboard id the key and the only id are the doctorId itself.
        if ( self.isPresent() && StringUtils.isNotBlank( self.get().getOnboardDoctorId() ) ) {
            key = self.get().getOnboardDoctorId();
            for ( DoctorEntity d : doctorRepository.findAllByOnboardDoctorId( key ) ) {
                if ( StringUtils.isNotBlank( d.getId() ) ) {
                    ids.add( d.getId() );
                }
            }
        }
        return new Identity( key, new ArrayList<>( ids ) );
    }

    /**
     * Buckets every order and call owned by any of {@code doctorIds} by its IST calendar day, then rolls
     * the buckets up into the fixed IST windows. Rows from before the earlier of the month start and
     * the start of the last 7 days fall outside every window and are ignored.
     */
    DoctorCallSummary compute( final List<String> doctorIds, final long nowMillis ) {
        // All day boundaries, including today, are IST calendar days derived from nowMillis.
        LocalDate today = DateTimeUtility.istLocalDate( nowMillis );
        LocalDate monthStart = today.withDayOfMonth( 1 );
        // Last 7 days is today plus the 6 days before it; pull back enough to cover whichever starts first.
        LocalDate weekStart = today.minusDays( 6 );
        // Example: on the 3rd, weekStart falls six days earlier in the previous month and is used;
        // on the 20th, the 1st of the month is earlier and is used.
        LocalDate windowStart = weekStart.isBefore( monthStart ) ? weekStart : monthStart;
        long fromMillis = DateTimeUtility.istStartOfDayMillis( windowStart );

        // One bucket per IST day that has any call or order; days with no activity have no entry.
        Map<LocalDate, DayBucket> buckets = new TreeMap<>();

        Set<String> doctorSet = new HashSet<>( doctorIds );
        List<CallSummaryPrescriptionRow> prescriptions = sqlRepository.findPrescriptions( doctorIds, fromMillis );
        // On a duplicate id the first row is kept rather than failing the collect.
        Map<String, CallSummaryPrescriptionRow> byRxId = prescriptions.stream()
                .collect( Collectors.toMap( CallSummaryPrescriptionRow::getId, p -> p, ( a, b ) -> a ) );

        // Call analytics count only calls made to orders this doctor owns, and only calls placed by
        // this doctor (or with no doctor recorded).
        List<CallSummaryCallRow> calls = byRxId.isEmpty()
                ? new ArrayList<>()
                : sqlRepository.findCalls( byRxId.keySet() ).stream()
                        .filter( c -> isOwnCall( c, doctorSet ) )
                        .filter( c -> c.getInitTimeMillis() != null && c.getInitTimeMillis() >= fromMillis )
                        .collect( Collectors.toList() );

        // First audit row per call (dedupe any duplicate audit rows defensively).
        Map<String, CallSummaryAuditRow> auditsByCall = new HashMap<>();
        if ( !calls.isEmpty() ) {
            Set<String> callIds = calls.stream().map( CallSummaryCallRow::getId ).collect( Collectors.toSet() );
            for ( CallSummaryAuditRow a : sqlRepository.findAudits( callIds ) ) {
                auditsByCall.putIfAbsent( a.getAuditId(), a );
            }
        }

        Map<String, LocalDate> firstCallDay = new HashMap<>();
        Map<String, Double> bestScore = new HashMap<>();
        Map<String, CallSummaryAuditRow> bestAudit = new HashMap<>();

        for ( CallSummaryCallRow call : calls ) {
            LocalDate day = DateTimeUtility.istLocalDate( call.getInitTimeMillis() );
            DayBucket dayBucket = buckets.computeIfAbsent( day, d -> new DayBucket() );
            dayBucket.calls++;
            if ( isConnected( call ) ) {
                dayBucket.connected++;
                // A missing duration counts as 0 seconds, so such a connected call is short.
                // Negative durations add nothing to talk time but still count as short.
                int seconds = call.getDurationSeconds() == null ? 0 : call.getDurationSeconds().intValue();
                dayBucket.talkSeconds += Math.max( seconds, 0 );
                if ( seconds < SHORT_CALL_SECONDS ) {
                    dayBucket.shortCalls++;
                }
            } else {
                dayBucket.failed++;
                dayBucket.reasons.merge( failureReason( call ), 1, Integer::sum );
            }

            CallSummaryAuditRow audit = auditsByCall.get( call.getId() );
            // Score the audit with the unrated items excluded.
            Double score = audit == null || audit.getComplianceScorePct() == null
                    ? null
                    : complianceParser.scoreWithout( audit.getCompliance(),
                                                     Double.valueOf( audit.getComplianceScorePct().doubleValue() ),
                                                     UNRATED_ITEMS );
            // Keeps the highest score per order; on a tie the audit seen first stays, because only
            // a strictly greater score replaces it.
            Double best = bestScore.get( call.getPrescriptionId() );
            if ( score != null && ( best == null || score > best ) ) {
                bestScore.put( call.getPrescriptionId(), score );
                bestAudit.put( call.getPrescriptionId(), audit );
            }
            // An order is counted once, on the IST day of its earliest call in the window, even if
            // it was called on several days.
            firstCallDay.merge( call.getPrescriptionId(), day, ( a, c ) -> a.isBefore( c ) ? a : c );
        }

        for ( Map.Entry<String, LocalDate> e : firstCallDay.entrySet() ) {
            CallSummaryPrescriptionRow rx = byRxId.get( e.getKey() );
            // Orders whose row is not among the loaded prescriptions are skipped.
            if ( rx == null ) {
                continue;
            }
            DayBucket dayBucket = buckets.computeIfAbsent( e.getValue(), d -> new DayBucket() );
            dayBucket.ordersCalled++;

            String status = StringUtils.trimToEmpty( rx.getStatus() );
            // Status is trimmed and matched without case; any status starting with "Hold" is on
            // hold, and other statuses count only toward ordersCalled.
            if ( "Approved".equalsIgnoreCase( status ) ) {
                dayBucket.approved++;
            } else if ( "Rejected".equalsIgnoreCase( status ) ) {
                dayBucket.rejected++;
            } else if ( StringUtils.startsWithIgnoreCase( status, "Hold" ) ) {
                dayBucket.onHold++;
            }
            // Negative callback counts are treated as zero.
            dayBucket.callbacks += Math.max( rx.getCallLaterCount(), 0 );

            // "Got audited" and "most missed" follow the audit-score rules: only rated orders count.
            CallSummaryAuditRow audit = bestAudit.get( e.getKey() );
            // audited and scoreSum always move together so scoreSum / audited is the mean best
            // score; bestScore has an entry whenever bestAudit does, since both are written at the
            // same time.
            if ( audit != null && isRated( rx ) ) {
                dayBucket.audited++;
                dayBucket.scoreSum += bestScore.get( e.getKey() );
                for ( String missed : complianceParser.missedItems( audit.getCompliance() ) ) {
                    // Only the text after the last dot is matched against the unrated keys, e.g.
                    // "x.how_to_take_confirmed" is left out of most missed.
                    if ( !UNRATED_ITEMS.containsKey( StringUtils.substringAfterLast( missed, "." ) ) ) {
                        dayBucket.missed.merge( missed, 1, Integer::sum );
                    }
                }
            }
        }

        DoctorCallSummary summary = new DoctorCallSummary();
        summary.setComputedAt( nowMillis );
        // The periods overlap, so one day's bucket can contribute to several of them.
        summary.getPeriods().put( "today", period( "Today", today, today, buckets, nowMillis ) );
        summary.getPeriods().put( "yesterday", period( "Yesterday", today.minusDays( 1 ), today.minusDays( 1 ), buckets, nowMillis ) );
        summary.getPeriods().put( "last7Days", period( "Last 7 days", weekStart, today, buckets, nowMillis ) );
        summary.getPeriods().put( "thisMonth", period( "This month", monthStart, today, buckets, nowMillis ) );
        return summary;
    }

    /** {@code true} when this order is eligible for the audit score / most-missed breakdown. */
    private boolean isRated( final CallSummaryPrescriptionRow prescription ) {
        String status = StringUtils.trimToEmpty( prescription.getStatus() );
        // Orders on hold or canceled are never rated; a rejection is unrated only when its trimmed
        // reason matches a patient-declined reason, ignoring case.
        if ( StringUtils.startsWithIgnoreCase( status, "Hold" ) || "Canceled".equalsIgnoreCase( status ) ) {
            return false;
        }
        String reason = StringUtils.trimToEmpty( prescription.getHoldOrRejectionReason() );
        return !( "Rejected".equalsIgnoreCase( status )
                && PATIENT_DECLINED_REASONS.stream().anyMatch( reason::equalsIgnoreCase ) );
    }

    /** A call counts toward this doctor when it is owned by one of {@code doctorIds}; a blank owner
     *  (calls not keyed to a doctor) is treated as theirs. */
    private boolean isOwnCall( final CallSummaryCallRow call, final Set<String> doctorIds ) {
        // Calls with a blank doctor id are counted for whichever doctor owns the order.
        return StringUtils.isBlank( call.getDoctorId() ) || doctorIds.contains( call.getDoctorId() );
    }

    private boolean isConnected( final CallSummaryCallRow call ) {
        return CONNECTED_STATUS.equalsIgnoreCase( StringUtils.trimToEmpty( call.getStatus() ) );
    }

    private String failureReason( final CallSummaryCallRow call ) {
        // Failure reason falls back to the trimmed status, then to "Unknown", so a failed call
        // always has a non-null bucket key.
        String reason = StringUtils.trimToNull( call.getFailureReason() );
        if ( reason == null ) {
            // The textual status is the best available reason.
            reason = StringUtils.trimToNull( call.getStatus() );
        }
        if ( reason == null ) {
            reason = "Unknown";
        }
        // The maximum width includes the "...": a 75-character reason becomes its first 57
        // characters plus "...", so reasons that share those 57 characters fall into one group.
        return StringUtils.abbreviate( reason, REASON_MAX_LENGTH );
    }

    private DoctorCallSummaryPeriod period( final String label, final LocalDate from, final LocalDate to,
                                            final Map<LocalDate, DayBucket> buckets, final long nowMillis ) {
        DayBucket total = new DayBucket();
        for ( Map.Entry<LocalDate, DayBucket> e : buckets.entrySet() ) {
            // Both ends of the range are inclusive.
            if ( !e.getKey().isBefore( from ) && !e.getKey().isAfter( to ) ) {
                total.add( e.getValue() );
            }
        }

        DoctorCallSummaryPeriod period = new DoctorCallSummaryPeriod();
        period.setLabel( label );
        period.setFromMillis( DateTimeUtility.istStartOfDayMillis( from ) );
        // Cap the end at "now" so an in-progress day reports up to the current time.
        period.setToMillis( Math.min( DateTimeUtility.istStartOfDayMillis( to.plusDays( 1 ) ) - 1L, nowMillis ) );

        period.setCalls( total.calls );
        period.setConnected( total.connected );
        period.setFailed( total.failed );
        period.setFailedReasons( top( total.reasons, TOP_FAILURE_REASONS ) );
        period.setTalkTimeSeconds( total.talkSeconds );
        // Integer division: 125 seconds over 2 connected calls gives 62.
        period.setAverageTalkTimeSeconds( total.connected == 0 ? 0L : total.talkSeconds / total.connected );
        period.setShortCalls( total.shortCalls );

        period.setOrdersCalled( total.ordersCalled );
        period.setApproved( total.approved );
        period.setRejected( total.rejected );
        period.setOnHold( total.onHold );
        period.setCallbacks( total.callbacks );

        period.setAudited( total.audited );
        period.setAuditMinimum( this.auditMinimum );
        // Withhold the score until the sample is large enough to be meaningful.
        period.setAuditScore( total.audited >= this.auditMinimum && total.audited > 0
                ? Double.valueOf( Math.round( total.scoreSum / total.audited * 10.0 ) / 10.0 )
                : null );
        period.setMostMissed( top( total.missed, TOP_MISSED ) );
        return period;
    }

    private List<LabelCount> top( final Map<String, Integer> counts, final int limit ) {
        // Count descending, then label ascending, so ties are cut in a stable order.
        return counts.entrySet().stream()
                .sorted( Comparator.<Map.Entry<String, Integer>>comparingInt( Map.Entry::getValue )
                        .reversed()
                        .thenComparing( Map.Entry::getKey ) )
                .limit( limit )
                .map( e -> new LabelCount( e.getKey(), e.getValue() ) )
                .collect( Collectors.toList() );
    }

    /** Working accumulator for a single IST day. Counters are plain ints — built on a single thread. */
    static final class DayBucket {
        int calls;
        int connected;
        int failed;
        final Map<String, Integer> reasons = new HashMap<>();
        long talkSeconds;
        int shortCalls;

        int ordersCalled;
        int approved;
        int rejected;
        int onHold;
        int callbacks;

        int audited;
        double scoreSum;
        final Map<String, Integer> missed = new HashMap<>();

        /**
         * Counters are summed and the reason and missed maps are merged by adding counts per key.
         */
        void add( final DayBucket o ) {
            calls += o.calls;
            connected += o.connected;
            failed += o.failed;
            o.reasons.forEach( ( k, v ) -> reasons.merge( k, v, Integer::sum ) );
            talkSeconds += o.talkSeconds;
            shortCalls += o.shortCalls;

            ordersCalled += o.ordersCalled;
            approved += o.approved;
            rejected += o.rejected;
            onHold += o.onHold;
            callbacks += o.callbacks;

            audited += o.audited;
            scoreSum += o.scoreSum;
            o.missed.forEach( ( k, v ) -> missed.merge( k, v, Integer::sum ) );
        }
    }

    /**
     * Lets tests fix "now" for both the day windows and the timing log.
     */
    void setClock( final LongSupplier clock ) {
        this.clock = clock;
    }

    /**
     * Overrides the configured minimum number of audits needed before a score is shown.
     */
    void setAuditMinimum( final int auditMinimum ) {
        this.auditMinimum = auditMinimum;
    }
}
