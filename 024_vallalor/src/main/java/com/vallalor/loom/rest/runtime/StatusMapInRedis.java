package com.vallalor.loom.rest.runtime;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.datatype.guava.GuavaModule;
import com.google.common.annotations.VisibleForTesting;
import com.google.common.collect.ImmutableMap;
import com.vallalor.loom.adp.AdpStatus;
import com.vallalor.loom.common.JedisPoolWithLogging;
import com.vallalor.loom.common.JedisWithLogging;
import com.vallalor.loom.common.timingStructure.FlowOperationTimings;
import com.vallalor.loom.doc.LoomLoader;
import com.vallalor.loom.lang.api.FlowMetadata;
import com.vallalor.loom.lang.api.Schema;
import com.vallalor.loom.rest.api.OutputRowCounts;
import com.vallalor.loom.rest.api.Status;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

/**
 * Redis-based implementation of the {@link StatusMap} interface. Each flow status is stored as a Redis hash.
 */
public class StatusMapInRedis implements StatusMap {

	/** Template for the key that the status will be stored in Redis under */
	private static final String STATUS_KEY_TEMPLATE = "pwa.flowStatus.%s";

	/** Labels used to split status model into hash entries for Redis */
	private static final String FLOW_METADATA_COLUMN_LABEL = "flowMetadata";
	private static final String STATUS_COLUMN_LABEL = "status";
	private static final String SCHEMA_COLUMN_LABEL = "schema";
	private static final String TIMING_COLUMN_LABEL = "timing";
	private static final String OUTPUT_ROW_COUNTS_COLUMN_LABEL = "outputRowCounts";
	private static final String ADP_STATUS_COLUMN_LABEL = "adpStatus";
	private static final String ROWS_SEEN_COLUMN_LABEL = "rowsSeen";

	/** Jedis connection pool used for accessing Redis. */
	private final JedisPoolWithLogging jedisPool;

	/** Database within Redis to store the status maps */
	private final int redisDatabase;

	/** JSON object mapper to serialize and deserialize models */
	private final ObjectMapper objectMapper;

	/**
	 * The constructor takes its own copy of the shared LoomLoader.OBJECT_MAPPER, so any
	 * configuration applied to this instance's mapper does not change the shared one. The copy
	 * reads back the Guava collections the status models hold.
	 */
	public StatusMapInRedis(final JedisPoolWithLogging jedisPool, final int redisDatabase) {
		this.jedisPool = jedisPool;
		this.redisDatabase = redisDatabase;
		this.objectMapper = LoomLoader.OBJECT_MAPPER.copy().registerModule(new GuavaModule());
	}

	/**
	 * Get the FlowStatus stored in Redis for the given flow id.
	 * @param flowGuid - uuid for the flow
	 * @return constructed {@link FlowStatus}
	 *         null if no entry for the given flow id in Redis
	 */
	@Override
	public FlowStatus get(UUID flowGuid) {
		if (flowGuid == null) {
			return null;
		}

		try (JedisWithLogging jedis = jedisPool.getResource()) {
			// Pooled connections keep whatever database an earlier borrower selected, so every
			// method selects redisDatabase before its first command.
			jedis.select(redisDatabase);
			Map<String, String> result = jedis.hgetAll(getKey(flowGuid));

			// Jedis returns an empty map, not null, for a key that does not exist, so an empty
			// result means no status is stored.
			if (result.size() == 0) {
				return null;
			}

			return getStatusFromMap(result);
		}
	}

	/**
	 * Implementation of {@link StatusMap#put(UUID, FlowStatus, UUID)} that writes the object into Redis
	 * @param flowGuid - uuid for the flow (key)
	 * @param flowStatus - {@link FlowStatus} to store
	 * @param eTag - The UUID tied to the status instance. Not checked by this implementation.
	 * @return always true
	 */
	@Override
	public boolean put(final UUID flowGuid, final FlowStatus flowStatus, final UUID eTag) {
		final Map<String, String> map = new HashMap<>();
		// Seven fields are written in one HMSET. A null model is serialized as JSON null and reads
		// back as null. getStatusFromMap needs every field, rowsSeen in particular.
		map.put(FLOW_METADATA_COLUMN_LABEL, StatusSerializationHelper.serializeModel(objectMapper, flowStatus.flowMetadata));
		map.put(STATUS_COLUMN_LABEL, StatusSerializationHelper.serializeModel(objectMapper, flowStatus.latestStatus));
		map.put(SCHEMA_COLUMN_LABEL, StatusSerializationHelper.serializeModel(objectMapper, flowStatus.schema));
		map.put(TIMING_COLUMN_LABEL, StatusSerializationHelper.serializeModel(objectMapper, flowStatus.timing));
		map.put(OUTPUT_ROW_COUNTS_COLUMN_LABEL, StatusSerializationHelper.serializeModel(objectMapper, flowStatus.outputRowCounts));
		map.put(ADP_STATUS_COLUMN_LABEL, StatusSerializationHelper.serializeModel(objectMapper, flowStatus.adpStatus));
		// rowsSeen is stored as a decimal string, for example 1500 becomes "1500", and is read
		// back with Long.parseLong.
		map.put(ROWS_SEEN_COLUMN_LABEL, String.valueOf(flowStatus.rowsSeen));

		try (JedisWithLogging jedis = jedisPool.getResource()) {
			jedis.select(redisDatabase);
			// HMSET overwrites only the listed fields. Any other field already in the hash is
			// kept.
			jedis.hmset(getKey(flowGuid), map);
			return true;
		}
	}

