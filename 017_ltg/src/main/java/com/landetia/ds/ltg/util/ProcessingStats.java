/*
 * Collects per-packet processing statistics over a window that is reset on each snapshot.
 * updateStats measures processing time and data delay against the wall clock and passes them to
 * update, which adds to running sums and raises maxima while holding the object lock. snapshot
 * copies the window into a new instance and resets it, so a caller can snapshot regularly and log
 * the copy with log. Averages divide the sums by the packet count. totalEventCount and
 * lastPacketTime are kept across resets, so they run over the object's whole life.
 */
package com.landetia.ds.ltg.util;

import java.time.Instant;
import java.util.Arrays;
import java.util.function.Consumer;

import org.slf4j.Logger;

public class ProcessingStats<T> {

	public static <U> ProcessingStats<U> from(String title, Logger log) {
		return new ProcessingStats<>(title, log);
	}
		
	protected final String title;
	protected final Logger log;
	
	protected long totalEventCount;
	protected int count;
	protected long sumProcessingTime;
	protected long processingTimeMax;
	protected long lastPacketTime;
	
	protected int sumEventCount;
	protected int eventCountMax;
	
	protected long sumDataDelay;
	protected long dataDelayMax;
	
	protected ProcessingStats(String title, Logger log) {
		this.title = title;
		this.log = log;
	}

	public synchronized void update(long lastPacketTime, long processingTime, int eventCount, long dataDelay) {
		count++;
		this.lastPacketTime = lastPacketTime;
		
		sumProcessingTime += processingTime;
		sumEventCount += eventCount;
		// Unlike sumEventCount, this total is never reset by clear, so it counts every event since
		// construction.
		totalEventCount += eventCount;
		sumDataDelay += dataDelay;
		
		//maxes
		processingTimeMax = Math.max(processingTimeMax, processingTime);
		eventCountMax = Math.max(eventCountMax, eventCount);
		dataDelayMax = Math.max(dataDelayMax, dataDelay);
	}
		
	/**
	 * Copying and clearing under one lock means no update can land between them, so no packet is
	 * lost or counted twice.
	 */
	public synchronized ProcessingStats<T> snapshot() {
		ProcessingStats<T> res = new ProcessingStats<>(title, log);
		
		copyAttributes(res);
		
		clear();
		return res;
	}
	
	protected void copyAttributes(ProcessingStats<T> res) {
		res.lastPacketTime = lastPacketTime;
		res.totalEventCount = totalEventCount;
		res.count = count;
		res.sumProcessingTime = sumProcessingTime;
		res.processingTimeMax = processingTimeMax;
		res.sumEventCount = sumEventCount;
		res.eventCountMax = eventCountMax;
		res.sumDataDelay = sumDataDelay;
		res.dataDelayMax = dataDelayMax;
	}

	/**
	 * totalEventCount and lastPacketTime are deliberately left untouched here.
	 */
	protected void clear() {
		count=0;
		sumProcessingTime=0;
		sumEventCount=0;
		sumDataDelay=0;
		
		//max
		processingTimeMax=0;
		eventCountMax=0;
		dataDelayMax=0;
	}

	public synchronized long getLastPacketTime() {
		return lastPacketTime;
	}

	public synchronized long avgProcessingTime() {
		return avgLong(sumProcessingTime);
	}
	
	public synchronized int avgInt(int value) {
		if(count>0) {
			return value/count;
		}
		return -1;
	}
	
	/**
	 * Returns -1 when no packet arrived since the last reset; otherwise uses truncating division,
	 * e.g. a sum of 10 over 3 packets gives 3.
	 */
	public synchronized long avgLong(long value) {
		if(count>0) {
			return value/count;
		}
		return -1;
	}

	public synchronized long totalEventCount() {
		return totalEventCount;
	}

	public synchronized int avgEventCount() {
		return avgInt(sumEventCount);
	}

	public synchronized long avgDataDelay() {
		return avgLong(sumDataDelay);
	}

	public void wrapStats(T value, long offset, Consumer<T> consumer) {
		 throw new UnsupportedOperationException("wrap stat is not yet supported on the base class"); 
	}
	
	public void updateStats(long refTime, long dataTime, int eventCount) {	
		Utils.conditional(log.isTraceEnabled(),
				() -> log.trace("[{} packet-time={}]", title, Instant.ofEpochMilli(dataTime)));
		
		// Both durations are measured up to the current time: a refTime 250ms ago gives
		// processingTime 250.
		final long processingTime = System.currentTimeMillis() - refTime;
		final long dataDelay = System.currentTimeMillis() - dataTime;
		log.debug("[{} events={}, data-delay={}ms, time={}ms]", title, eventCount, dataDelay, processingTime);
		update(dataTime, processingTime, eventCount, dataDelay);
	}
	
	protected void doLog(String additionalFormat, Object... additionalArguments) {
		// The %s splices additionalFormat in before the closing bracket, while the {} placeholders
		// are left for SLF4J to fill.
		String format = String.format("[{} time={}, events={}, count={}/{}, data-delay={}ms/{}ms, processing-time={}ms/{}ms%s]",
				additionalFormat);
		Object[] result = {title, Instant.ofEpochMilli(lastPacketTime), totalEventCount, avgEventCount(), eventCountMax,
				avgDataDelay(), dataDelayMax, avgProcessingTime(), processingTimeMax};
		// Extra arguments go after the nine base arguments, so they must match the order of
		// placeholders in additionalFormat.
		result = Arrays.copyOf(result, result.length + additionalArguments.length);
		System.arraycopy(additionalArguments, 0, result, result.length - additionalArguments.length, additionalArguments.length);
		
		// Logs at info only when some packet in the window carried events; quiet windows go to
		// debug.
		if(eventCountMax>0) {
			log.info(format, result);
		} else {
			log.debug(format, result);
		}
	}
	
	public void log() {
		doLog("");
	}

}
