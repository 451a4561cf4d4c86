package acme;

import java.util.Vector;

/**
 * The AI credits of a cloud installation (table_ai_credits, one row) and their use (table_ai_usage).
 * No row means no credits: the AI is refused until credits are bought.
 */
@SuppressWarnings({ "rawtypes", "unchecked" })
public class AiCreditStore extends SqlEngine {

	public long getAiCredits() {
		Vector rows = query((short) 10, "SELECT credits FROM table_ai_credits");
		return rows.isEmpty() || rows.get(0) == null ? 0 : Long.parseLong((String) rows.get(0));
	}

	public int update(long credits) {
		Vector params = new Vector();
		params.add(credits);
		return execute((short) 4, "UPDATE table_ai_credits SET credits = ?", params);
	}

	public int record(String userId, short nodeType, int nodeId, short callType, String chargedAt, long creditsIn, long creditsOut,
			long creditsBefore, long creditsAfter) {
		Vector params = new Vector();
		for (Object value : new Object[] { userId, nodeType, nodeId, callType, chargedAt, creditsIn, creditsOut, creditsBefore, creditsAfter })
			params.add(value);
		return execute((short) 2, "INSERT INTO table_ai_usage (user_id, node_type, node_id, call_type, charged_at, credits_in, credits_out,"
				+ " credits_before, credits_after) VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?)", params);
	}
}
