package com.cyralor.onerx.service.component.lake;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.cyralor.onerx.service.entity.PrescriptionStatusSweepEntity;
import com.cyralor.onerx.service.pojo.PrescriptionStatusSweepResult;
import com.cyralor.onerx.service.pojo.PrescriptionStatusSweepWindow;
import com.cyralor.onerx.service.repository.CallAuditChangeRepository;
import com.cyralor.onerx.service.repository.PrescriptionMedicineSnapshotRepository;
import com.cyralor.onerx.service.repository.PrescriptionStatusChangeRepository;
import com.cyralor.onerx.service.repository.PrescriptionStatusSweepRepository;

import java.sql.Timestamp;
import java.time.Clock;
import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;

import javax.annotation.Resource;

import lombok.AccessLevel;
import lombok.Setter;
import lombok.extern.log4j.Log4j2;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Component;

@Log4j2
@Component(PrescriptionStatusEventPublisher.BEAN_NAME)
public class PrescriptionStatusEventPublisher {

	public static final String BEAN_NAME = "prescriptionStatusEventPublisher";

	public static final String DATASET = "prescription-status";

	public static final String CALL_DATASET = "call-audit";

	public static final String MEDICINE_DATASET = "prescription-medicines";

	static final String CALL_SOURCE_FIELD = "call_source";

	public static final int SCHEMA_VERSION = 1;

	public static final String SOURCE = "sweep";

	static final ZoneId IST = ZoneId.of("Asia/Kolkata");

	private static final DateTimeFormatter DT = DateTimeFormatter.ISO_LOCAL_DATE;

	@Resource(name = "prescriptionStatusChangeRepository")
	private PrescriptionStatusChangeRepository changes;

	@Resource(name = "callAuditChangeRepository")
	private CallAuditChangeRepository calls;

	@Resource(name = "prescriptionMedicineSnapshotRepository")
	private PrescriptionMedicineSnapshotRepository medicines;

	@Resource(name = "prescriptionStatusSweepRepository")
	private PrescriptionStatusSweepRepository sweeps;

	@Resource(name = ReportingLakeWriter.BEAN_NAME)
	private ReportingLakeWriter lake;

	@Resource(name = PrescriptionStatusHistoryPublisher.BEAN_NAME)
	private PrescriptionStatusHistoryPublisher history;

	@Autowired
	private ObjectMapper objectMapper;

	@Value("${status.events.chunk.minutes:60}")
	private long chunkMinutes;

	@Value("${status.events.page.size:5000}")
	private int pageSize;

	@Value("${status.events.lag.seconds:60}")
	private long lagSeconds;

	@Value("${status.events.max.run.minutes:60}")
	private long maxRunMinutes;

	@Value("${status.events.replay.minutes:15}")
	private long replayMinutes = 15L;

	@Value("${status.events.chunk.max.rows:20000}")
	private int maxChunkRows = 20000;

	@Value("${status.events.lease.minutes:30}")
	private long leaseMinutes = 30L;

	@Value("${status.events.initial.from:2026-08-23}")
	private String initialFrom;

	@Value("${status.events.calls.enabled:true}")
	private boolean callsEnabled = true;

	@Value("${status.events.medicines.enabled:true}")
	private boolean medicinesEnabled = true;

	@Setter(AccessLevel.PACKAGE)
	private Clock clock = Clock.systemUTC();

	private final String leaseOwner = UUID.randomUUID().toString();

	public PrescriptionStatusSweepResult sweep() {
		long started = clock.millis();
		// Rows updated within the last lagSeconds are left for a later run; with the default 60,
		// end is 60,000 ms behind now.
		long end = started - lagSeconds * 1000;
		long deadline = started + maxRunMinutes * 60_000;

		PrescriptionStatusSweepEntity state = state();
		long watermark = state.getLastUpdateTimeMillis();
		PrescriptionStatusSweepResult.PrescriptionStatusSweepResultBuilder result = PrescriptionStatusSweepResult
				.builder().fromMillis(watermark).toMillis(watermark);

		// This returns without claiming the lease.
		if (watermark >= end)
			return logged(result.build()); // caught up

		if (!holdLease()) {
			log.info("Status sweep: another node holds the publishing lease; nothing done here");
			return logged(result.stoppedEarly(true).stopReason("lease held").build());
		}
		try {
			PrescriptionStatusSweepResult r = publishFrom(replayStart(state), watermark, end, deadline, result);
			// History runs only after the status sweep reached end. It shares this run's deadline
			// and renews the same lease between its chunks.
			if (!r.isStoppedEarly())
				r.setHistoryRows(history.publish(deadline, this::holdLease));
			return logged(r);
		} finally {
			// This runs on every exit after a successful claim, including exceptions.
			sweeps.release(1, leaseOwner);
		}
	}

