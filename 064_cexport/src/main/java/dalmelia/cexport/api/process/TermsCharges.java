package dalmelia.cexport.api.process;

/**
 * 무역조건별 비용 항목 유효성.
 *
 * <p>FOB는 운임·보험료·기타비용을 모두 비우고, CFR은 운임은 유지하되
 * 보험료·기타비용을 비운다. 무역조건 비교는 앞뒤 공백을 무시하고 대소문자를 구분하지 않는다.
 */
public final class TermsCharges {

    private TermsCharges() {}

    public static <T> T freight(String terms, T freight) {
        // " fob " also matches; null or unknown terms keep every charge.
        return is(terms, "FOB") ? null : freight;
    }

    public static <T> T insurance(String terms, T insurance) {
        // CFR keeps freight but drops insurance; FOB drops both.
        return is(terms, "FOB") || is(terms, "CFR") ? null : insurance;
    }

    public static <T> T otherCost(String terms, T otherCost) {
        return is(terms, "FOB") || is(terms, "CFR") ? null : otherCost;
    }

    private static boolean is(String terms, String expected) {
        return terms != null && expected.equalsIgnoreCase(terms.trim());
    }
}
