/*
 * Carries the totals reported by a sweep over prescription statuses: a from and a to bound held as
 * long values, several counters, and whether and why the run stopped early. The all-arguments
 * constructor is package-private and there is no no-argument constructor, so code outside this
 * package creates instances only through builder(). The public setters still let any holder change
 * fields afterwards. Lombok's @Data adds equals and hashCode over all eleven fields.
 */
package com.cyralor.onerx.service.pojo;

import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.ToString;

@Data
@ToString
@AllArgsConstructor(access = AccessLevel.PACKAGE)
public class PrescriptionStatusSweepResult {

	/**
	 * No check ties fromMillis to toMillis, so a result whose from value is greater than its to
	 * value is stored as given.
	 */
	private long fromMillis;
	private long toMillis;
	/**
	 * Counters are plain int values set whole. Nothing here sums them, so each total must be
	 * computed before it is passed in.
	 */
	private int chunks;
	private int rows;
	private int objects;
	private int callRows;
	private int medicineLists;
	private int historyRows;
	private int replayedChunks;
	/**
	 * stoppedEarly and stopReason are independent: nothing requires a reason when stoppedEarly is
	 * true or forbids one when it is false. stopReason is null unless the builder or setter
	 * receives a value.
	 */
	private boolean stoppedEarly;
	private String stopReason;

	
	
	public static PrescriptionStatusSweepResultBuilder builder() {
		return new PrescriptionStatusSweepResultBuilder();
	}

	
	
	public long getFromMillis() {
		return this.fromMillis;
	}

	
	
	public long getToMillis() {
		return this.toMillis;
	}

	
	
	public int getChunks() {
		return this.chunks;
	}

	
	
	public int getRows() {
		return this.rows;
	}

	
	
	public int getObjects() {
		return this.objects;
	}

	
	
	public int getCallRows() {
		return this.callRows;
	}

	
	
	public int getMedicineLists() {
		return this.medicineLists;
	}

	
	
	public int getHistoryRows() {
		return this.historyRows;
	}

	
	
	public int getReplayedChunks() {
		return this.replayedChunks;
	}

	
	
	public boolean isStoppedEarly() {
		return this.stoppedEarly;
	}

	
	
	public String getStopReason() {
		return this.stopReason;
	}

	
	
	public void setFromMillis(final long fromMillis) {
		this.fromMillis = fromMillis;
	}

	
	
	public void setToMillis(final long toMillis) {
		this.toMillis = toMillis;
	}

	
	
	public void setChunks(final int chunks) {
		this.chunks = chunks;
	}

	
	
	public void setRows(final int rows) {
		this.rows = rows;
	}

	
	
	public void setObjects(final int objects) {
		this.objects = objects;
	}

	
	
	public void setCallRows(final int callRows) {
		this.callRows = callRows;
	}

	
	
	public void setMedicineLists(final int medicineLists) {
		this.medicineLists = medicineLists;
	}

	
	
	public void setHistoryRows(final int historyRows) {
		this.historyRows = historyRows;
	}

	
	
	public void setReplayedChunks(final int replayedChunks) {
		this.replayedChunks = replayedChunks;
	}

	
	
	public void setStoppedEarly(final boolean stoppedEarly) {
		this.stoppedEarly = stoppedEarly;
	}

	
	
	public void setStopReason(final String stopReason) {
		this.stopReason = stopReason;
	}

	
	
	

	/**
	 * Unlike the message builders, this one has no $set flags or defaults, so every field never
	 * called starts at 0, false or null. A result built with only fromMillis and toMillis
	 * therefore reports zero chunks and rows and stoppedEarly false.
	 */
	public static class PrescriptionStatusSweepResultBuilder {
		private long fromMillis;
		private long toMillis;
		private int chunks;
		private int rows;
		private int objects;
		private int callRows;
		private int medicineLists;
		private int historyRows;
		private int replayedChunks;
		private boolean stoppedEarly;
		private String stopReason;

	PrescriptionStatusSweepResultBuilder() {
	}

	public PrescriptionStatusSweepResultBuilder fromMillis(final long fromMillis) {
		this.fromMillis = fromMillis;
		return this;
	}

	public PrescriptionStatusSweepResultBuilder toMillis(final long toMillis) {
		this.toMillis = toMillis;
		return this;
	}

	public PrescriptionStatusSweepResultBuilder chunks(final int chunks) {
		this.chunks = chunks;
		return this;
	}

	public PrescriptionStatusSweepResultBuilder rows(final int rows) {
		this.rows = rows;
		return this;
	}

	public PrescriptionStatusSweepResultBuilder objects(final int objects) {
		this.objects = objects;
		return this;
	}

	public PrescriptionStatusSweepResultBuilder callRows(final int callRows) {
		this.callRows = callRows;
		return this;
	}

	public PrescriptionStatusSweepResultBuilder medicineLists(final int medicineLists) {
		this.medicineLists = medicineLists;
		return this;
	}

	public PrescriptionStatusSweepResultBuilder historyRows(final int historyRows) {
		this.historyRows = historyRows;
		return this;
	}

	public PrescriptionStatusSweepResultBuilder replayedChunks(final int replayedChunks) {
		this.replayedChunks = replayedChunks;
		return this;
	}

	public PrescriptionStatusSweepResultBuilder stoppedEarly(final boolean stoppedEarly) {
		this.stoppedEarly = stoppedEarly;
		return this;
	}

	public PrescriptionStatusSweepResultBuilder stopReason(final String stopReason) {
		this.stopReason = stopReason;
		return this;
	}

	public PrescriptionStatusSweepResult build() {
		// The argument order matches the field declaration order required by the Lombok
		// all-arguments constructor. Seven of these are int, so swapping two, such as rows and
		// objects, still compiles but reports each count under the other's name.
		return new PrescriptionStatusSweepResult(this.fromMillis, this.toMillis, this.chunks, this.rows, this.objects, this.callRows, this.medicineLists, this.historyRows, this.replayedChunks, this.stoppedEarly, this.stopReason);
	}

	@Override
	public String toString() {
		// Prints the values pending in the builder, with an unset stopReason shown as the text
		// null.
		return "PrescriptionStatusSweepResult.PrescriptionStatusSweepResultBuilder(fromMillis=" + this.fromMillis + ", toMillis=" + this.toMillis + ", chunks=" + this.chunks + ", rows=" + this.rows + ", objects=" + this.objects + ", callRows=" + this.callRows + ", medicineLists=" + this.medicineLists + ", historyRows=" + this.historyRows + ", replayedChunks=" + this.replayedChunks + ", stoppedEarly=" + this.stoppedEarly + ", stopReason=" + this.stopReason + ")";
	}
	}
}
