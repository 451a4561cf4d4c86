package acme;

import com.zenrano.xcommon.CLocalization;

/** The label of a SMART or INVEST score (0-100): Poor below 40, Acceptable below 60, Good below 80, else Excellent. */
public class ScoringLabelHelper {

	static String label(int score, CLocalization localization) {
		String key = score < 40 ? "label.Poor" : score < 60 ? "label.Acceptable" : score < 80 ? "label.Good" : "label.Excellent";
		return (localization == null ? AppContext.localization : localization).getTerm(key) + " (" + score + ")";
	}

	public static String getSmartLabel(int score, CLocalization localization) {
		return "SMART " + label(score, localization);
	}

	public static String getInvestLabel(int score, CLocalization localization) {
		return "INVEST " + label(score, localization);
	}
}
