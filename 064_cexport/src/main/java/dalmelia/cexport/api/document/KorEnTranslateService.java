package dalmelia.cexport.api.document;

import dalmelia.cexport.api.shipper.LlmFieldExtractor;
import dalmelia.cexport.global.config.OcrProperties;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.springframework.stereotype.Service;
import org.springframework.util.StringUtils;

/**
 * 한글→영문 번역 — 수출서류(CI&PL) 작성 시 영문 표기 원칙을 지키기 위한 범용 서비스.
 *
 * <p>Shipper/Buyer 의 영문 필드가 비어 있을 때 한글값을 Claude 로 번역해 사용한다.
 *
 * <p>메모리 내 캐시({@link #translationCache}, {@link #modelOnlyCache})로
 * 입력 문자열 → 번역 결과를 재사용한다 (같은 필드를 매번 재번역하지 않음).
 *
 * <p>번역 대상: 바이어 상호, 쉬퍼 상호/주소, 차량 모델명 등. LLM 키가 없거나 호출이 실패하면
 * <b>원문을 그대로 반환</b>해 서류 생성이 막히지 않게 한다(graceful fallback).
 *
 * <h3>모델명 오번역 방지</h3>
 * <ul>
 *   <li>전용 메서드 {@link #translateVehicleModelOnly}가 제조사 미포함 모델 전용 규칙(엄격 금지)을 적용한다.</li>
 *   <li>번역 전 입력을 가드한다: 빈 값/이미 영문/한글 없는 입력은 번역하지 않는다.</li>
 *   <li>LLM 응답을 검증한다: "Please provide…" 같은 답변 거부/메타 응답은 번역 결과로 채택하지 않고 원문 폴백.</li>
 * </ul>
 */
@Slf4j
@Service
@RequiredArgsConstructor
public class KorEnTranslateService {

    /**
     * 한↔영 번역 공통 규칙 — 번역문만 반환하고 모델명을 다른 모델로 바꾸지 않도록 지시한다.
     */
    private static final String TRANSLATE_RULES =
            "You are a professional Korean-to-English translator for trade and export documents.\n"
            + "Translate the following Korean text to English.\n"
            + "Rules:\n"
            + "- Return ONLY the translated text. No explanations, no notes, no quotes.\n"
            + "- For company/organization names: use official romanized form if known, otherwise transliterate naturally.\n"
            + "- For addresses: follow standard Korean address romanization (e.g. 서울특별시 강남구 테헤란로 → Teheran-ro, Gangnam-gu, Seoul).\n"
            + "- For vehicle make/model names: use the manufacturer's official English make and model name exactly as marketed. Never replace the model with a different, older or related model (e.g. 현대 스타리아 → Hyundai Staria, NOT Hyundai Starex). Keep trim/variant words (e.g. 디젤, 롱바디, 하이브리드) by translating them, never drop them.\n"
            + "- Keep numbers, punctuation, and proper nouns as-is.\n";

    /**
     * Each prompt gets its own cache, because the same input can translate differently under the
     * general and model-only rules.
     */
    private static final String TRANSLATE_PROMPT = TRANSLATE_RULES + "Korean text:\n";

    /** 제조사 미포함 차량 모델명 전용 프롬프트 — 모델군 임의 추측·변경 엄격 금지. */
    private static final String VEHICLE_MODEL_ONLY_PROMPT = TRANSLATE_RULES + ""
            + "- This text is a vehicle model name WITHOUT its manufacturer. Translate only what is written. "
            + "Do NOT add a manufacturer or brand name that is not in the text (e.g. 스타리아 → Staria, NOT Hyundai Staria).\n"
            + "Korean text:\n";

    /**
     * Read only on the first translation attempt, when the extractor is built.
     */
    private final OcrProperties ocrProperties;

    /** LLM extractor — 최초 사용 시 지연 생성. */
    private volatile LlmFieldExtractor extractor;

    /** 상호/주소 등 공용 번역 결과 캐시 (입력 원문 → 영문). */
    private final Map<String, String> translationCache = new ConcurrentHashMap<>();

    /** 차량 모델명 전용 번역 결과 캐시. */
    private final Map<String, String> modelOnlyCache = new ConcurrentHashMap<>();

    /**
     * 한글 텍스트를 영문으로 번역한다 (상호/주소 등 일반 용도).
     *
     * @param koreanText 한글 원문 (빈 값이면 그대로 반환)
     * @return 영문 번역. 이미 영문/한글 없는 입력이면 번역하지 않고 원문 반환. LLM 미구성/실패/거부 시 원문 폴백.
     */
    public String translateToEnglish(String koreanText) {
        return translate(koreanText, TRANSLATE_PROMPT, translationCache);
    }

