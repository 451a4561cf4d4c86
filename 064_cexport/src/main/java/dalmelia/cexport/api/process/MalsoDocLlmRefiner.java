/*
 * Decides whether OCR fields from a vehicle de-registration document (VIN, plate number,
 * de-registration date) need LLM correction, and applies it when they do. refineIfNeeded first
 * checks the base values with strict validators. If all three pass, or the LLM is disabled,
 * unconfigured or has no text to read, the base is returned unchanged. Otherwise it sends the
 * truncated OCR text with a fixed prompt to Claude or GPT, parses the JSON reply, and cleans each
 * field with regexes. LLM values then take priority over base values. The single LlmFieldExtractor
 * is built lazily and shared by every call, and any failure falls back to the base.
 */
package dalmelia.cexport.api.process;

import dalmelia.cexport.api.process.dto.response.MalsoDocOcrResponse;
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

/**
 * 말소증 OCR 텍스트를 GPT/Claude로 보정한다.
 *
 * <p>OCR 결과가 엄격 검증을 통과하면 LLM 을 호출하지 않고 바로 base 를 반환한다.
 * 검증을 실패한 경우에만 OCR 텍스트를 LLM 에 보내 필드를 보강한다.
 */
@Slf4j
@Component
@RequiredArgsConstructor
public class MalsoDocLlmRefiner {

    /**
     * Seventeen uppercase letters or digits, excluding I, O and Q.
     */
    private static final Pattern VIN_PATTERN = Pattern.compile("[A-HJ-NPR-Z0-9]{17}");
    /**
     * An optional region prefix with an optional space, then 2–3 digits, one Hangul syllable and 4
     * digits. The lookarounds stop a match inside a longer digit run, so "1120라5421" yields no
     * match.
     */
    private static final Pattern PLATE_PATTERN = Pattern.compile(
            "(?<![0-9])"
                    + "(?:(?:서울|부산|대구|인천|광주|대전|울산|세종|경기|강원|충북|충남|전북|전남|경북|경남|제주)\\s?)?"
                    + "[0-9]{2,3}[가-힣][0-9]{4}"
                    + "(?![0-9])");
    /**
     * A four-digit year, then month and day of one or two digits, separated by '.', '-' or '/'.
     */
    private static final Pattern DATE_PATTERN = Pattern.compile(
            "(\\d{4})[.\\-/](\\d{1,2})[.\\-/](\\d{1,2})");

    private final OcrProperties ocrProperties;
    /** 첫 사용 시 lazy 빌드 */
    private volatile LlmFieldExtractor extractor;

    /**
     * Double-checked locking: volatile makes the fully built extractor visible to other threads,
     * and the second null check inside the lock stops two threads both building one.
     */
    private LlmFieldExtractor getExtractor() {
        if (extractor == null) {
            synchronized (this) {
                if (extractor == null) extractor = LlmFieldExtractor.from(ocrProperties);
            }
        }
        return extractor;
    }

