/*
 * Pulls holder name, resident number, address, issue date, license number and license type out of
 * Clova OCR words read from a driver's license. The constructor drops low-confidence words while
 * keeping any word with Hangul, then groups the survivors into lines. parse() runs six independent
 * extractors over these two views. Each extractor tries its strategies in a fixed order and
 * returns null if none matches. Results go into ParsedIdCard.driverLicense, and the log records
 * only whether each field was found.
 */
package dalmelia.cexport.api.vehicle;

import dalmelia.cexport.api.vehicle.dto.response.ParsedIdCard;
import dalmelia.cexport.global.clova.LineGrouper;
import dalmelia.cexport.global.clova.OcrWord;
import dalmelia.cexport.global.clova.TextLine;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import lombok.extern.slf4j.Slf4j;

/**
 * Clova OCR이 반환한 단어 목록에서 운전면허증 항목을 추출한다.
 *
 * <p>추출 항목: 주민등록번호, 성명, 주소, 발급일, 면허번호, 면허종류</p>
 */
@Slf4j
public class DriverLicenseClovaParser {

    // 번호(주민등록번호): 6자리-7자리 (뒤 7자리는 마스킹 * 포함, 구분자 '-'/공백/붙여쓰기 모두 허용)
    private static final Pattern ID_NUMBER_PATTERN = Pattern.compile(
            "(\\d{6})[- ]?([0-9*]{7})");
    // 면허번호: 2자리-2자리-6자리-2자리 (구분자 '-'/공백/붙여쓰기 모두 허용)
    private static final Pattern LICENSE_NO_PATTERN = Pattern.compile(
            "(?<!\\d)(\\d{2})[-\\s]?(\\d{2})[-\\s]?(\\d{6})[-\\s]?(\\d{2})(?!\\d)");
    /**
     * Needs a 19xx or 20xx year and '.', '-' or '/' separators; month and day are one or two
     * digits, unchecked for range, so "2019.3.7" matches.
     */
    private static final Pattern DATE_PATTERN = Pattern.compile(
            "((?:19|20)\\d{2})[.\\-/](\\d{1,2})[.\\-/](\\d{1,2})");
    /**
     * Anchored to the whole string, so it is applied to text already stripped down to Hangul: two
     * to five syllables.
     */
    private static final Pattern KOR_NAME_PATTERN = Pattern.compile(
            "^[가-힣]{2,5}$");

    // 모든 운전면허 종류 키워드 (띄어쓰기 제거 후 substring 매칭)
    private static final List<String> LICENSE_TYPE_KEYWORDS = List.of(
            "1종대형", "1종보통", "1종소형", "1종특수대형견인",
            "1종특수소형견인", "1종특수구난차",
            "2종보통", "2종소형", "원동기장치자전거"
    );

    // 라벨 텍스트로 오인되기 쉬운 단어 (이름 후보에서 제외)
    private static final Set<String> LABEL_NOISE = Set.of(
            "자동차운전면허증", "주민등록증", "대한민국", "경찰청",
            "성명", "이름", "주소", "도로명주소",
            "면허번호", "면허종류", "갱신기간", "적성검사", "조건"
    );

    // 주소 시작 단어(시/도) — 이 단어로 시작하는 줄은 주소 첫 줄로 보고, 이름 후보에서도 제외
    private static final Set<String> ADDRESS_STARTERS = Set.of(
            "서울", "부산", "대구", "인천", "광주", "대전", "울산",
            "세종", "경기", "강원", "충북", "충남", "전북", "전남",
            "경북", "경남", "제주", "충청북도", "충청남도",
            "전라북도", "전라남도", "경상북도", "경상남도", "제주특별자치도",
            "강원특별자치도"
    );

    /**
     * The filtered word list, kept in OCR order; the adjacent-word strategies depend on this
     * order.
     */
    private final List<OcrWord> words;
    /**
     * Built from the same filtered words, so findLineOf can locate a word from words by identity
     * inside these lines.
     */
    private final List<TextLine> lines;

