package acme;

/** The progress of a session part: testcases done (current) out of a total; the engines use several names for the same moves. */
public class ProgressTracker {

	private long total;
	private long current;

	public synchronized void setTotal(long total) { this.total = total; }
	public void setTotalTestcases(long total) { setTotal(total); }
	public synchronized void addTotal(long count) { total += count; }
	public void addCategoryTestcases(long count) { addTotal(count); }
	public void incrementTestcaseCount(long count) { addTotal(count); }
	public void increaseMaximum(long count) { addTotal(count); }
	public void setTotalStep(long total) { setTotal(total); }
	public void updateNbTestcases(long count) { addTotal(count); }
	public void setProgress(long current) { setCurrent(current); }
	public synchronized void addProgress(long units) { current += units; }
	public long getDone() { return getCurrent(); }
	public synchronized void setCurrent(long current) { this.current = current; }
	public void setCurrentValue(long current) { setCurrent(current); }
	public synchronized long getTotal() { return total; }
	public synchronized long getCurrent() { return current; }
}