    /**
     * Returns null only for a null base; otherwise it returns the base itself or a new response
     * built from it.
     */
    public MalsoDocOcrResponse refineIfNeeded(MalsoDocOcrResponse base, String plainText) {
        if (base == null) return null;

        // regex 결과가 엄격 검증을 통과하면 LLM 을 호출하지 않음
        if (looksLikeValidVin(base.getVin())
                && looksLikeValidPlate(base.getPlateNo())
                && looksLikeRecentDate(base.getMalsoDate())) {
            log.info("[Malso LLM] skipped (regex result passed strict validation)");
            return base;
        }

        // Reached when any of the three base fields fails strict validation.
        OcrProperties.Llm llm = ocrProperties.getLlm();
        if (llm == null || !llm.isEnabled()) {
            log.info("[Malso LLM] skipped (disabled)");
            return base;
        }

        // A null provider means no usable LLM is configured, so no request is made.
        String provider = getExtractor().resolveProvider(llm.getProvider());
        if (provider == null) {
            log.info("[Malso LLM] skipped (provider/key not configured)");
            return base;
        }
        if (!StringUtils.hasText(plainText)) return base;

        String input = plainText;
        // A limit of zero or less disables truncation; with a limit of 3000, a 5000-character text
        // sends only its first 3000 characters.
        if (llm.getMaxTextChars() > 0 && input.length() > llm.getMaxTextChars()) {
            input = input.substring(0, llm.getMaxTextChars());
        }

        try {
            String raw;
            // Only "haiku" routes to Claude; any other resolved provider uses GPT with the same
            // prompt.
            if ("haiku".equals(provider)) {
                raw = getExtractor().extractWithClaude(input,
                        "아래는 한국 자동차 말소등록 사실 증명서(말소증)를 OCR로 읽은 텍스트입니다.\n"
                                + "다음 필드를 JSON으로 반환하세요.\n\n"
                                + "필드:\n"
                                + "- plateNo: 자동차등록번호. 예: \"20라5421\"\n"
                                + "- vin: 차대번호(ChassisNo). 정확히 17자리 영문/숫자. 주행거리·문서번호·등록번호와 절대 혼동 금지\n"
                                + "- malsoDate: 말소등록일(DateofDe-registration). yyyy-MM-dd 형식\n\n"
                                + "주의:\n"
                                + "- VIN은 반드시 \"차대번호\"/\"ChassisNo\" 라벨 옆 17자만. 알파벳을 1자 이상 포함해야 함\n"
                                + "- 주행거리(VehicleTypeandMileage 옆 숫자)는 VIN이 아님\n"
                                + "- 발행연월일(DateofIssue)·최초등록일은 malsoDate가 아님\n"
                                + "- 확인 불가 필드는 null\n"
                                + "- 순수 JSON만 반환\n"
                                + "OCR text:\n");
            } else {
                raw = getExtractor().extractWithGpt(input,
                        "아래는 한국 자동차 말소등록 사실 증명서(말소증)를 OCR로 읽은 텍스트입니다.\n"
                                + "다음 필드를 JSON으로 반환하세요.\n\n"
                                + "필드:\n"
                                + "- plateNo: 자동차등록번호. 예: \"20라5421\"\n"
                                + "- vin: 차대번호(ChassisNo). 정확히 17자리 영문/숫자. 주행거리·문서번호·등록번호와 절대 혼동 금지\n"
                                + "- malsoDate: 말소등록일(DateofDe-registration). yyyy-MM-dd 형식\n\n"
                                + "주의:\n"
                                + "- VIN은 반드시 \"차대번호\"/\"ChassisNo\" 라벨 옆 17자만. 알파벳을 1자 이상 포함해야 함\n"
                                + "- 주행거리(VehicleTypeandMileage 옆 숫자)는 VIN이 아님\n"
                                + "- 발행연월일(DateofIssue)·최초등록일은 malsoDate가 아님\n"
                                + "- 확인 불가 필드는 null\n"
                                + "- 순수 JSON만 반환\n"
                                + "OCR text:\n");
            }
            // An array, scalar or unparseable reply falls back to the base rather than losing its
            // fields.
            JsonNode json = getExtractor().parseResponse(raw);
            if (json == null || !json.isObject()) {
                log.info("[Malso LLM] invalid JSON, fallback to base");
                return base;
            }

            // A field the LLM omitted or returned in an invalid form normalizes to null, so
            // pickLlmFirst keeps the base value for it.
            String llmVin = normalizeVin(rawField(json, "vin"));
            String llmPlateNo = normalizePlate(rawField(json, "plateNo"));
            String llmMalsoDate = normalizeDate(rawField(json, "malsoDate"));

            // LLM 보정값(VIN/번호판/말소일)만 base 에 덧붙이고,
            // 차량 정보(vehicleInfo)는 base 의 값을 그대로 이월한다.
            MalsoDocOcrResponse refined = new MalsoDocOcrResponse(
                    pickLlmFirst(llmMalsoDate, base.getMalsoDate()),
                    pickLlmFirst(llmVin, base.getVin()),
                    pickLlmFirst(llmPlateNo, base.getPlateNo()),
                    null)
                    .withVehicleInfo(base.getVehicleInfo());

            log.info("[Malso LLM] applied provider={} vin={} plate={} date={}",
                    provider, refined.getVin(), refined.getPlateNo(), refined.getMalsoDate());
            return refined;
        } catch (Exception e) {
            // Any exception from the request or parsing is logged by message only and yields the
            // base.
            log.warn("[Malso LLM] failed, fallback to base: {}", e.getMessage());
            return base;
        }
    }