	private PrescriptionStatusSweepResult publishFrom(long start, long watermark, long end, long deadline,
			PrescriptionStatusSweepResult.PrescriptionStatusSweepResultBuilder result) {
		long from = start;
		int chunks = 0, replayedChunks = 0, rows = 0, objects = 0, callRows = 0, medicineLists = 0;
		while (from < end) {
			if (clock.millis() > deadline) {
				result.stoppedEarly(true).stopReason("time budget");
				break;
			}
			boolean replay = from < watermark;
			// Replay chunks stop at the watermark and never cross it, so replay never advances it;
			// live chunks run up to end. With the default 60 minutes, a chunk spans at most
			// 3,600,000 ms.
			long windowEnd = Math.min(from + chunkMinutes * 60_000, replay ? watermark : end);

			PrescriptionStatusSweepWindow status = readWindow(changes::page, from, windowEnd);
			long to = status.getToMillis();
			List<Map<String, Object>> chunk = status.getRows();
			// A capped call window caps the status chunk too, so all datasets
			// of this chunk cover the same window.
			List<Map<String, Object>> callChunk = new ArrayList<>();
			if (callsEnabled) {
				PrescriptionStatusSweepWindow callWindow = readWindow(calls::page, from, to);
				callChunk = callWindow.getRows();
				if (callWindow.getToMillis() < to) {
					to = callWindow.getToMillis();
					chunk = upTo(chunk, to);
				}
			}

			// Object names carry the window bounds.
			objects += publish(DATASET, toLinesByDt(chunk, from, to), from, to, true);
			if (medicinesEnabled)
				medicineLists += publish(MEDICINE_DATASET, medicineLinesByDt(chunk, from, to), from, to, false);
			if (callsEnabled)
				callRows += publish(CALL_DATASET, callLinesByDt(callChunk, from, to), from, to, false);

			if (!replay) {
				// This succeeds only while the stored watermark still equals from. The objects are
				// written first, so a failure before this call leaves the watermark at from, and
				// the next run reads the window again.
				if (sweeps.advance(1, from, to, clock.millis()) != 1) {
					// another node moved the watermark under us; stop.
					log.warn("Status sweep watermark moved by another node (expected {}); stopping this run", from);
					result.stoppedEarly(true).stopReason("watermark moved");
					break;
				}
			}
			// Counts status rows after any cut to the call window.
			rows += chunk.size();
			if (replay)
				replayedChunks++;
			else
				chunks++;
			from = to;
			if (!holdLease()) {
				// Stop before committing more once the lease is lost.
				log.warn("Status sweep lost the publishing lease; stopping this run");
				result.stoppedEarly(true).stopReason("lease lost");
				break;
			}
		}
		// A run that stops during replay leaves from below the watermark, so the reported end
		// never drops below the stored watermark.
		return result.toMillis(Math.max(from, watermark)).chunks(chunks).replayedChunks(replayedChunks).rows(rows)
				.objects(objects).callRows(callRows).medicineLists(medicineLists).build();
	}

	private PrescriptionStatusSweepResult logged(PrescriptionStatusSweepResult r) {
		log.info("Status sweep: {} rows in {} chunks ({} replayed) -> {} objects, {} call rows, {} medicine lists,"
				+ " {} history rows, watermark {} -> {}{}", r.getRows(), r.getChunks(), r.getReplayedChunks(),
				r.getObjects(), r.getCallRows(), r.getMedicineLists(), r.getHistoryRows(), r.getFromMillis(),
				r.getToMillis(), r.isStoppedEarly() ? " (stopped: " + r.getStopReason() + ")" : "");
		return r;
	}

	private boolean holdLease() {
		long now = clock.millis();
		// One call both claims and renews. The lease runs leaseMinutes from now (30 minutes is
		// 1,800,000 ms), so it has to be renewed within that time, and this class renews it after
		// every chunk.
		return sweeps.claim(1, leaseOwner, now,
				now + leaseMinutes * 60_000) == 1;
	}

	/**
	 * Where this run starts re-reading: a small window behind the watermark
	 * (replay minutes, never before initialFrom) is fetched and published
	 * again without rewinding the watermark.
	 */
	private long replayStart(PrescriptionStatusSweepEntity state) {
		long watermark = state.getLastUpdateTimeMillis();
		if (state.getLastRunMillis() == null)
			return watermark; // first run: nothing below
		return Math.max(initialMillis(), watermark - replayMinutes * 60_000);
	}