    /**
     * Hangul words below 0.40 survive the filter, but the last-resort name scan still requires
     * 0.90, so they can only become names through the label or line-based strategies.
     */
    public DriverLicenseClovaParser(List<OcrWord> ocrWords) {
        // confidence 0.4 미만 단어는 버리되, 한글이 포함된 단어는 성명/주소 추출을 위해 유지한다.
        this.words = ocrWords.stream()
                .filter(w -> w.getConfidence() >= 0.40 || isKorean(w.getText()))
                .collect(Collectors.toList());

        // 줄 그룹화 y 허용 오차 0.5
        this.lines = LineGrouper.group(this.words, 0.5);
    }

    public ParsedIdCard parse() {
        String idNumber = extractIdNumber();
        String holderName = extractHolderName();
        String idAddress = extractAddress();
        String issueDate = extractIssueDate();
        String licenseNo = extractLicenseNo();
        String licenseType = extractLicenseType();

        // Only booleans are logged, so the extracted personal values never reach the log.
        log.info("[IdCard-DL] holderName={}, idNumber={}, address={}, issueDate={}, licenseNo={}, licenseType={}",
                holderName != null, idNumber != null, idAddress != null,
                issueDate != null, licenseNo != null, licenseType != null);

        return ParsedIdCard.driverLicense(holderName, idNumber, idAddress, issueDate, licenseNo, licenseType);
    }

    // ══════════════════════════════════════════════════════
    //  번호 (주민등록번호 6-7)
    // ══════════════════════════════════════════════════════
    private String extractIdNumber() {
        // 전략 1: 한 단어 안에 번호 전체가 있는 경우
        for (OcrWord w : words) {
            // Whitespace is removed first, so a word like "900101 1234567" is tested as one run of
            // digits.
            String cleaned = w.getText().replaceAll("\\s+", "");
            // Words that also fit the license number format are skipped so they are never read as
            // a resident number.
            if (LICENSE_NO_PATTERN.matcher(cleaned).find()) continue; // 면허번호 단어는 건너뜀
            Matcher m = ID_NUMBER_PATTERN.matcher(cleaned);
            // The output always uses '-', whether the source used '-', a space or nothing.
            if (m.find()) return m.group(1) + "-" + m.group(2);
        }

        // 전략 2: 6자리 숫자와 7자리(마스킹 포함) 숫자가 연속 단어로 분리된 경우
        for (int i = 0; i < words.size() - 1; i++) {
            // The first word keeps digits only and the second keeps digits and '*', so "900101-"
            // followed by "1******" gives "900101-1******"; the pair only needs to be adjacent in
            // the list.
            String t1 = words.get(i).getText().replaceAll("\\D", "");
            String t2 = words.get(i + 1).getText().replaceAll("[^0-9*]", "");
            if (t1.length() == 6 && t2.length() == 7) return t1 + "-" + t2;
        }
        return null;
    }

    // ══════════════════════════════════════════════════════
    //  면허번호 (xx-xx-xxxxxx-xx)
    // ══════════════════════════════════════════════════════
    private String extractLicenseNo() {
        // 전략 1: 단일 단어로 붙여 반환하는 경우
        for (OcrWord w : words) {
            Matcher m = LICENSE_NO_PATTERN.matcher(w.getText().replaceAll("\\s+", ""));
            if (m.find()) {
                // Rebuilt as 2-2-6-2 with dashes whatever separators the OCR produced.
                return m.group(1) + "-" + m.group(2) + "-" + m.group(3) + "-" + m.group(4);
            }
        }

        // 전략 2: 연속된 4개 단어로 분리되어 반환되는 경우 (xx / xx / xxxxxx / xx)
        for (int i = 0; i < words.size() - 3; i++) {
            // Joins the digits of four consecutive words; "11","22","333333","44" gives
            // "11-22-333333-44". Any split totalling 12 digits is accepted, and the result is cut
            // by position, not by word.
            String combined = words.get(i).getText().replaceAll("[^\\d]", "")
                    + words.get(i + 1).getText().replaceAll("[^\\d]", "")
                    + words.get(i + 2).getText().replaceAll("[^\\d]", "")
                    + words.get(i + 3).getText().replaceAll("[^\\d]", "");
            if (combined.length() == 12) {
                return combined.substring(0, 2) + "-" + combined.substring(2, 4)
                        + "-" + combined.substring(4, 10) + "-" + combined.substring(10, 12);
            }
        }
        return null;
    }

