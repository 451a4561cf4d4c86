/*
 * Fills the blank fields of an already parsed business registration result from an LLM reading of
 * the same plain text, and never overwrites a field that already has text. refineIfNeeded returns
 * its input unchanged in several cases: all seven fields are filled, the LLM config is missing or
 * disabled, the text is blank, no provider resolves, the reply is not a JSON object, or any
 * exception is thrown. Otherwise it truncates the text, calls the extractor, and merges the JSON
 * reply field by field through pick and str. The extractor is built lazily from OcrProperties on
 * first use and then reused.
 */
package dalmelia.cexport.api.shipper;

import dalmelia.cexport.api.shipper.dto.response.ParsedBizReg;
import dalmelia.cexport.global.config.OcrProperties;

import com.fasterxml.jackson.databind.JsonNode;

import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.springframework.stereotype.Component;
import org.springframework.util.StringUtils;

/**
 * 사업자등록증 LLM 보완 — 정규식으로 얻은 사업자번호 외 필드를 LLM(app.ocr.llm) 으로 채운다.
 * LLM 이 꺼져 있거나 키가 없거나 실패하면 입력을 그대로 돌려준다. 정규식 값이 있으면 그것이 우선.
 */
@Slf4j
@Component
@RequiredArgsConstructor
public class BizRegLlmRefiner {

    private final OcrProperties ocrProperties;
    /**
     * Null until the first LLM call; volatile so the double-checked locking in getExtractor
     * publishes a fully built instance.
     */
    private volatile LlmFieldExtractor extractor;

    public ParsedBizReg refineIfNeeded(ParsedBizReg base, String plainText) {
        // A complete result skips the config lookup and the LLM call entirely.
        if (isComplete(base)) return base;
        OcrProperties.Llm llm = ocrProperties.getLlm();
        if (llm == null || !llm.isEnabled() || !StringUtils.hasText(plainText)) {
            log.info("[BizReg LLM] skipped (disabled)");
            return base;
        }
        LlmFieldExtractor ex = getExtractor();
        // A null provider means no usable provider/key pair is configured, so the input is kept.
        String provider = ex.resolveProvider(llm.getProvider());
        if (provider == null) {
            log.info("[BizReg LLM] skipped (provider/key 미설정)");
            return base;
        }
        String text = plainText;
        int max = llm.getMaxTextChars();
        // Example: max 4000 and 5000 characters of text keeps the first 4000; a max of 0 or less
        // disables truncation.
        if (max > 0 && text.length() > max) text = text.substring(0, max);
        try {
            // Only the exact provider string "haiku" goes to extractWithClaude; every other
            // resolved provider goes to extractWithGpt.
            String raw = "haiku".equals(provider) ? ex.extractWithClaude(text) : ex.extractWithGpt(text);
            JsonNode j = ex.parseResponse(raw);
            if (j == null || !j.isObject()) {
                log.info("[BizReg LLM] invalid JSON — 정규식 결과 유지");
                return base;
            }
            // Argument order must match the ParsedBizReg constructor; a field whose base value is
            // blank takes the LLM value, which may itself be null.
            return new ParsedBizReg(
                    pick(base.companyName(), str(j, "companyName")),
                    pick(base.representativeName(), str(j, "representativeName")),
                    pick(base.bizNumber(), str(j, "bizNumber")),
                    pick(base.bizType(), str(j, "bizType")),
                    pick(base.bizCategory(), str(j, "bizCategory")),
                    pick(base.bizAddress(), str(j, "bizAddress")),
                    pick(base.openDate(), str(j, "openDate")));
        } catch (Exception e) {
            log.warn("[BizReg LLM] failed, 정규식 결과 유지: {}", e.getMessage());
            return base;
        }
    }

    private static boolean isComplete(ParsedBizReg p) {
        return StringUtils.hasText(p.companyName()) && StringUtils.hasText(p.representativeName())
                && StringUtils.hasText(p.bizNumber()) && StringUtils.hasText(p.bizType())
                && StringUtils.hasText(p.bizCategory()) && StringUtils.hasText(p.bizAddress())
                && StringUtils.hasText(p.openDate());
    }

    /**
     * Whitespace-only current values count as empty and are replaced.
     */
    private static String pick(String current, String fromLlm) {
        return StringUtils.hasText(current) ? current : fromLlm;
    }

    /**
     * A missing key, JSON null, empty text or the literal "null" in any case all yield null; for
     * example " NULL " becomes null.
     */
    private static String str(JsonNode node, String name) {
        JsonNode v = node.get(name);
        if (v == null || v.isNull()) return null;
        String s = v.asText().trim();
        return s.isEmpty() || "null".equalsIgnoreCase(s) ? null : s;
    }

    /**
     * The extractor is created at most once per instance, so config changes after the first call
     * are not seen by it.
     */
    private LlmFieldExtractor getExtractor() {
        if (extractor == null) {
            synchronized (this) {
                if (extractor == null) extractor = LlmFieldExtractor.from(ocrProperties);
            }
        }
        return extractor;
    }
}