	private long initialMillis() {
		// This is the start of the initialFrom day in the IST zone, as epoch millis.
		return LocalDate.parse(initialFrom, DT).atStartOfDay(IST).toInstant().toEpochMilli();
	}

	/** Load the watermark row, initialising it idempotently on first use. */
	PrescriptionStatusSweepEntity state() {
		long initial = initialMillis();
		// Only the call that inserts the row gets 1; on later runs the stored watermark is kept.
		if (sweeps.insertIfAbsent(1, initial) == 1)
			log.info("Status sweep watermark initialised at {} ({})", initialFrom, initial);
		return sweeps.findById(1)
				.orElseThrow(() -> new IllegalStateException("Status sweep watermark row is missing"));
	}

	/**
	 * Reads the rows of one table from {@code from} up to {@code to}, paging by
	 * an (update time, id) cursor. Returns the window it actually covered: once
	 * maxChunkRows is reached past the window start, the window is cut just
	 * below the last page's update time.
	 */
	PrescriptionStatusSweepWindow readWindow(PageReader reader, long from, long to) {
		List<Map<String, Object>> all = new ArrayList<>();
		long afterTime = from;
		String afterId = "";
		while (true) {
			// A page shorter than pageSize means the window is drained. If exactly pageSize rows
			// remain, one more, empty, page is read.
			List<Map<String, Object>> page = reader.page(to, afterTime, afterId, pageSize);
			all.addAll(page);
			if (page.size() < pageSize)
				return new PrescriptionStatusSweepWindow(all, to); // drained
			Map<String, Object> last = page.get(page.size() - 1);
			afterTime = updatedAt(last);
			afterId = String.valueOf(last.get("id"));
			// Stop after a cap-hit only at a timestamp boundary above the window
			// start, so rows sharing one update time are never split.
			if (all.size() >= maxChunkRows && afterTime - 1 > from) {
				long cappedTo = afterTime - 1;
				return new PrescriptionStatusSweepWindow(upTo(all, cappedTo), cappedTo);
			}
		}
	}

	/** Rows with update time at or below the window cap. */
	private static List<Map<String, Object>> upTo(List<Map<String, Object>> rows, long toInclusive) {
		List<Map<String, Object>> kept = new ArrayList<>();
		for (Map<String, Object> row : rows)
			if (updatedAt(row) <= toInclusive)
				kept.add(row);
		return kept;
	}

	private static long updatedAt(Map<String, Object> row) {
		// Every row must carry a numeric update_time_millis; a null fails here with a
		// NullPointerException and ends the sweep.
		return ((Number) row.get("update_time_millis")).longValue();
	}

	@FunctionalInterface
	interface PageReader {
		List<Map<String, Object>> page(long toMillis, long afterTime, String afterId, int limit);
	}

	/** Serialises the chunk as a full snapshot of the status row, grouped by dt. */
	Map<String, List<String>> toLinesByDt(List<Map<String, Object>> rows, long from, long to) {
		// One emitted_at is used for the whole chunk, so all its records share it.
		String emittedAt = Instant.ofEpochMilli(clock.millis()).toString();
		// A TreeMap orders ISO dates chronologically, so objects are written oldest dt first.
		Map<String, List<String>> byDt = new TreeMap<>();
		for (Map<String, Object> row : rows) {
			String dt = istDate(((Number) row.get("update_time_millis")).longValue());
			Map<String, Object> event = new LinkedHashMap<>();
			event.put("schema_version", SCHEMA_VERSION);
			// order_id is the vendor prescription reference.
			event.put("prescription_id", row.get("id"));
			event.put("order_id", row.get("vendor_prx_ref_id"));
			// The copied columns follow the keys above, including id and vendor_prx_ref_id under
			// their own names.
			for (Map.Entry<String, Object> col : row.entrySet())
				event.put(col.getKey(), normalise(col.getValue()));
			// Stamped last, so these fields replace any column with the same name.
			stamp(event, dt, emittedAt, from, to);
			add(byDt, dt, event);
		}
		return byDt;
	}

	/** One object per dataset per dt per window. */
	private int publish(String dataset, Map<String, List<String>> linesByDt, long from, long to, boolean countObjects) {
		int count = 0;
		// An empty chunk has no entries, so nothing is written for it.
		for (Map.Entry<String, List<String>> e : linesByDt.entrySet()) {
			lake.put(dataset, e.getKey(), from + "-" + to, e.getValue());
			// Status counts objects; the other datasets count records.
			count += countObjects ? 1 : e.getValue().size();
		}
		return count;
	}

	private static String istDate(long millis) {
		return Instant.ofEpochMilli(millis).atZone(IST).toLocalDate().format(DT);
	}