    // ══════════════════════════════════════════════════════
    //  면허 종류
    // ══════════════════════════════════════════════════════
    private String extractLicenseType() {
        // 전략 1: 전체 텍스트 결합 후 키워드 매칭
        String allText = words.stream()
                .map(w -> w.getText().replaceAll("\\s+", ""))
                .collect(Collectors.joining(""));
        // The first keyword in list order that appears wins, so when two keywords both appear the
        // one listed earlier is returned.
        for (String lt : LICENSE_TYPE_KEYWORDS) {
            if (allText.contains(lt)) return lt;
        }

        // 전략 2: 줄 단위 결합 후 키워드 매칭
        for (TextLine line : lines) {
            // Line words can be ordered differently from the global word list, so a keyword split
            // across words may only line up here.
            String lineText = line.getWords().stream()
                    .map(w -> w.getText().replaceAll("\\s+", ""))
                    .collect(Collectors.joining(""));
            for (String lt : LICENSE_TYPE_KEYWORDS) {
                if (lineText.contains(lt)) return lt;
            }
        }

        return null;
    }

    // ══════════════════════════════════════════════════════
    //  성명 (3중 전략)
    // ══════════════════════════════════════════════════════
    private String extractHolderName() {
        // 전략 1: "성명" 라벨 같은 줄 오른쪽
        for (int i = 0; i < lines.size(); i++) {
            // Labels are matched after removing whitespace and ASCII or full-width colons, so "성
            // 명:" counts as "성명".
            OcrWord label = findLabelWord(lines.get(i), "성명", "이름");
            if (label != null) {
                // Words to the right of the label are tried nearest first, because getRightOf
                // sorts them by x.
                for (OcrWord w : getRightOf(lines.get(i), label)) {
                    if (isValidName(w.getText().trim())) return korOnly(w.getText().trim());
                }
                // 전략 2: "성명" 라벨 다음 줄
                if (i + 1 < lines.size()) {
                    // If nothing fits on the label's line, the whole next line is tried; if that
                    // also fails, the scan moves on to any later label line.
                    for (OcrWord w : lines.get(i + 1).getWords()) {
                        if (isValidName(w.getText().trim())) return korOnly(w.getText().trim());
                    }
                }
            }
        }

        // 전략 3: 신분증번호 바로 위쪽 줄 (최대 4줄) → 없으면 confidence 높은 한글 단어
        OcrWord idWord = findIdNumberWord();
        if (idWord != null) {
            TextLine idLine = findLineOf(idWord);
            int idLineIdx = lines.indexOf(idLine);

            // Tries the closest line above first and stops at the top of the card, looking at most
            // four lines up.
            for (int delta = -1; delta >= -4; delta--) {
                int idx = idLineIdx + delta;
                if (idx < 0) break;
                for (OcrWord w : lines.get(idx).getWords()) {
                    if (isValidName(w.getText().trim())) return korOnly(w.getText().trim());
                }
            }
        }

        // Last resort: the first word in OCR order that passes the name checks and has confidence
        // of at least 0.90.
        for (OcrWord w : words) {
            if (isValidName(w.getText().trim()) && w.getConfidence() >= 0.90) {
                return korOnly(w.getText().trim());
            }
        }
        return null;
    }

    // ══════════════════════════════════════════════════════
    //  주소 (2중 전략)
    // ══════════════════════════════════════════════════════
    private String extractAddress() {
        // 전략 1: "주소" 라벨 오른쪽 텍스트와 이어지는 줄(최대 3줄)
        for (int i = 0; i < lines.size(); i++) {
            OcrWord label = findLabelWord(lines.get(i), "주소", "도로명주소");
            if (label != null) {
                List<String> parts = new ArrayList<>();

                // Words right of the label, trimmed and joined with spaces, form the first address
                // part when not blank.
                String rightText = getRightOf(lines.get(i), label).stream()
                        .map(w -> w.getText().trim())
                        .collect(Collectors.joining(" "));
                if (!rightText.isBlank()) parts.add(rightText);

                // 빈 줄이나 다른 필드가 나오면 중단
                for (int j = i + 1; j < lines.size() && j < i + 4; j++) {
                    String next = lineText(lines.get(j));
                    if (next.isBlank() || looksLikeEndOfAddress(next)) break;
                    parts.add(next);
                }

                // When the label has nothing to its right and the next line ends the address at
                // once, parts stay empty and the search moves on to the next label line.
                if (!parts.isEmpty()) return normalizeAddress(String.join(" ", parts));
            }
        }

        // 전략 2: 시/도 키워드로 시작하는 줄에서 수집
        for (int i = 0; i < lines.size(); i++) {
            String lt = lineText(lines.get(i));
            String cleaned = lt.replaceAll("\\s+", "");

            // A line must start with a province name and contain an administrative unit character,
            // e.g. "서울특별시강남구…"; the first such line wins.
            if (startsWithAddress(cleaned) && hasAddressUnit(cleaned)) {
                return collectAddressLines(i);
            }
        }

        return null;
    }

