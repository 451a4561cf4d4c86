/*
 * Sends OCR text, prefixed by one of the field-list prompts, to Anthropic's messages API or
 * OpenAI's chat completions API and returns the model's reply text. parseResponse then turns that
 * reply into a JsonNode. The client either calls each provider directly with its own API key or,
 * in proxy mode, calls one base URL that authenticates with a license key. Each provider call is
 * spaced by a shared static throttle and retried with growing waits on rate-limit status codes.
 * Callers pick a prompt constant, call extractWithClaude or extractWithGpt, and pass the result to
 * parseResponse.
 */
package dalmelia.cexport.api.shipper;

import dalmelia.cexport.global.config.OcrProperties;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;

/**
 * An instance holds keys, model names and proxy settings and is not changed after construction,
 * while the request spacing state is static and shared by every instance in the JVM.
 */
public class LlmFieldExtractor {
    /**
     * Number of retries after the first attempt, so each extract call sends at most three
     * requests.
     */
    private static final int MAX_RETRIES = 2;
    /**
     * Starting wait for the exponential backoff in retryDelay, in milliseconds.
     */
    private static final long BASE_DELAY_MS = 1000;
    private static final long MAX_DELAY_MS = 10000;

    /**
     * One lock per provider, so Claude and OpenAI calls are spaced independently and one provider
     * never waits on the other.
     */
    private static final Object CLAUDE_LOCK = new Object();
    private static final Object GPT_LOCK = new Object();
    /**
     * Minimum gap between two requests to the same provider, across all threads and instances.
     */
    private static final long MIN_REQUEST_INTERVAL_MS = 800;
    /**
     * Volatile, yet it is only read and written inside the matching lock in throttle.
     */
    private static volatile long lastClaudeRequestTime = 0;
    private static volatile long lastGptRequestTime = 0;

    /**
     * Sent as the system instruction to both providers, ahead of the document-specific prompt.
     */
    private static final String SYSTEM_PROMPT = "당신은 한국 자동차/수출 서류 OCR 텍스트에서 구조화된 값을 추출하는 전문가입니다.\n" +
            "OCR 원문에 실제로 있는 값만 추출하고, 확인할 수 없는 필드는 null로 반환하세요.\n" +
            "라벨과 값을 섞지 말고, 설명/마크다운 없이 순수 JSON만 반환하세요.\n";

    /**
     * Default prompt for the single-argument extract methods; the OCR text is appended right after
     * its trailing line.
     */
    private static final String BIZ_REG_PROMPT = "Extract these fields as JSON:\n" +
            "- companyName\n" +
            "- representativeName\n" +
            "- bizNumber (format: XXX-XX-XXXXX)\n" +
            "- bizType (업태)\n" +
            "- bizCategory (종목)\n" +
            "- bizAddress\n" +
            "- openDate\n" +
            "The OCR text may also contain a Korean ID card (주민등록증/운전면허증) together with the 사업자등록증.\n" +
            "If it does, extract values only from the 사업자등록증 part:\n" +
            "- bizAddress: the 사업자등록증's 사업장 소재지. Never use the ID card's 주소\n" +
            "- representativeName: prefer the 사업자등록증's 성명/대표자\n" +
            "- Never put 주민등록번호, 운전면허번호 or the ID card's 발급일 into any field\n" +
            "If the OCR text contains only an ID card and no 사업자등록증, return null for every field.\n" +
            "OCR text:\n";

    /**
     * The public prompts end with an OCR text label so that callers can pass them as the prompt
     * argument and have the text joined directly after it.
     */
    public static final String ID_CARD_PROMPT =
            "Extract these fields as JSON from Korean 주민등록증 OCR text:\n" +
            "- holderName (성명, Korean name only, no numbers or birth date)\n" +
            "- idNumber (주민등록번호 format: XXXXXX-XXXXXXX)\n" +
            "- idAddress (주소, full address)\n" +
            "- issueDate (발급일자, format yyyy-MM-dd)\n" +
            "OCR text:\n";

