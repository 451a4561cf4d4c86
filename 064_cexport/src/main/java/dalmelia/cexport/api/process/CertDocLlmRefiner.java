/*
 * Turns OCR text from an export declaration certificate into four fields: VIN, plate number,
 * declaration number and date. extract sends the text with a fixed Korean prompt to an LLM through
 * LlmFieldExtractor, then passes each returned JSON field through the same regex normalizers.
 * parseFromText runs those regexes straight over the OCR text with no model call. Fields are null
 * when nothing valid is found, and extract returns null as a whole when the model path is off or
 * fails. The extractor is built once, on first use, from OcrProperties and shared by later calls.
 */
package dalmelia.cexport.api.process;

import dalmelia.cexport.api.process.dto.response.CertDocOcrResponse;
import dalmelia.cexport.api.shipper.LlmFieldExtractor;
import dalmelia.cexport.global.config.OcrProperties;

import com.fasterxml.jackson.databind.JsonNode;

import java.time.LocalDate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.springframework.stereotype.Component;
import org.springframework.util.StringUtils;

@Slf4j
@Component
@RequiredArgsConstructor
public class CertDocLlmRefiner {

    /**
     * VIN characters are uppercase letters except I, O and Q, plus digits, exactly 17 in a row.
     * The pattern has no boundary checks, so inside a longer run of such characters it matches the
     * first 17.
     */
    private static final Pattern VIN_PATTERN = Pattern.compile("[A-HJ-NPR-Z0-9]{17}");
    /**
     * 번호판 패턴: 선택적 지역명 + 2~3자리 숫자 + 한글 1자 + 4자리 숫자.
     * 앞뒤가 숫자로 이어지는 경우는 매칭하지 않는다.
     */
    private static final Pattern PLATE_PATTERN = Pattern.compile(
            "(?<![0-9])(?:(?:서울|부산|대구|인천|광주|대전|울산|세종|경기|강원|충북|충남|전북|전남|경북|경남|제주)\\s?)?"
                    + "[0-9]{2,3}[가-힣][0-9]{4}(?![0-9])");
    private static final Pattern DATE_PATTERN = Pattern.compile("(\\d{4})[.\\-/](\\d{1,2})[.\\-/](\\d{1,2})");
    private static final Pattern CERT_NO_PATTERN = Pattern.compile("\\d{4,6}-\\d{2}-\\d{6,8}[A-Z]?");

    private final OcrProperties ocrProperties;
    /**
     * Built on first use by getExtractor; volatile so a thread that sees it non-null also sees it
     * fully built.
     */
    private volatile LlmFieldExtractor extractor;

    /**
     * The second null test inside the lock stops two threads that both saw null from each building
     * an extractor; later calls skip the lock.
     */
    private LlmFieldExtractor getExtractor() {
        if (extractor == null) {
            synchronized (this) {
                if (extractor == null) {
                    extractor = LlmFieldExtractor.from(ocrProperties);
                }
            }
        }
        return extractor;
    }

    /**
     * Returns null, not an empty response, when the LLM is disabled or absent from config, no
     * provider resolves, the text is blank, the reply is not a JSON object, or any step throws, so
     * callers must treat null as no LLM result.
     */
    public CertDocOcrResponse extract(String plainText) {
        OcrProperties.Llm llm = ocrProperties.getLlm();
        if (llm == null || !llm.isEnabled()) {
            return null;
        }

        String provider = getExtractor().resolveProvider(llm.getProvider());
        if (provider == null) {
            return null;
        }

        if (!StringUtils.hasText(plainText)) {
            return null;
        }

        String rawText = plainText;
        // A limit of zero or less means no truncation; otherwise only the first maxChars
        // characters are sent, e.g. 4000 of a 5000-character text.
        int maxChars = llm.getMaxTextChars();
        if (maxChars > 0 && rawText.length() > maxChars) {
            rawText = rawText.substring(0, maxChars);
        }

        try {
            LlmFieldExtractor ex = getExtractor();
            // Only the provider name "haiku" goes to extractWithClaude; every other resolved name
            // goes to extractWithGpt.
            String raw = "haiku".equals(provider)
                    ? ex.extractWithClaude(rawText, EXTRACTION_PROMPT)
                    : ex.extractWithGpt(rawText, EXTRACTION_PROMPT);
            JsonNode json = ex.parseResponse(raw);
            if (json == null || !json.isObject()) {
                return null;
            }

            // Model output is not taken as-is: each field must pass the same regex checks as the
            // text parser, so a malformed value becomes null, except the declaration number, which
            // normalizeCertNo keeps.
            String vin = normalizeVin(rawField(json, "vin"));
            String plate = normalizePlate(rawField(json, "plateNo"));
            String certNo = normalizeCertNo(rawField(json, "certNo"));
            String certDate = normalizeDate(rawField(json, "certDate"));

            log.info("[Cert LLM] provider={} vin={} plate={} certNo={} date={}", provider, vin, plate, certNo, certDate);
            return new CertDocOcrResponse(vin, certNo, certDate, plate);
        } catch (Exception e) {
            log.warn("[Cert LLM] failed: {}", e.getMessage());
            return null;
        }
    }

