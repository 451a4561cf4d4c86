/*
 * Exports the prescription status history table to the lake in chunks of rows taken in id order,
 * and keeps its position as a last history id on the shared sweep row. A first run bisects the id
 * range for the first row updated at or after initialFrom and starts just below it; later runs
 * step back replayRows ids and publish that span again. Each chunk is written as one object per
 * IST date, and then the watermark is advanced if the chunk reached past it.
 */
package com.cyralor.onerx.service.component.lake;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.cyralor.onerx.service.entity.PrescriptionStatusSweepEntity;
import com.cyralor.onerx.service.repository.PrescriptionStatusHistoryChangeRepository;
import com.cyralor.onerx.service.repository.PrescriptionStatusSweepRepository;

import java.time.Clock;
import java.time.Instant;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.function.BooleanSupplier;

import javax.annotation.Resource;

import lombok.AccessLevel;
import lombok.Setter;
import lombok.extern.log4j.Log4j2;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Component;

/**
 * Publishes the prescription status history table to the lake in id order,
 * behind its own id watermark on the sweep row.
 */
@Log4j2
@Component(PrescriptionStatusHistoryPublisher.BEAN_NAME)
public class PrescriptionStatusHistoryPublisher {

	public static final String BEAN_NAME = "prescriptionStatusHistoryPublisher";

	public static final String DATASET = "prescription-status-history";

	private static final DateTimeFormatter DT = DateTimeFormatter.ISO_LOCAL_DATE;

	@Resource(name = "prescriptionStatusHistoryChangeRepository")
	private PrescriptionStatusHistoryChangeRepository history;

	@Resource(name = "prescriptionStatusSweepRepository")
	private PrescriptionStatusSweepRepository sweeps;

	@Resource(name = ReportingLakeWriter.BEAN_NAME)
	private ReportingLakeWriter lake;

	@Autowired
	private ObjectMapper objectMapper;

	@Value("${status.events.history.enabled:true}")
	private boolean enabled = true;

	@Value("${status.events.history.replay.rows:2000}")
	private long replayRows = 2000L;

	@Value("${status.events.page.size:5000}")
	private int pageSize;

	@Value("${status.events.chunk.max.rows:20000}")
	private int maxChunkRows = 20000;

	@Value("${status.events.initial.from:2026-08-23}")
	private String initialFrom;

	@Setter(AccessLevel.PACKAGE)
	private Clock clock = Clock.systemUTC();

	/** Publishes history rows past the watermark until drained, out of time or lease; returns rows published. */
	public int publish(long deadlineMillis, BooleanSupplier leaseHeld) {
		if (!enabled)
			return 0;
		PrescriptionStatusSweepEntity state = sweeps.findById(1)
				.orElseThrow(() -> new IllegalStateException("Status sweep watermark row is missing"));
		long watermark;
		long from;
		// A null history id means history publishing has never run on this row; the start point is
		// handed to startHistory, so later runs take the else branch.
		if (state.getLastHistoryId() == null) {
			// Start history at the first row updated on or after initialFrom.
			watermark = firstIdAtOrAfter(initialMillis()) - 1;
			sweeps.startHistory(1, watermark);
			log.info("Status history watermark initialised below id {} ({})", watermark + 1, initialFrom);
			from = watermark; // first run has no backlog to replay
		} else {
			watermark = state.getLastHistoryId();
			// Example: watermark 10000 with replayRows 2000 starts from 8000, so ids after 8000
			// are published again without moving the watermark back; the clamp keeps a small
			// watermark from giving a negative cursor.
			from = Math.max(0L, watermark - replayRows);
		}
		long started = watermark;
		int published = 0;
		while (clock.millis() <= deadlineMillis) {
			List<Map<String, Object>> rows = readChunk(from);
			if (rows.isEmpty())
				break;
			long to = ((Number) rows.get(rows.size() - 1).get("id")).longValue();
			for (Map.Entry<String, List<String>> e : linesByDt(rows).entrySet())
				lake.put(DATASET, e.getKey(), "id-" + from + "-" + to, e.getValue());
			// A replayed chunk ending at or below the watermark is written but leaves the
			// watermark alone; advanceHistory is given the expected old value, and any result but
			// 1 is taken as another node having moved it.
			if (to > watermark) {
				if (sweeps.advanceHistory(1, watermark, to) != 1) {
					log.warn("Status history watermark moved by another node (expected {})", watermark);
					break;
				}
				watermark = to;
			}
			published += rows.size();
			from = to;
			// A chunk shorter than maxChunkRows means the table is drained; the lease is checked
			// after each write, so a node that lost it stops before reading the next chunk.
			if (rows.size() < maxChunkRows || !leaseHeld.getAsBoolean())
				break;
		}
		log.info("Status history: {} rows, watermark id {} -> {}", published, started, watermark);
		return published;
	}