    public static final String DRIVER_LICENSE_PROMPT =
            "Extract these fields as JSON from Korean 운전면허증 (driver's license) OCR text:\n" +
            "- holderName (성명, Korean name only)\n" +
            "- idNumber (주민등록번호 format: XXXXXX-XXXXXXX or XXXXXX-******* for masked)\n" +
            "- idAddress (주소, full address)\n" +
            "- issueDate (발급일자, format yyyy-MM-dd)\n" +
            "- licenseNo (면허번호 format: XX-XX-XXXXXX-XX, digits only separated by hyphens)\n" +
            "- licenseType (면허종류, e.g. \"2종보통\", \"1종보통\", \"1종대형\". null if not found)\n" +
            "OCR text:\n";

    /**
     * 수출신고필증 서류 추출 프롬프트
     */
    public static final String CERT_DOC_PROMPT =
            "아래는 한국 수출신고필증(수출신고서) PDF를 OCR로 읽은 텍스트입니다.\n" +
            "다음 필드를 JSON으로 반환하세요.\n\n" +
            "필드:\n" +
            "- vin: 차대번호. 정확히 17자리 영문/숫자(I·O·Q 제외). 주행거리·금액과 절대 혼동 금지\n" +
            "- plateNo: 차량등록번호. 예: \"20라5421\" (없으면 null)\n" +
            "- certNo: 신고번호. 보통 \"신고번호\" 라벨 옆 \"XXXXX-XX-XXXXXXX\" 형식 또는 \"신고번호:...\" 형태\n" +
            "- certDate: 수리일자 또는 신고일자. yyyy-MM-dd 형식\n\n" +
            "주의:\n" +
            "- VIN은 반드시 \"차대번호\" 라벨 옆 17자만. 알파벳 1자 이상 포함해야 함\n" +
            "- 신고번호는 보통 신고일자보다 위쪽 또는 상단 헤더에 있음\n" +
            "- 수리일자(허가일자)가 있으면 certDate로 사용, 없으면 신고일자\n" +
            "- 확인 불가 필드는 null\n" +
            "- 순수 JSON만 반환\n" +
            "OCR text:\n";

    /**
     * 말소등록사실증명서(말소증) 서류 추출 프롬프트
     */
    public static final String MALSO_DOC_PROMPT =
            "아래는 한국 자동차 말소등록 사실 증명서(말소증)를 OCR로 읽은 텍스트입니다.\n" +
            "다음 필드를 JSON으로 반환하세요.\n\n" +
            "필드:\n" +
            "- plateNo: 자동차등록번호. 예: \"20라5421\"\n" +
            "- vin: 차대번호(ChassisNo). 정확히 17자리 영문/숫자. 주행거리·문서번호·등록번호와 절대 혼동 금지\n" +
            "- malsoDate: 말소등록일(DateofDe-registration). yyyy-MM-dd 형식\n\n" +
            "주의:\n" +
            "- VIN은 반드시 \"차대번호\"/\"ChassisNo\" 라벨 옆 17자만. 알파벳을 1자 이상 포함해야 함\n" +
            "- 주행거리(VehicleTypeandMileage 옆 숫자)는 VIN이 아님\n" +
            "- 발행연월일(DateofIssue)·최초등록일은 malsoDate가 아님\n" +
            "- 확인 불가 필드는 null\n" +
            "- 순수 JSON만 반환\n" +
            "OCR text:\n";