    /**
     * The start line is checked too, so a start line holding a license type or license number
     * yields null.
     */
    private String collectAddressLines(int startIdx) {
        List<String> parts = new ArrayList<>();
        for (int i = startIdx; i < lines.size() && i < startIdx + 4; i++) {
            String lt = lineText(lines.get(i));
            if (lt.isBlank()) break;
            if (looksLikeEndOfAddress(lt)) break;
            parts.add(lt);
        }
        return parts.isEmpty() ? null : normalizeAddress(String.join(" ", parts));
    }

    // 주소 수집 중단 기준
    // 다른 필드(경찰청, 면허번호, 면허종류, 발급일) 등장 시 주소 종료
    private boolean looksLikeEndOfAddress(String text) {
        String c = text.replaceAll("\\s+", "");
        if (c.contains("경찰청") || c.contains("청장") || c.contains("면허번호") || c.contains("면허종류")) return true;
        if (LICENSE_NO_PATTERN.matcher(c).find()) return true;
        // A date alone does not end the address; it must share the line with 발급, 갱신 or 적성.
        if (DATE_PATTERN.matcher(c).find() &&
                (c.contains("발급") || c.contains("갱신") || c.contains("적성"))) return true;
        for (String lt : LICENSE_TYPE_KEYWORDS) {
            if (c.contains(lt)) return true;
        }
        return false;
    }

    // ══════════════════════════════════════════════════════
    //  발급일
    // ══════════════════════════════════════════════════════
    private String extractIssueDate() {
        // 1순위: "경찰청"/"청장" 줄에서 추출
        for (int i = lines.size() - 1; i >= 0; i--) {
            // Lines are scanned bottom-up and their words joined without spaces, so "2020. 01. 15"
            // on the issuer line reads as "2020.01.15".
            String lt = lines.get(i).getWords().stream()
                    .map(OcrWord::getText).map(String::trim)
                    .collect(Collectors.joining(""));
            if (lt.contains("경찰청") || lt.contains("청장")) {
                Matcher m = DATE_PATTERN.matcher(lt);
                if (m.find()) return toIsoDate(m);

                // 바로 위 줄에 날짜가 있을 수 있음
                if (i > 0) {
                    // The issuer line has no date, so the line directly above it is checked.
                    String prev = lines.get(i - 1).getWords().stream()
                            .map(OcrWord::getText).map(String::trim)
                            .collect(Collectors.joining(""));
                    Matcher pm = DATE_PATTERN.matcher(prev);
                    if (pm.find()) return toIsoDate(pm);
                }
            }
        }

        // 2순위: "발급" 키워드가 있는 줄의 날짜
        for (int i = lines.size() - 1; i >= 0; i--) {
            String lt = lines.get(i).getWords().stream()
                    .map(OcrWord::getText).map(String::trim)
                    .collect(Collectors.joining(""));
            if (lt.contains("발급")) {
                Matcher m = DATE_PATTERN.matcher(lt);
                if (m.find()) return toIsoDate(m);
            }
        }

        // 3순위: 전체 날짜(203x·204x년 제외) 중 y값이 가장 큰 날짜
        List<DateCandidate> candidates = new ArrayList<>();
        for (OcrWord w : words) {
            Matcher m = DATE_PATTERN.matcher(w.getText().replaceAll("\\s+", ""));
            if (m.find()) {
                candidates.add(new DateCandidate(toIsoDate(m), w.centerY()));
            }
        }
        // Years starting with 203 or 204 are dropped, and of the rest the date with the largest
        // centre y wins.
        return candidates.stream()
                .filter(d -> !d.date.startsWith("203") && !d.date.startsWith("204"))
                .max(Comparator.comparingDouble(d -> d.y))
                .map(d -> d.date)
                .orElse(null);
    }

