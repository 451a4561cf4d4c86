/*
 * Binds settings under app.ocr into four nested groups: Upstage, LLM, Clova and a proxy. Each
 * group is created once as a final field, so binding fills the existing objects rather than
 * replacing them. Clova takes either one key/URL pair or a list of accounts, and resolvedAccounts
 * decides which to use.
 */
package dalmelia.cexport.global.config;

import java.util.ArrayList;
import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

import org.springframework.boot.context.properties.ConfigurationProperties;
import org.springframework.stereotype.Component;
import org.springframework.util.StringUtils;

@Getter
@Component
@ConfigurationProperties(prefix = "app.ocr")
public class OcrProperties {

    private final Upstage upstage = new Upstage();
    private final Llm llm = new Llm();
    private final Clova clova = new Clova();
    private final Proxy proxy = new Proxy();

    @Getter
    @Setter
    public static class Proxy {
        private String baseUrl;      // 프록시 서버 URL
        private String licenseKey;   // 고객 발급 라이선스 키

        public boolean isConfigured() {
            // Both values must contain a non-whitespace character, so a blank or whitespace-only
            // setting counts as unset.
            return StringUtils.hasText(baseUrl) && StringUtils.hasText(licenseKey);
        }
    }

    @Getter
    @Setter
    public static class Upstage {
        private String apiKey;
        private String baseUrl = "https://api.upstage.ai/v1";
    }

    @Getter
    @Setter
    public static class Clova {
        // 단일 계정
        private String secretKey;
        private String apiUrl;
        // 멀티 계정
        private List<ClovaAccount> accounts = new ArrayList<>();

        /**
         * 실제 사용할 계정 목록 반환.
         * accounts에 유효한 엔트리가 있으면 그것을, 없으면 단일 계정을 사용합니다.
         */
        public List<ClovaAccount> resolvedAccounts() {
            // Drops entries lacking either key or URL; e.g. two accounts where one has no apiUrl
            // yields a one-element list.
            List<ClovaAccount> valid = accounts.stream()
                    .filter(a -> StringUtils.hasText(a.getSecretKey())
                            && StringUtils.hasText(a.getApiUrl()))
                    .toList();
            if (!valid.isEmpty()) return valid;
            // Reached only when no list entry is valid, so the single-account fields are ignored
            // whenever the list has a usable entry.
            if (StringUtils.hasText(secretKey) && StringUtils.hasText(apiUrl)) {
                return List.of(new ClovaAccount(secretKey, apiUrl));
            }
            // Returns an empty list, not null, when nothing is configured; every return path gives
            // an unmodifiable list.
            return List.of();
        }

        @Getter
        @Setter
        @NoArgsConstructor
        @AllArgsConstructor
        public static class ClovaAccount {
            private String secretKey;
            private String apiUrl;
        }
    }

    @Getter
    @Setter
    public static class Llm {
        private boolean enabled = false;
        private String provider = "openai";
        private int maxTextChars = 3000;
        private String claudeModel = "claude-haiku-4-5-20251001";
        private String openaiModel = "gpt-4o-mini";
        private String claudeApiKey;
        private String openaiApiKey;
    }
}