	/** Reads up to maxChunkRows rows after the given id, page by page. */
	private List<Map<String, Object>> readChunk(long afterId) {
		List<Map<String, Object>> all = new ArrayList<>();
		long after = afterId;
		while (all.size() < maxChunkRows) {
			// The limit shrinks on the last page so a chunk never exceeds maxChunkRows: with
			// pageSize 5000 and maxChunkRows 12000 the pages ask for 5000, 5000, then 2000.
			int limit = Math.min(pageSize, maxChunkRows - all.size());
			List<Map<String, Object>> page = history.page(after, limit);
			all.addAll(page);
			if (page.size() < limit)
				break;
			after = ((Number) page.get(page.size() - 1).get("id")).longValue();
		}
		return all;
	}

	/**
	 * First history id updated at or after this instant, found by bisecting
	 * the id range; one past the highest id when every row is older.
	 */
	long firstIdAtOrAfter(long millis) {
		long[] bounds = history.idBounds();
		if (bounds == null)
			return 1; // empty table
		long low = bounds[0];
		long high = bounds[1] + 1;
		// Each probe uses row[0] of what firstFrom returns as an id and row[1] as its update time;
		// e.g. bounds 10 and 20 give low 10, high 21, mid 15, and a probe returning id 17 at or
		// past millis sets high to 17, while an older time sets low to 18.
		while (low < high) {
			long mid = low + (high - low) / 2;
			long[] row = history.firstFrom(mid);
			// A null probe, or one landing at or beyond high, has no candidate in the range from
			// mid up to high, so only the lower half is kept.
			if (row == null || row[0] >= high)
				high = mid;
			else if (row[1] >= millis)
				high = row[0];
			else
				low = row[0] + 1;
		}
		return low;
	}

	/** Serialises the chunk grouped by IST date of the row's update time. */
	Map<String, List<String>> linesByDt(List<Map<String, Object>> rows) {
		String emittedAt = Instant.ofEpochMilli(clock.millis()).toString();
		Map<String, List<String>> byDt = new TreeMap<>();
		for (Map<String, Object> row : rows) {
			if (row.get("update_time_millis") == null)
				// rows without an update time are skipped
				continue;
			long updated = ((Number) row.get("update_time_millis")).longValue();
			String dt = Instant.ofEpochMilli(updated).atZone(PrescriptionStatusEventPublisher.IST).toLocalDate().format(DT);
			Map<String, Object> event = new LinkedHashMap<>();
			event.put("schema_version", PrescriptionStatusEventPublisher.SCHEMA_VERSION);
			event.put("history_id", row.get("id"));
			event.put("order_id", row.get("vendor_prx_ref_id"));
			// id and vendor_prx_ref_id were already copied as history_id and order_id, so they are
			// left out here.
			for (Map.Entry<String, Object> col : row.entrySet())
				if (!"id".equals(col.getKey()) && !"vendor_prx_ref_id".equals(col.getKey()))
					event.put(col.getKey(), PrescriptionStatusEventPublisher.normalise(col.getValue()));
			event.put("dt", dt);
			event.put("emitted_at", emittedAt);
			event.put("source", PrescriptionStatusEventPublisher.SOURCE);
			try {
				String line = objectMapper.writeValueAsString(event);
				byDt.computeIfAbsent(dt, k -> new ArrayList<>()).add(line);
			} catch (JsonProcessingException e) {
				throw new IllegalStateException("Cannot serialise history row " + row.get("id"), e);
			}
		}
		return byDt;
	}

	private long initialMillis() {
		return LocalDate.parse(initialFrom, DT)
				.atStartOfDay(PrescriptionStatusEventPublisher.IST).toInstant().toEpochMilli();
	}

}