    /**
     * OCR 텍스트에서 VIN/신고번호/신고일자/번호판을 정규식으로 파싱.
     */
    public CertDocOcrResponse parseFromText(String plainText) {
        // Blank text yields a response with all four fields null rather than null itself, so
        // callers can read its fields directly.
        if (!StringUtils.hasText(plainText)) return new CertDocOcrResponse(null, null, null, null);

        String vin = vinFromText(plainText);
        // The plate normalizer is run over the whole text, so the first plate-shaped sequence
        // anywhere in the document wins.
        String plate = normalizePlate(plainText);
        String certNo = matchCertNo(plainText);
        String certDate = parseCertDateFromText(plainText);
        return new CertDocOcrResponse(vin, certNo, certDate, plate);
    }

    private String vinFromText(String text) {
        // Uppercasing lets lowercase OCR output match; the lookarounds reject a 17-character run
        // that touches another letter or digit, including I, O or Q.
        Matcher m = VIN_TOKEN.matcher(text.toUpperCase());
        while (m.find()) {
            String c = m.group();
            // Needing both a letter and a digit skips pure numbers such as a long amount and
            // all-letter words; the first qualifying token is returned.
            boolean hasLetter = c.chars().anyMatch(Character::isLetter);
            boolean hasDigit = c.chars().anyMatch(Character::isDigit);
            if (hasLetter && hasDigit) return c;
        }
        return null;
    }

    private String matchCertNo(String text) {
        // Removing whitespace first rejoins a number OCR split with spaces, e.g. "12345 - 24 -
        // 1234567" becomes "12345-24-1234567".
        Matcher m = CERT_NO_FULL.matcher(text.replaceAll("\\s+", "").toUpperCase());
        return m.find() ? m.group() : null;
    }

    private String parseCertDateFromText(String text) {
        // 수리일자 → 허가일자 → 신고일자 라벨 순으로 찾고, 없으면 텍스트의 첫 날짜
        for (String label : new String[]{"수리일자", "허가일자", "신고일자"}) {
            String d = dateNearLabel(text, label);
            if (d != null) return d;
        }
        Matcher m = DATE_PATTERN.matcher(text.replaceAll("\\s+", ""));
        return m.find() ? toIsoDate(m.group(1), m.group(2), m.group(3)) : null;
    }

    private String dateNearLabel(String text, String label) {
        int idx = text.indexOf(label);
        if (idx < 0) return null;
        // The window is the 40 characters starting at the label, counted before whitespace is
        // removed, so the date must follow the label closely; only the label's first occurrence is
        // examined.
        String window = text.substring(idx, Math.min(text.length(), idx + 40)).replaceAll("\\s+", "");
        Matcher m = DATE_PATTERN.matcher(window);
        return m.find() ? toIsoDate(m.group(1), m.group(2), m.group(3)) : null;
    }

    private String toIsoDate(String y, String mo, String d) {
        try {
            // LocalDate.of throws on impossible values such as month 13, which becomes null;
            // toString zero-pads, so month "3" becomes "03".
            return LocalDate.of(Integer.parseInt(y), Integer.parseInt(mo), Integer.parseInt(d)).toString();
        } catch (Exception e) {
            return null;
        }
    }

