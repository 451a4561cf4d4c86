package acme;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

/**
 * Finds the specifications whose name is like another's: the score is the names' similarity in
 * percent (100 less the share of their edit distance in the longer name, case ignored); those
 * scoring at least the server's similarity.min_score_percent come back, the most similar first.
 */
public class SimilarityService {

	private static final SimilarityService instance = new SimilarityService();

	public static SimilarityService getInstance() {
		return instance;
	}

	static int score(String a, String b) {
		a = a.toLowerCase();
		b = b.toLowerCase();
		int[] previous = new int[b.length() + 1], current = new int[b.length() + 1];
		for (int j = 0; j <= b.length(); j++) previous[j] = j;
		for (int i = 1; i <= a.length(); i++) {
			current[0] = i;
			for (int j = 1; j <= b.length(); j++) {
				current[j] = Math.min(Math.min(current[j - 1], previous[j]) + 1, previous[j - 1] + (a.charAt(i - 1) == b.charAt(j - 1) ? 0 : 1));
			}
			int[] swap = previous;
			previous = current;
			current = swap;
		}
		int longest = Math.max(a.length(), b.length());
		return longest == 0 ? 100 : 100 - (100 * previous[b.length()]) / longest;
	}

	/** The specifications like the name, other than the one whose id is excludeId. */
	@SuppressWarnings("rawtypes")
	public List<SimilarItem> findSimilarByName(String name, String excludeId) {
		int minimum = AppContext.options.getSimilarityMinScorePercent();
		List<SimilarItem> similar = new ArrayList<>();
		for (Object row : DataAccess.getEngine().rows("SELECT specification_id, specification_name FROM table_spec WHERE archived = 0")) {
			Vector columns = (Vector) row;
			if (columns.get(0).equals(excludeId)) continue;
			int score = score(name, (String) columns.get(1));
			if (score >= minimum) similar.add(new SimilarItem(Integer.parseInt((String) columns.get(0)), (String) columns.get(1), score));
		}
		similar.sort((x, y) -> y.score - x.score);
		return similar;
	}

	public List<SimilarItem> findSimilarById(int specificationId) {
		String name = DataAccess.getEngine().value("SELECT specification_name FROM table_spec WHERE specification_id = ?", specificationId);
		return name == null ? new ArrayList<>() : findSimilarByName(name, String.valueOf(specificationId));
	}
}