    /**
     * 제조사 미포함 차량 모델명 전용 번역 — {@link #VEHICLE_MODEL_ONLY_PROMPT} 적용.
     * 모델군을 다른 모델(예: Staria→Starex)로 바꾸거나 제조사를 끼워넣지 않도록 엄격 금지 규칙을 건다.
     *
     * @param modelName 한글 모델명 (제조사 없이 트림까지만, 예: "스타리아(US4) 9인승 롱바디 디젤 2.2 2WD ...")
     * @return 영문 모델명. 이미 영문/한글 없는 입력이면 번역하지 않고 원문 반환. 폴백조건 동일.
     */
    public String translateVehicleModelOnly(String modelName) {
        // The result is cached separately from translateToEnglish, so a make-included translation
        // never leaks into model-only results.
        return translate(modelName, VEHICLE_MODEL_ONLY_PROMPT, modelOnlyCache);
    }

    // ── 내부 ──────────────────────────────────────────────────────────────────

    private String translate(String koreanText, String prompt, Map<String, String> cache) {
        // Null and blank inputs are returned unchanged, so null stays null.
        if (!StringUtils.hasText(koreanText)) return koreanText;
        // 가드: 번역할 실질적 한글이 없는 입력(이미 영문/숫자/특수문자만)은 LLM 호출 없이 원문 반환.
        if (isTrivialInput(koreanText)) return koreanText;

        // 캐시 히트 — 동일 문자열 재번역 방지
        String cached = cache.get(koreanText);
        // Only accepted translations are cached. Fallbacks are not, so an input that failed is
        // sent to the LLM again on the next call.
        if (cached != null) return cached;

        // The extractor is built even without a key. Availability is rechecked on every uncached
        // call.
        if (!getExtractor().hasClaude()) {
            log.warn("[KorEnTranslate] Claude 사용 불가(키/프록시 미설정) — 원문 반환: {}", preview(koreanText));
            return koreanText;
        }
        try {
            String result = getExtractor().extractWithClaude(koreanText, prompt);
            if (!StringUtils.hasText(result)) {
                log.warn("[KorEnTranslate] 빈 응답 — 원문 반환");
                return koreanText;
            }
            String translated = result.trim();
            // 가드: LLM 이 "Please provide…"/"Ready…" 같은 답변 거부/메타 응답을 반환하면
            // 번역 결과로 채택하지 않고 원문을 반환한다(보수적).
            if (looksLikeLlmMeta(translated)) {
                // The rejected response is not cached, so the same input can be retried later.
                log.warn("[KorEnTranslate] LLM 메타 응답 감지 — 원문 반환: {}", preview(translated));
                return koreanText;
            }
            log.info("[KorEnTranslate] 번역 완료: [{}] → [{}]", preview(koreanText), preview(translated));
            cache.put(koreanText, translated);
            return translated;
        } catch (Exception e) {
            // Any exception degrades to the original text, so document generation never fails on
            // translation.
            log.warn("[KorEnTranslate] 번역 실패 — 원문 반환: {}", e.getMessage());
            return koreanText;
        }
    }

    /**
     * 번역할 실질 내용이 없는 입력인지 판별한다 (번역 생략 가드).
     * <p>false(=번역 시도)인 경우: 한글(가-힣/자모) 한 글자 이상 포함.
     * 영문만/숫자만/기호만/공백만 있는 입력은 번역하지 않고 그대로 반환한다.
     */
    private static boolean isTrivialInput(String s) {
        String t = s.trim();
        if (t.isEmpty()) return true;
        boolean hasHangul = t.codePoints().anyMatch(c ->
                (c >= 0xAC00 && c <= 0xD7A3) ||   // 완성형 한글
                (c >= 0x1100 && c <= 0x11FF) ||   // 한글 자모
                (c >= 0x3130 && c <= 0x318F));    // 호환 자모
        // Only Hangul counts. A mixed string like "Staria 디젤" is still sent for translation.
        return !hasHangul;
    }

    /**
     * LLM 이 번역 대신 보낸 답변/메타 응답(거부/질문/설명)인지 휴리스틱 판별.
     * "Please provide…", "Ready to translate…", "there's nothing to translate" 등을 잡는다.
     */
    private static boolean looksLikeLlmMeta(String text) {
        // The last clause binds as ("korean text" AND "translate") because && is tighter than ||.
        // A genuine translation containing any listed phrase is also rejected.
        String lower = text.toLowerCase();
        return lower.contains("please provide")
                || lower.contains("ready to translate")
                || lower.contains("there's nothing to translate")
                || lower.contains("no actual content")
                || lower.contains("i'll return")
                || lower.contains("i'm ready")
                || lower.contains("following your rules")
                || lower.contains("korean text") && lower.contains("translate");
    }

    /** LLM extractor lazy init. */
    private LlmFieldExtractor getExtractor() {
        // Double-checked locking. This relies on the field being volatile so other threads see a
        // fully built extractor.
        if (extractor == null) {
            synchronized (this) {
                if (extractor == null) {
                    extractor = LlmFieldExtractor.from(ocrProperties);
                }
            }
        }
        return extractor;
    }

    /** 로그용 원문 미리보기 (앞 40자만). */
    private static String preview(String s) {
        if (s == null) return "";
        // A 50-character input logs its first 40 characters followed by an ellipsis.
        return s.length() > 40 ? s.substring(0, 40) + "…" : s;
    }
}