    /**
     * 폐차인수증명서 서류 추출 프롬프트
     */
    public static final String SCRAP_RECEIPT_PROMPT =
            "아래는 한국 「폐차인수증명서」(자동차해체재활용업자가 발급, 자동차등록규칙 별지 제18호서식)를 OCR로 읽은 텍스트입니다.\n" +
            "다음 필드를 JSON으로 반환하세요.\n\n" +
            "필드:\n" +
            "- plateNo: 자동차 등록번호(번호판). 예: \"59더9607\"\n" +
            "- vin: 차대번호. 정확히 17자리 영문/숫자. 알파벳 1자 이상 포함. 발급번호·주행거리와 혼동 금지\n" +
            "- modelName: 차명. 예: \"모닝\", \"엑센트(ACCENT)\", \"봉고Ⅲ\". 라벨(차종·원동기형식 등)은 포함 금지\n" +
            "- modelYear: 모델연식. 숫자 연도. 예: 2016\n" +
            "- carType: 차종. 예: \"경형승용\", \"중형승용\", \"소형화물\"\n" +
            "- engineType: 원동기형식. 예: \"G3LA\", \"G4FA\", \"D4EA\", \"D4CB\"\n" +
            "- ownerName: '소유자' 칸의 성명/명칭. 하단 폐차장(자동차해체재활용업자) 대표자명이 아님\n" +
            "- ownerBirth: '소유자' 칸의 생년월일. yyyy-MM-dd. 예: \"1984-12-21\".\n" +
            "    주민등록번호(예: 740610-2548613)로 적혀 있으면 앞 6자리로 생년월일을 만든다 —\n" +
            "    7번째 숫자가 1·2면 19YY, 3·4면 20YY (예: 740610-2… → \"1974-06-10\").\n" +
            "    법인등록번호(개인 주민번호가 아닌 사업자/법인 형태)면 null.\n" +
            "- ownerAddress: '소유자' 칸의 주소. 원문 그대로(괄호 안 동/건물명 포함). 폐차장 주소가 아님\n\n" +
            "주의:\n" +
            "- OCR 텍스트에 없는 값은 추측하지 말고 null\n" +
            "- 소유자 정보는 문서 상단 '소유자' 칸에서만 추출. 하단 '자동차해체재활용업자'(폐차장)의 대표·주소·전화는 소유자가 아님\n" +
            "- 차명에 차종·원동기형식·라벨을 섞지 말 것\n" +
            "- 순수 JSON만 반환\n" +
            "OCR text:\n";