    // ── 보정 결과 정규화 ──

    private String rawField(JsonNode node, String field) {
        // Missing keys, JSON null, blank text and the literal string "null" in any case are all
        // treated as absent.
        if (node == null) return null;
        JsonNode v = node.get(field);
        if (v == null || v.isNull()) return null;
        String t = v.asText();
        if (!StringUtils.hasText(t)) return null;
        String trimmed = t.trim();
        if ("null".equalsIgnoreCase(trimmed)) return null;
        return trimmed;
    }

    private String normalizeVin(String raw) {
        if (!StringUtils.hasText(raw)) return null;
        // Whitespace is removed before matching, so a VIN split by OCR spaces still matches. The
        // first 17-character run that contains a letter wins; all-digit runs such as mileage are
        // skipped. An 18-character valid run yields its first 17 characters.
        String compact = raw.replaceAll("\\s+", "").toUpperCase();
        Matcher m = VIN_PATTERN.matcher(compact);
        while (m.find()) {
            String cand = m.group();
            if (cand.matches(".*[A-HJ-NPR-Z].*")) return cand;
        }
        return null;
    }

    private String normalizePlate(String raw) {
        if (!StringUtils.hasText(raw)) return null;
        // Whitespace is removed first, so "서울 12가3456" returns "서울12가3456".
        Matcher m = PLATE_PATTERN.matcher(raw.replaceAll("\\s+", ""));
        return m.find() ? m.group() : null;
    }

    private String normalizeDate(String raw) {
        if (!StringUtils.hasText(raw)) return null;
        Matcher m = DATE_PATTERN.matcher(raw.replaceAll("\\s+", ""));
        if (!m.find()) return null;
        try {
            // One-digit months and days are padded in the ISO output. An impossible day such as
            // the 30th of February makes LocalDate.of throw, which gives null.
            return LocalDate.of(Integer.parseInt(m.group(1)),
                    Integer.parseInt(m.group(2)),
                    Integer.parseInt(m.group(3))).toString();
        } catch (Exception e) {
            return null;
        }
    }

    private String pickLlmFirst(String llmValue, String baseValue) {
        // A non-blank LLM value always overrides the base value.
        return StringUtils.hasText(llmValue) ? llmValue : baseValue;
    }


    // ── 엄격 검증 (LLM skip 여부 판단용) ──

    private boolean looksLikeValidVin(String vin) {
        if (!StringUtils.hasText(vin) || vin.length() != 17) return false;
        String upper = vin.toUpperCase();
        if (!upper.matches("[A-HJ-NPR-Z0-9]{17}")) return false;
        if (!upper.matches(".*[A-HJ-NPR-Z].*")) return false;
        // Beyond the format checks, the strict test also requires a leading 'K'.
        return upper.startsWith("K");
    }

    private boolean looksLikeValidPlate(String plate) {
        if (!StringUtils.hasText(plate)) return false;
        // Uses a whole-string match, unlike normalizePlate's find, so any extra text around the
        // plate fails validation.
        return plate.replaceAll("\\s+", "").matches(PLATE_PATTERN.pattern());
    }

    private boolean looksLikeRecentDate(String date) {
        if (!StringUtils.hasText(date)) return false;
        try {
            // LocalDate.parse accepts only ISO yyyy-MM-dd, so dotted or slashed dates fail here
            // and trigger the LLM. The window excludes future dates and any date exactly two years
            // old or older.
            LocalDate d = LocalDate.parse(date);
            LocalDate today = LocalDate.now();
            // 미래 아니고 2년 이내
            return !d.isAfter(today) && d.isAfter(today.minusYears(2));
        } catch (Exception e) {
            return false;
        }
    }

}