	private void add(Map<String, List<String>> byDt, String dt, Map<String, Object> event) {
		try {
			byDt.computeIfAbsent(dt, k -> new ArrayList<>()).add(objectMapper.writeValueAsString(event));
		} catch (JsonProcessingException e) {
			throw new IllegalStateException("Cannot serialise lake record " + event.get("id"), e);
		}
	}

	// dt partitions on the update date, so a backdated update can land in an
	// older dt than emitted_at's date.
	private void stamp(Map<String, Object> event, String dt, String emittedAt, long from, long to) {
		event.put("dt", dt);
		event.put("emitted_at", emittedAt);
		event.put("source", SOURCE);
		event.put("window_from_millis", from);
		event.put("window_to_millis", to);
	}

	/**
	 * Serialises the committed window's call rows in the common record shape.
	 * The audit id is copied to audit_id and the audit `source` column becomes
	 * call_source, so it does not clash with the record's source stamp.
	 * Grouped by IST date of the change time.
	 */
	Map<String, List<String>> callLinesByDt(List<Map<String, Object>> rows, long from, long to) {
		String emittedAt = Instant.ofEpochMilli(clock.millis()).toString();
		Map<String, List<String>> byDt = new TreeMap<>();
		for (Map<String, Object> row : rows) {
			String dt = istDate(((Number) row.get("update_time_millis")).longValue());
			Map<String, Object> event = new LinkedHashMap<>();
			event.put("schema_version", SCHEMA_VERSION);
			event.put("audit_id", row.get("id"));
			for (Map.Entry<String, Object> col : row.entrySet()) {
				String name = "source".equals(col.getKey()) ? CALL_SOURCE_FIELD : col.getKey();
				event.put(name, normalise(col.getValue()));
			}
			stamp(event, dt, emittedAt, from, to);
			add(byDt, dt, event);
		}
		return byDt;
	}

	/**
	 * One record per changed prescription with its full current medicine list,
	 * taken at publish time. Rows grouped by IST date of the prescription's
	 * update time; a prescription updated again inside the same window yields
	 * one record, from its last row in the chunk.
	 */
	Map<String, List<String>> medicineLinesByDt(List<Map<String, Object>> statusRows, long from, long to) {
		Map<String, Map<String, Object>> latest = new LinkedHashMap<>();
		// Putting an existing id again keeps its first position but stores the later row, so the
		// last row in the chunk wins.
		for (Map<String, Object> row : statusRows)
			latest.put(String.valueOf(row.get("id")), row);

		Map<String, List<String>> byDt = new TreeMap<>();
		if (latest.isEmpty())
			return byDt;

		// Medicine lists are read now, not as of the row's update time, so a replayed window
		// publishes the current list.
		Map<String, List<Map<String, Object>>> lists = medicines.byPrescription(latest.keySet());

		String emittedAt = Instant.ofEpochMilli(clock.millis()).toString();
		for (Map.Entry<String, Map<String, Object>> e : latest.entrySet()) {
			Map<String, Object> row = e.getValue();
			long updated = ((Number) row.get("update_time_millis")).longValue();
			List<Map<String, Object>> list = new ArrayList<>();
			// A prescription with no medicines gets an empty list and a medicine_count of 0.
			for (Map<String, Object> medicine : lists.getOrDefault(e.getKey(), new ArrayList<>())) {
				Map<String, Object> m = new LinkedHashMap<>();
				for (Map.Entry<String, Object> col : medicine.entrySet())
					m.put(col.getKey(), normalise(col.getValue()));
				list.add(m);
			}
			String dt = istDate(updated);
			Map<String, Object> event = new LinkedHashMap<>();
			event.put("schema_version", SCHEMA_VERSION);
			event.put("prescription_id", e.getKey());
			event.put("order_id", row.get("vendor_prx_ref_id"));
			event.put("vendor_id", row.get("vendor_id"));
			event.put("status", row.get("status"));
			event.put("update_time_millis", updated);
			event.put("medicine_count", list.size());
			event.put("medicines", list);
			stamp(event, dt, emittedAt, from, to);
			add(byDt, dt, event);
		}
		return byDt;
	}

	/**
	 * Makes driver values serialisable: one-byte arrays and Bytes become
	 * booleans, Timestamps become epoch millis.
	 */
	static Object normalise(Object value) {
		// Arrays of any other length pass through unchanged, and Jackson writes byte[] as Base64
		// text.
		if (value instanceof byte[] b)
			return b.length == 1 ? b[0] != 0 : value;
		if (value instanceof Byte b)
			return b != 0;
		if (value instanceof Timestamp ts)
			return ts.getTime();
		return value;
	}
}