    /**
     * 자동차등록증 서류 추출 프롬프트
     */
    public static final String VEHICLE_REG_PROMPT =
            "아래는 자동차등록증을 OCR로 읽은 텍스트입니다.\n" +
            "다음 필드를 JSON으로 반환해주세요.\n\n" +
            "필드:\n" +
            "- plateNo: 자동차등록번호. 예: \"12가3456\"\n" +
            "- vin: 차대번호. 17자리 영문/숫자\n" +
            "- modelName: 차명. 라벨(차종, 원동기형식, 차대번호 등)을 포함하지 말 것\n" +
            "- modelYear: 모델연도/연식. 숫자 연도\n" +
            "- manufactureYearMonth: 제작연월. YYYY-MM 형식. 월을 모르면 YYYY만, 없으면 null\n" +
            "- carType: 차종. 예: \"대형 승용\", \"중형 특수\"\n" +
            "- vehicleUse: 용도. 예: \"자가용\", \"영업용\", \"사업용\"\n" +
            "- fuelType: 연료. 예: \"휘발유\", \"경유\", \"LPG\", \"하이브리드(휘발유+전기)\"\n" +
            "- displacement: 배기량. 숫자만, cc 단위\n" +
            "- weightKg: 총중량. 숫자만, kg 단위\n" +
            "- lengthMm: 길이. 숫자만, mm 단위\n" +
            "- widthMm: 너비. 숫자만, mm 단위\n" +
            "- heightMm: 높이. 숫자만, mm 단위\n" +
            "- maxLoadKg: 최대적재량. 숫자만, kg 단위. 승용차 등 명시 값이 없으면 null\n" +
            "- power: 정격출력. 예: \"160/6500\", \"110/6000kw\"\n" +
            "- engineType: 원동기형식. 예: \"G4NM\", \"D4CB\"\n" +
            "- firstRegistratedAt: 최초등록일. YYYY.MM.DD 형식\n" +
            "- seating: 승차정원. 숫자만\n" +
            "- approvalNo: 형식승인번호가 있으면 추출, 없으면 null\n" +
            "- modelCode: 형식/제원관리번호/형식코드. 예: \"DL3ABA-G7\", \"463276\"\n" +
            "- ownerName: 소유자 성명/명칭. \"(상품용)\", \"*상품용*\", 공동소유자/지분율 표기가 보이면 제거하지 말고 원문 표기를 유지\n" +
            "- ownerIdFront: 소유자 주민등록번호 또는 법인등록번호 전체(형식 XXXXXX-XXXXXXX, 13자리). 뒷자리까지 보이면 전체를, 뒷자리가 안 보이거나 마스킹(******)이면 앞 6자리만\n" +
            "- ownerAddress: ⑧ 사용본거지 값을 우선 추출. ⑪ 소유자 주소와 ⑧ 사용본거지가 둘 다 있으면 반드시 ⑧ 사용본거지를 반환. 괄호 안 동명/건물명/단지명까지 원문에 있으면 포함. 주의사항 문구나 변경신고 안내문은 제외\n" +
            "- docNo: 등록증번호. 보통 상단 \"No.\" 또는 \"제 호\" 옆 숫자(또는 숫자-숫자). 예: \"012345\". 차대번호/등록번호(번호판)와 혼동 금지\n" +
            "- cylinders: 기통수. \"N 기통\" 또는 \"cylinders\" 옆 숫자. 숫자만. 배기량(cc)·승차정원과 혼동 금지\n" +
            "- issuer: 발급기관. 하단 발급 직인 옆 기관명. 예: \"서울특별시 강남구청장\", \"부산광역시장\", \"○○군수\". 시장/구청장/군수/도지사 류\n" +
            "- issuedAt: 발급일. 하단 발급기관명 위/옆 날짜. YYYY.MM.DD 형식. 최초등록일·제작연월과 혼동 금지\n" +
            "- inspections: 하단 \"검사유효기간\"(VALIDITY OF INSPECTION) 표의 행 배열(JSON array). 값이 하나라도 있는 행만 객체로 담고, 전부 빈 행은 제외. 행이 없으면 빈 배열 []. 각 행 객체 필드:\n" +
            "    - from: 기간 시작(㉙). YYYY.MM.DD 또는 원문 날짜 표기\n" +
            "    - until: 기간 끝(㉚). YYYY.MM.DD 또는 원문 날짜 표기\n" +
            "    - place: 검사장소(㉛)\n" +
            "    - odometer: 주행거리(㉜). 숫자/단위 원문 그대로(예: \"85,000km\")\n" +
            "    - verifiedBy: 검사시행자(㉝)\n" +
            "    - type: 검사구분(㉞). 예: \"정기\", \"종합\"\n" +
            "  개별 셀 값이 없으면 해당 필드는 null. 표 자체가 없으면 inspections는 [].\n\n" +
            "주의:\n" +
            "- OCR 텍스트에 없는 값을 추측하지 마세요.\n" +
            "- 차명에 VIN, 원동기형식, 라벨 번호(①, ② 등)를 섞지 마세요.\n" +
            "- 소유자명은 주소/기관명/라벨이 아니라 실제 소유자명이어야 합니다.\n" +
            "- inspections는 반드시 JSON 배열로, 표의 행 순서대로 담으세요.\n" +
            "- 반드시 순수 JSON만 반환하세요.\n" +
            "\n" +
            "OCR text:\n";

    /**
     * Serializes request bodies and parses both the provider responses and the model replies.
     */
    private final ObjectMapper objectMapper = new ObjectMapper();
    private final String claudeApiKey;
    private final String openaiApiKey;
    private final String claudeModel;
    private final String openaiModel;

    // ── 프록시 모드 ──
    // proxyMode=true 면 직접 provider 호출 대신 proxyBaseUrl 의
    // /api/llm/{provider} 를 호출한다 (X-License-Key 인증).
    private final boolean proxyMode;
    /**
     * Used only when proxyMode is true; from passes null here otherwise.
     */
    private final String proxyBaseUrl;
    private final String proxyLicenseKey;

    /**
     * Direct-key mode with the default model names.
     */
    public LlmFieldExtractor(String claudeApiKey, String openaiApiKey) {
        this(claudeApiKey, openaiApiKey, "claude-haiku-4-5-20251001", "gpt-4o-mini");
    }