    // ══════════════════════════════════════════════════════
    //  공통 헬퍼
    // ══════════════════════════════════════════════════════

    private OcrWord findIdNumberWord() {
        for (OcrWord w : words) {
            String cleaned = w.getText().replaceAll("\\s+", "");
            if (LICENSE_NO_PATTERN.matcher(cleaned).find()) continue;
            if (ID_NUMBER_PATTERN.matcher(cleaned).find()) return w;
        }
        return null;
    }

    private TextLine findLineOf(OcrWord target) {
        for (TextLine line : lines) {
            if (line.getWords().contains(target)) return line;
        }
        return null;
    }

    /**
     * Only words starting strictly past the anchor's right edge count; words overlapping the label
     * are left out.
     */
    private List<OcrWord> getRightOf(TextLine line, OcrWord anchor) {
        return line.getWords().stream()
                .filter(w -> w.getX() > anchor.rightX())
                .sorted(Comparator.comparingDouble(OcrWord::getX))
                .collect(Collectors.toList());
    }

    /**
     * Needs exact equality after cleanup, so "성명란" does not match; the first matching word in line
     * order is returned.
     */
    private OcrWord findLabelWord(TextLine line, String... labels) {
        for (OcrWord w : line.getWords()) {
            String t = w.getText().replaceAll("[\\s:：]", "");
            for (String label : labels) {
                if (label.equals(t)) return w;
            }
        }
        return null;
    }

    /**
     * Joins trimmed words with single spaces, unlike the issue-date scan, which joins them with no
     * separator.
     */
    private String lineText(TextLine line) {
        return line.getWords().stream()
                .map(w -> w.getText().trim())
                .collect(Collectors.joining(" "));
    }

    /**
     * The Hangul part must be 2–5 syllables. It is rejected if it contains a noise label or is
     * contained in one, so "경찰" fails because of "경찰청". It is also rejected if it starts with a
     * province name.
     */
    private boolean isValidName(String text) {
        if (text == null || text.isBlank()) return false;
        String korOnly = text.replaceAll("[^가-힣]", "");
        if (!KOR_NAME_PATTERN.matcher(korOnly).matches()) return false;
        for (String noise : LABEL_NOISE) {
            if (noise.contains(korOnly) || korOnly.contains(noise)) return false;
        }
        for (String addr : ADDRESS_STARTERS) {
            if (korOnly.startsWith(addr)) return false;
        }
        return true;
    }

    private String korOnly(String text) {
        if (text == null) return null;
        // Returns null when the text has no Hangul at all, so callers never get an empty name.
        String kor = text.replaceAll("[^가-힣]", "");
        return kor.isBlank() ? null : kor;
    }

    private boolean isKorean(String text) {
        return text != null && text.matches(".*[가-힣].*");
    }

    private boolean startsWithAddress(String text) {
        for (String s : ADDRESS_STARTERS) {
            if (text.startsWith(s)) return true;
        }
        return false;
    }

    /**
     * Checks single characters anywhere in the line, so any word containing 시, 구, 군, 면 or 읍
     * satisfies it.
     */
    private boolean hasAddressUnit(String text) {
        return text.contains("구") || text.contains("군")
                || text.contains("시") || text.contains("면") || text.contains("읍");
    }

    private String normalizeAddress(String raw) {
        if (raw == null) return null;
        // Collapses runs of two or more whitespace characters into one space.
        String c = raw.replaceAll("\\s{2,}", " ").trim();
        return c.isBlank() ? null : c;
    }

    /**
     * Zero-pads the parts, so "2019.3.7" becomes "2019-03-07"; month and day are not
     * range-checked.
     */
    private String toIsoDate(Matcher m) {
        return String.format(Locale.ROOT, "%04d-%02d-%02d",
                Integer.parseInt(m.group(1)),
                Integer.parseInt(m.group(2)),
                Integer.parseInt(m.group(3)));
    }

    /**
     * Pairs an ISO date with its word's centre y so the lowest date can be chosen.
     */
    private record DateCandidate(String date, double y) {}
}
