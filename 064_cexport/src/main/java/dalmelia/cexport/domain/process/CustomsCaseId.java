package dalmelia.cexport.domain.process;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;

/**
 * 통관(CEXPORT) caseId 형식의 생성·파싱.
 *
 * <h3>형식</h3>
 * <ul>
 *   <li>레거시(무태그): {@code CEXPORT-CERT-id-id-...} — 정렬된 id 나열</li>
 *   <li>태그형: {@code CEXPORT-CERT-<8자리태그>-<min_id>}</li>
 * </ul>
 *
 * <h3>태그</h3>
 * I·O 를 뺀 영문 대문자 24자 중에서 무작위로 8자를 뽑는다 ({@code [A-HJ-NP-Z]{8}}).
 *
 * <h3>{@code <id>} 규칙 — MIN(applicationIds)</h3>
 * applicationIds 중 가장 작은 값. 같은 묶음이면 항상 같은 id 가 나온다.
 *
 * <h3>파싱 정책</h3>
 * 두 형식을 모두 허용한다. 첫 토큰이 영문 대문자로만 이뤄지면 태그로, 나머지 숫자 토큰은 id 로 본다.
 */
public final class CustomsCaseId {

    public static final String PREFIX = "CEXPORT-CERT-";

    /** 태그 알파벳 — A-H/J-N/P-Z (헷갈리는 I·O 제외), 24자. */
    private static final char[] TAG_CHARS = "ABCDEFGHJKLMNPQRSTUVWXYZ".toCharArray();

    /** 태그 길이. */
    private static final int TAG_LENGTH = 8;

    private static final SecureRandom RANDOM = new SecureRandom();

    private CustomsCaseId() {
    }

    /** 새 caseId 를 생성한다 — 신규 랜덤 태그 + MIN id. */
    public static String newTagged(Collection<Long> applicationIds) {
        StringBuilder tag = new StringBuilder(TAG_LENGTH);
        for (int i = 0; i < TAG_LENGTH; i++) {
            // Eight picks from 24 letters give 24^8, about 1.1×10^11, possible tags.
            tag.append(TAG_CHARS[RANDOM.nextInt(TAG_CHARS.length)]);
        }
        // Null ids are ignored, and the smallest remaining id is used. For example, {42, 7, 19}
        // gives CEXPORT-CERT-<tag>-7. An empty or all-null collection throws
        // NoSuchElementException.
        long first = applicationIds.stream().filter(Objects::nonNull).mapToLong(Long::longValue).min()
                .orElseThrow();
        return PREFIX + tag + "-" + first;
    }

    /** 레거시 무태그 caseId — 정렬된 id 를 하이픈으로 잇는다. */
    public static String legacy(Collection<Long> applicationIds) {
        // Sorted, so the same set gives the same id in any order: {42, 7, 19} gives
        // CEXPORT-CERT-7-19-42. An empty set leaves just the prefix.
        return PREFIX + applicationIds.stream().filter(Objects::nonNull).sorted().map(String::valueOf)
                .collect(Collectors.joining("-"));
    }

    /**
     * caseId 를 파싱한다. 레거시/태그형을 모두 허용.
     *
     * @return 파싱 결과, 입력이 null 이거나 접두사가 없으면 null
     */
    public static Parsed parse(String caseId) {
        if (caseId == null) {
            return null;
        }
        String trimmed = caseId.trim();
        if (!trimmed.startsWith(PREFIX)) {
            return null;
        }
        String tag = null;
        List<Long> ids = new ArrayList<>();
        String[] tokens = trimmed.substring(PREFIX.length()).split("-");
        for (int i = 0; i < tokens.length; i++) {
            String token = tokens[i].trim();
            if (token.isEmpty()) {
                continue;
            }
            // 첫 토큰이 영문 대문자로만 이뤄지면 태그.
            if (i == 0 && token.chars().allMatch(c -> c >= 'A' && c <= 'Z')) {
                tag = token;
                continue;
            }
            // Non-numeric tokens, such as lowercase text, are dropped silently instead of failing
            // the parse.
            try {
                ids.add(Long.parseLong(token));
            } catch (NumberFormatException ignore) {
                // 숫자가 아닌 토큰은 건너뛴다
            }
        }
        // The ids keep their order in the string and may be empty. caseId holds the trimmed input.
        return new Parsed(trimmed, tag, ids);
    }

    /** caseId 파싱 결과. tag=null 이면 무태그(레거시). */
    public record Parsed(String caseId, String tag, List<Long> applicationIds) {
        public boolean tagged() {
            return tag != null;
        }
    }
}