    /**
     * Public constructors always build direct-key mode; proxy mode is only reachable through from.
     */
    public LlmFieldExtractor(String claudeApiKey, String openaiApiKey, String claudeModel, String openaiModel) {
        this(claudeApiKey, openaiApiKey, claudeModel, openaiModel, false, null, null);
    }

    private LlmFieldExtractor(String claudeApiKey, String openaiApiKey, String claudeModel, String openaiModel,
                              boolean proxyMode, String proxyBaseUrl, String proxyLicenseKey) {
        this.claudeApiKey = claudeApiKey;
        this.openaiApiKey = openaiApiKey;
        // A null or blank model name falls back to the default, and a given name is trimmed of
        // surrounding spaces.
        this.claudeModel = hasText(claudeModel) ? claudeModel.trim() : "claude-haiku-4-5-20251001";
        this.openaiModel = hasText(openaiModel) ? openaiModel.trim() : "gpt-4o-mini";
        this.proxyMode = proxyMode;
        this.proxyBaseUrl = proxyBaseUrl;
        this.proxyLicenseKey = proxyLicenseKey;
    }

    /**
     * OcrProperties 에서 모드를 자동 결정.
     * proxy 가 설정돼 있으면 프록시 모드, 아니면 직접 키 모드.
     */
    public static LlmFieldExtractor from(OcrProperties ocr) {
        OcrProperties.Llm llm = ocr.getLlm();
        OcrProperties.Proxy proxy = ocr.getProxy();
        // Proxy mode is chosen only when a proxy section exists and reports itself configured, and
        // only then are its base URL and license key passed on.
        boolean proxyMode = proxy != null && proxy.isConfigured();
        return new LlmFieldExtractor(llm.getClaudeApiKey(), llm.getOpenaiApiKey(),
                llm.getClaudeModel(), llm.getOpenaiModel(),
                proxyMode, proxyMode ? proxy.getBaseUrl() : null,
                proxyMode ? proxy.getLicenseKey() : null);
    }

    /**
     * In proxy mode this is true whatever the keys are, since the proxy holds the provider
     * credentials.
     */
    public boolean hasClaude() {
        return proxyMode || hasText(claudeApiKey);
    }

    public boolean hasGpt() {
        return proxyMode || hasText(openaiApiKey);
    }

    /**
     * Maps a configured provider name to "haiku" or "gpt", or returns null when the name is blank,
     * unknown, or names a provider with no credentials. For example, " Claude " is trimmed and
     * lowercased to "claude" and becomes "haiku" when hasClaude is true.
     */
    public String resolveProvider(String configured) {
        if (!hasText(configured)) return null;
        String provider = configured.trim().toLowerCase();
        if (("haiku".equals(provider) || "claude".equals(provider)) && hasClaude()) return "haiku";
        if (("gpt".equals(provider) || "openai".equals(provider)) && hasGpt()) return "gpt";
        return null;
    }

    /**
     * Uses the business-registration prompt.
     */
    public String extractWithClaude(String ocrText) throws IOException {
        return extractWithClaude(ocrText, BIZ_REG_PROMPT);
    }