    private static final Pattern VIN_TOKEN = Pattern.compile(
            "(?<![A-Z0-9])[A-HJ-NPR-Z0-9]{17}(?![A-Z0-9])");
    private static final Pattern CERT_NO_FULL = Pattern.compile(
            "\\d{4,6}-\\d{2}-\\d{6,8}[A-Z]?");

    private static final String EXTRACTION_PROMPT =
            "아래는 한국 수출신고필증(수출신고서) PDF를 OCR로 읽은 텍스트입니다.\n"
                    + "다음 필드를 JSON으로 반환하세요.\n\n"
                    + "필드:\n"
                    + "- vin: 차대번호. 정확히 17자리 영문/숫자(I·O·Q 제외). 주행거리·금액과 절대 혼동 금지\n"
                    + "- plateNo: 차량등록번호. 예: \"20라5421\" (없으면 null)\n"
                    + "- certNo: 신고번호. 보통 \"신고번호\" 라벨 옆 \"XXXXX-XX-XXXXXXX\" 형식 또는 \"신고번호:...\" 형태\n"
                    + "- certDate: 수리일자 또는 신고일자. yyyy-MM-dd 형식\n\n"
                    + "주의:\n"
                    + "- VIN은 반드시 \"차대번호\" 라벨 옆 17자만. 알파벳 1자 이상 포함해야 함\n"
                    + "- 신고번호는 보통 신고일자보다 위쪽 또는 상단 헤더에 있음\n"
                    + "- 수리일자(허가일자)가 있으면 certDate로 사용, 없으면 신고일자\n"
                    + "- 확인 불가 필드는 null\n"
                    + "- 순수 JSON만 반환\n"
                    + "OCR text:\n";

    /**
     * A missing key, JSON null, blank text and the literal string "null" in any case all count as
     * absent; other values come back trimmed, and a numeric node becomes its digits through
     * asText.
     */
    private String rawField(JsonNode node, String field) {
        if (node == null) {
            return null;
        }
        JsonNode v = node.get(field);
        if (v == null || v.isNull()) {
            return null;
        }
        String t = v.asText();
        if (!StringUtils.hasText(t)) {
            return null;
        }
        String trimmed = t.trim();
        return "null".equalsIgnoreCase(trimmed) ? null : trimmed;
    }

    private String normalizeVin(String raw) {
        if (!StringUtils.hasText(raw)) {
            return null;
        }
        String compact = raw.replaceAll("\\s+", "").toUpperCase();
        Matcher m = VIN_PATTERN.matcher(compact);
        while (m.find()) {
            String c = m.group();
            // A candidate with no allowed letter is skipped, so a 17-digit number such as mileage
            // is never taken as a VIN.
            if (c.matches(".*[A-HJ-NPR-Z].*")) {
                return c;
            }
        }

        return null;
    }

    private String normalizePlate(String raw) {
        if (!StringUtils.hasText(raw)) {
            return null;
        }
        // For example "1234가56789" gives no match: every possible start is either preceded by a
        // digit or followed by a fifth digit.
        Matcher m = PLATE_PATTERN.matcher(raw.replaceAll("\\s+", ""));
        return m.find() ? m.group() : null;
    }

    /**
     * 신고번호 형식: {4~6자리}-{2자리}-{6~8자리}[선택 알파벳]
     * 공백 제거 후 이 패턴에서 매칭.
     */
    static String normalizeCertNo(String raw) {
        // Unlike the other normalizers, a non-blank value that fails the pattern is not dropped;
        // it is returned trimmed, with its inner spaces and case unchanged.
        if (!StringUtils.hasText(raw)) {
            return null;
        }
        Matcher m = CERT_NO_PATTERN.matcher(raw.replaceAll("\\s+", "").toUpperCase());
        if (m.find()) {
            return m.group();
        }
        // 패턴 미매칭 시 원본 반환
        return raw.trim();
    }

    private String normalizeDate(String raw) {
        if (!StringUtils.hasText(raw)) {
            return null;
        }
        Matcher m = DATE_PATTERN.matcher(raw.replaceAll("\\s+", ""));
        if (!m.find()) {
            return null;
        }
        try {
            return LocalDate.of(
                    Integer.parseInt(m.group(1)),
                    Integer.parseInt(m.group(2)),
                    Integer.parseInt(m.group(3))).toString();
        } catch (Exception e) {
            return null;
        }
    }

}