	/**
	 * Implementation of {@link StatusMap#remove(UUID)} that deletes the Redis entry for the given flow id.
	 */
	@Override
	public void remove(final UUID flowGuid) {
		try (JedisWithLogging jedis = jedisPool.getResource()) {
			jedis.select(redisDatabase);
			jedis.del(getKey(flowGuid));
		}
	}

	/**
	 * Implementation of #size() for this version of the status map. Returns the number of keys in the redis instance
	 * that match the key pattern.
	 *
	 * @return number of statuses stored in Redis
	 */
	@Override
	public int size() {
		try (JedisWithLogging jedis = jedisPool.getResource()) {
			jedis.select(redisDatabase);
			// This counts every key in the selected database that matches pwa.flowStatus.*.
			return jedis.keys(String.format(STATUS_KEY_TEMPLATE, "*")).size();
		}
	}

	/**
	 * Implementation of #updateStatus method to update the status within Redis. Nothing is written if there is no
	 * entry for the given flow id.
	 *
	 * @param flowGuid - uuid for the flow
	 * @param status   status object
	 */
	@Override
	public void updateStatus(final UUID flowGuid, final Status status) {
		try (JedisWithLogging jedis = jedisPool.getResource()) {
			jedis.select(redisDatabase);

			final Map<String, String> existingStatus = jedis.hgetAll(getKey(flowGuid));
			// This check keeps HMSET from creating a hash that holds only the status field. get()
			// could not read such a hash, because Long.parseLong would fail on the missing
			// rowsSeen.
			if (existingStatus.size() == 0) {
				return;
			}

			final Map<String, String> map = new HashMap<>();
			map.put(STATUS_COLUMN_LABEL, StatusSerializationHelper.serializeModel(objectMapper, status));
			// Only the status field is replaced. Metadata, schema, timing, row counts, the ADP
			// status and rowsSeen stay as they were.
			jedis.hmset(getKey(flowGuid), map);
		}
	}

	/**
	 * Retrieves all available status within Redis to a map from the flow ID to just the status object. This is
	 * intended for testing purposes.
	 * This only returns the status and not the other status keys such as the timing, schema, etc.
	 * @return map for flow ID to status object
	 */
	@Override
	@VisibleForTesting
	public ImmutableMap<UUID, Status> getAllStatus() {
		ImmutableMap.Builder<UUID, Status> mapBuilder = new ImmutableMap.Builder<>();
		try (JedisWithLogging jedis = jedisPool.getResource()) {
			jedis.select(redisDatabase);
			final Set<String> allStatusKeys = jedis.keys(String.format(STATUS_KEY_TEMPLATE, "*"));

			allStatusKeys.forEach(key -> {
				// "pwa.flowStatus.123e4567-e89b-12d3-a456-426614174000" splits on dots into three
				// parts, and index 2 is the UUID. UUID strings contain hyphens but no dots.
				final UUID flowGuid = UUID.fromString(key.split("\\.")[2]);
				final Status status = StatusSerializationHelper.deserializeModel(objectMapper,
						jedis.hget(key, STATUS_COLUMN_LABEL), Status.class);
				mapBuilder.put(flowGuid, status);
			});
		}

		return mapBuilder.build();
	}

	/**
	 * Implementation to clear all statuses from redis that match the key pattern. This is intended for testing
	 * purposes.
	 */
	@Override
	@VisibleForTesting
	public void clear() {
		try (JedisWithLogging jedis = jedisPool.getResource()) {
			jedis.select(redisDatabase);
			// Each matching key is deleted with its own DEL call.
			jedis.keys(String.format(STATUS_KEY_TEMPLATE, "*"))
					.forEach(jedis::del);
		}
	}

	/**
	 * Convert a flow's guid into the key that the flow's status map will be stored under in redis
	 */
	private String getKey(final UUID flowGuid) {
		// For example, 123e4567-e89b-12d3-a456-426614174000 gives the key
		// pwa.flowStatus.123e4567-e89b-12d3-a456-426614174000.
		return String.format(STATUS_KEY_TEMPLATE, flowGuid.toString());
	}

	/**
	 * Read from redis the detail of each attribute of status and return the full status object
	 */
	private FlowStatus getStatusFromMap(final Map<String, String> map) {
		// Every field is expected in the hash. If rowsSeen is absent, Long.parseLong throws
		// NumberFormatException.
		return new FlowStatus.Builder()
				.setFlowMetadata(StatusSerializationHelper.deserializeModel(objectMapper,
						map.get(FLOW_METADATA_COLUMN_LABEL), FlowMetadata.class))
				.setLatestStatus(StatusSerializationHelper.deserializeModel(objectMapper,
						map.get(STATUS_COLUMN_LABEL), Status.class))
				.setSchema(StatusSerializationHelper.deserializeModel(objectMapper,
						map.get(SCHEMA_COLUMN_LABEL), Schema.class))
				.setTiming(StatusSerializationHelper.deserializeModel(objectMapper,
						map.get(TIMING_COLUMN_LABEL), FlowOperationTimings.class))
				.setOutputRowCounts(StatusSerializationHelper.deserializeModel(objectMapper,
						map.get(OUTPUT_ROW_COUNTS_COLUMN_LABEL), OutputRowCounts.class))
				.setAdpStatus(StatusSerializationHelper.deserializeModel(objectMapper,
						map.get(ADP_STATUS_COLUMN_LABEL), AdpStatus.class))
				.setRowsSeen(Long.parseLong(map.get(ROWS_SEEN_COLUMN_LABEL)))
				.build();
	}
}