    public String extractWithClaude(String ocrText, String prompt) throws IOException {
        // The body is built once and resent unchanged on every retry. Anthropic takes the system
        // prompt as a top-level field, and the prompt plus OCR text form a single user message.
        String requestBody = objectMapper.writeValueAsString(Map.of(
                "model", claudeModel,
                "max_tokens", 1500,
                "temperature", 0,
                "system", SYSTEM_PROMPT,
                "messages", List.of(Map.of(
                        "role", "user",
                        "content", prompt + ocrText
                ))
        ));

        // Every pass either retries after a wait, returns text, or throws, so with two retries
        // this runs at most three times.
        for (int attempt = 0; attempt <= MAX_RETRIES; attempt++) {
            // Runs before every attempt, retries included, so a retried request is also spaced at
            // least 800 ms from the previous one.
            throttle(CLAUDE_LOCK, true);
            // 프록시 모드면 프록시의 /api/llm/claude 로, 아니면 Anthropic 직접.
            String endpoint = proxyMode
                    ? trimSlash(proxyBaseUrl) + "/api/llm/claude"
                    : "https://api.anthropic.com/v1/messages";
            // A fresh connection is opened per attempt, because an HttpURLConnection cannot be
            // reused after its response has been read.
            HttpURLConnection conn = (HttpURLConnection) new URL(endpoint).openConnection();
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "application/json");
            if (proxyMode) {
                conn.setRequestProperty("X-License-Key", proxyLicenseKey);
            } else {
                conn.setRequestProperty("x-api-key", claudeApiKey);
                conn.setRequestProperty("anthropic-version", "2023-06-01");
            }
            // Connect limit of 5 s and read limit of 10 s; a timeout surfaces as an IOException
            // and is not retried.
            conn.setConnectTimeout(5000);
            conn.setReadTimeout(10000);

            try (OutputStream os = conn.getOutputStream()) {
                os.write(requestBody.getBytes(StandardCharsets.UTF_8));
            }

            // Reading the response code makes the request happen; the body has to be written to
            // the output stream first.
            int code = conn.getResponseCode();
            // The body is read before the retry check so the stream is consumed even when the
            // attempt is abandoned.
            String body = readBody(conn, code);
            // 429 and 529 are retried for Claude. If the third attempt still gets one of them, the
            // code falls through to the error below, which carries the status and body.
            if ((code == 429 || code == 529) && attempt < MAX_RETRIES) {
                sleep(retryDelay(attempt));
                continue;
            }
            // Any other non-200 status ends the call at once, with no retry.
            if (code != 200) throw new IOException("Claude API error " + code + ": " + body);
            // Expects an Anthropic-shaped body: {content:[{text}]}.
            JsonNode root = objectMapper.readTree(body);
            JsonNode content = root.get("content");
            // Only the text of the first content block is returned; if that block has no text
            // field the result is null.
            if (content != null && content.isArray() && !content.isEmpty()) {
                JsonNode text = content.get(0).get("text");
                return text == null ? null : text.asText();
            }
            // A 200 response without a content array is passed through raw, so parseResponse
            // receives the whole response JSON.
            return body;
        }
        throw new IOException("Claude API retry exhausted");
    }

    public String extractWithGpt(String ocrText) throws IOException {
        return extractWithGpt(ocrText, BIZ_REG_PROMPT);
    }

    /**
     * Same flow as extractWithClaude, but the system prompt goes in as the first message and the
     * reply is read from choices.
     */
    public String extractWithGpt(String ocrText, String prompt) throws IOException {
        String requestBody = objectMapper.writeValueAsString(Map.of(
                "model", openaiModel,
                "max_tokens", 1200,
                "temperature", 0,
                "messages", List.of(
                        Map.of("role", "system", "content", SYSTEM_PROMPT),
                        Map.of("role", "user", "content", prompt + ocrText)
                )
        ));

        // Uses the OpenAI lock and timestamp, so its spacing is independent of Claude calls.
        for (int attempt = 0; attempt <= MAX_RETRIES; attempt++) {
            throttle(GPT_LOCK, false);
            // 프록시 모드면 프록시의 /api/llm/openai 로, 아니면 OpenAI 직접.
            String endpoint = proxyMode
                    ? trimSlash(proxyBaseUrl) + "/api/llm/openai"
                    : "https://api.openai.com/v1/chat/completions";
            HttpURLConnection conn = (HttpURLConnection) new URL(endpoint).openConnection();
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "application/json");
            if (proxyMode) {
                conn.setRequestProperty("X-License-Key", proxyLicenseKey);
            } else {
                conn.setRequestProperty("Authorization", "Bearer " + openaiApiKey);
            }
            conn.setConnectTimeout(5000);
            conn.setReadTimeout(10000);

            try (OutputStream os = conn.getOutputStream()) {
                os.write(requestBody.getBytes(StandardCharsets.UTF_8));
            }

            int code = conn.getResponseCode();
            String body = readBody(conn, code);
            // Only 429 is retried here; a 529 goes straight to the error below.
            if (code == 429 && attempt < MAX_RETRIES) {
                sleep(retryDelay(attempt));
                continue;
            }
            if (code != 200) throw new IOException("OpenAI API error " + code + ": " + body);
            // Expects an OpenAI-shaped body: {choices:[{message:{content}}]}.
            JsonNode root = objectMapper.readTree(body);
            JsonNode choices = root.get("choices");
            if (choices != null && choices.isArray() && !choices.isEmpty()) {
                // path() returns a missing node instead of null, so a choice without message or
                // content yields null instead of failing.
                JsonNode content = choices.get(0).path("message").path("content");
                return content.isMissingNode() ? null : content.asText();
            }
            return body;
        }
        throw new IOException("OpenAI API retry exhausted");
    }

    /**
     * Returns the parsed JSON tree of a model reply, or null when the reply is null or cannot be
     * parsed as JSON.
     */
    public JsonNode parseResponse(String llmResponse) {
        if (llmResponse == null) return null;
        String cleaned = llmResponse.trim();
        // Strips a Markdown code fence. For "```json\n{...}\n```" the first newline ends the
        // opening line and the last fence is the closing one, so only {...} is kept.
        if (cleaned.startsWith("```")) {
            int firstNewLine = cleaned.indexOf('\n');
            int lastFence = cleaned.lastIndexOf("```");
            // If there is no closing fence, lastIndexOf finds the opening one at index 0, so the
            // text is left as it is and usually fails to parse below.
            if (firstNewLine > 0 && lastFence > firstNewLine) {
                cleaned = cleaned.substring(firstNewLine + 1, lastFence).trim();
            }
        }
        try {
            return objectMapper.readTree(cleaned);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Returns the response body as UTF-8, or an empty string when there is no stream to read.
     */
    private String readBody(HttpURLConnection conn, int code) throws IOException {
        // On non-2xx codes HttpURLConnection throws from getInputStream, so the error stream is
        // used to capture the provider's error message.
        InputStream stream = code >= 200 && code < 300 ? conn.getInputStream() : conn.getErrorStream();
        // getErrorStream can return null, for example when the error response has no body.
        if (stream == null) return "";
        try (InputStream is = stream) {
            return new String(is.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    /**
     * Sleeps just long enough to keep the minimum interval since the last request to this
     * provider. For example, if the last Claude request was 300 ms ago, it sleeps 500 ms.
     */
    private void throttle(Object lock, boolean claude) {
        // The sleep happens while the lock is held, so concurrent callers queue up and are
        // released one at a time, at least 800 ms apart.
        synchronized (lock) {
            long now = System.currentTimeMillis();
            long last = claude ? lastClaudeRequestTime : lastGptRequestTime;
            long elapsed = now - last;
            if (elapsed < MIN_REQUEST_INTERVAL_MS) sleep(MIN_REQUEST_INTERVAL_MS - elapsed);
            // The timestamp is taken again after the sleep, so it records when this request is
            // actually let through.
            if (claude) lastClaudeRequestTime = System.currentTimeMillis();
            else lastGptRequestTime = System.currentTimeMillis();
        }
    }

    /**
     * Exponential backoff with a 10 s cap: attempt 0 waits 1000 ms and attempt 1 waits 2000 ms.
     * With two retries the cap is never reached.
     */
    private long retryDelay(int attempt) {
        long delay = BASE_DELAY_MS * (1L << attempt);
        return Math.min(delay, MAX_DELAY_MS);
    }

    /**
     * Sleeps without throwing, so callers need not handle InterruptedException.
     */
    private void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            // Restores the interrupt flag so code higher up can still see it; the wait simply ends
            // early and the call continues.
            Thread.currentThread().interrupt();
        }
    }

    /**
     * True when the string is non-null and has at least one character other than whitespace.
     */
    private boolean hasText(String text) {
        return text != null && !text.trim().isEmpty();
    }

    /**
     * Lets a base URL with or without a trailing slash be joined with "/api/llm/...".
     */
    private String trimSlash(String url) {
        if (url == null) return "";
        return url.endsWith("/") ? url.substring(0, url.length() - 1) : url;
    }
}
