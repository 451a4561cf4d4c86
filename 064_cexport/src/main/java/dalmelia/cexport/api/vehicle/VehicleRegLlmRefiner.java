/*
 * Refines a vehicle registration record that a rule-based parser has already extracted. It sends
 * the OCR text to a language model, reads the JSON reply, and merges the reply into the record
 * field by field. refineIfNeeded returns the parser result unchanged in four cases: the LLM
 * feature is off, no provider resolves, the text is blank, or any step throws. The call goes to
 * the resolved provider and retries once on the other provider when the error looks like a
 * missing-model, auth or rate-limit failure. Both sources' values pass through the same
 * normalizers and range checks, and small pick helpers decide per field whether parser or model
 * wins. A lazily built extractor is shared by all calls.
 */
package dalmelia.cexport.api.vehicle;

import dalmelia.cexport.api.shipper.LlmFieldExtractor;
import dalmelia.cexport.api.shipper.dto.response.UpstageContent;
import dalmelia.cexport.api.shipper.dto.response.UpstageElement;
import dalmelia.cexport.api.shipper.dto.response.UpstageResponse;
import dalmelia.cexport.api.vehicle.dto.response.VehicleRegOcrResponse;
import dalmelia.cexport.api.vehicle.dto.response.VehicleRegParsed;
import dalmelia.cexport.global.config.OcrProperties;

import com.fasterxml.jackson.databind.JsonNode;

import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Objects;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.jsoup.Jsoup;
import org.springframework.stereotype.Component;
import org.springframework.util.StringUtils;

/**
 * Spring creates one shared instance of this component, so concurrent requests use the same
 * object; that is why the extractor below is published through a volatile field.
 */
@Slf4j
@Component
@RequiredArgsConstructor
public class VehicleRegLlmRefiner {

    /**
     * Read on every refine call for the LLM switch, provider choice and text limit, and also used
     * once to build the extractor.
     */
    private final OcrProperties ocrProperties;

    /**
     * Matches an optional region prefix, then 2 or 3 digits, one Hangul syllable and 4 digits. The
     * lookarounds stop a match inside a longer digit run, so "12가3456" matches but "123가34567"
     * does not.
     */
    private static final Pattern PLATE_PATTERN =
            Pattern.compile("(?<![0-9])(?:(?:서울|부산|대구|인천|광주|대전|울산|세종|경기|강원|충북|충남|전북|전남|경북|경남|제주)\\s?)?[0-9]{2,3}[가-힣][0-9]{4}(?![0-9])");
    /**
     * Seventeen characters from the VIN alphabet, which excludes I, O and Q. Callers use find, so
     * a longer alphanumeric run yields its first 17-character window.
     */
    private static final Pattern VIN_PATTERN = Pattern.compile("[A-HJ-NPR-Z0-9]{17}");
    /**
     * Allows any non-digit separators between the parts, so "2021.03.05" and "2021년 3월 5일" both
     * capture 2021, 3 and 5.
     */
    private static final Pattern DATE_PATTERN = Pattern.compile("(?<!\\d)(\\d{4})\\D*(\\d{1,2})\\D*(\\d{1,2})(?!\\d)");
    private static final Pattern YEAR_MONTH_PATTERN = Pattern.compile("(?<!\\d)(\\d{4})\\D*(\\d{1,2})(?!\\d)");
    private static final Pattern YEAR_PATTERN = Pattern.compile("(?<!\\d)(\\d{4})(?!\\d)");
    private static final Pattern INTEGER_PATTERN = Pattern.compile("-?\\d+");
    /**
     * The front pattern matches a standalone six-digit group; the full pattern matches six plus
     * seven digits with an optional hyphen between them.
     */
    private static final Pattern OWNER_ID_FRONT_PATTERN = Pattern.compile("(?<!\\d)(\\d{6})(?!\\d)");
    private static final Pattern OWNER_ID_FULL_PATTERN = Pattern.compile("(\\d{6})-?(\\d{7})");
    /**
     * Region names searched anywhere in a string (find, not matches) as the minimum sign that text
     * is an address.
     */
    private static final Pattern ADDRESS_PREFIX_PATTERN = Pattern.compile("(서울|부산|대구|인천|광주|대전|울산|세종|경기|강원|충청|충북|충남|전라|전북|전남|경상|경북|경남|제주)");
    /**
     * Used only to re-parse the zero-padded "yyyy-MM" string, so an impossible month such as 13
     * fails with an exception.
     */
    private static final DateTimeFormatter YEAR_MONTH_FORMATTER = DateTimeFormatter.ofPattern("yyyy-MM");

    /**
     * Written only inside getExtractor; volatile lets other threads see a fully built instance
     * after the first creation.
     */
    private volatile LlmFieldExtractor extractor;

    /**
     * Double-checked locking: the unsynchronized check keeps the common path lock-free, and the
     * second check inside the lock stops two threads that both saw null from each building an
     * extractor.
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
     * Returns null only for a null base; every other early exit and every failure returns base
     * itself. A non-null result from the model path is a new object built from both sources.
     */
    public VehicleRegParsed refineIfNeeded(VehicleRegParsed base, String rawText) {
        if (base == null) {
            return null;
        }

        OcrProperties.Llm llm = ocrProperties.getLlm();
        if (llm == null || !llm.isEnabled()) {
            log.info("[VehicleReg LLM] skipped (disabled)");
            return base;
        }

        // A null provider means no usable provider or key, per the log message below, so the model
        // is not called at all.
        String provider = getExtractor().resolveProvider(llm.getProvider());
        if (provider == null) {
            log.info("[VehicleReg LLM] skipped (provider/key not configured)");
            return base;
        }

        if (!StringUtils.hasText(rawText)) {
            log.info("[VehicleReg LLM] skipped (empty OCR text)");
            return base;
        }

        // Caps the prompt input. With a limit of 4000 and 6500 characters of text, only the first
        // 4000 are sent; a limit of 0 or less disables the cap. The cap only affects what is sent
        // to the model.
        String inputText = rawText;
        int maxChars = llm.getMaxTextChars();
        if (maxChars > 0 && inputText.length() > maxChars) {
            inputText = inputText.substring(0, maxChars);
        }

        try {
            LlmFieldExtractor ext = getExtractor();
            String rawResult;
            String appliedProvider = provider;
            try {
                rawResult = callLlm(ext, provider, inputText);
            } catch (Exception first) {
                // "haiku" falls back to "gpt", and any other provider falls back to "haiku". The
                // original exception is rethrown when the fallback has no key or the error is not
                // eligible. A failure of the single retry also reaches the outer catch, which
                // returns base.
                String fallback = "haiku".equals(provider) ? "gpt" : "haiku";
                if (!canUseProvider(ext, fallback) || !isFallbackEligible(first)) {
                    throw first;
                }
                log.warn("[VehicleReg LLM] primary={} failed, fallback={} retry: {}",
                        provider, fallback, oneLine(first.getMessage()));
                rawResult = callLlm(ext, fallback, inputText);
                appliedProvider = fallback;
            }

            // A reply that is not a JSON object, such as an array or unparseable text, keeps the
            // parser result untouched.
            JsonNode json = ext.parseResponse(rawResult);
            if (json == null || !json.isObject()) {
                log.info("[VehicleReg LLM] skipped (invalid JSON response)");
                return base;
            }

            // Each model field is read under one or more alias keys in priority order, then
            // cleaned. A value that cleans to null simply loses to the parser value during the
            // merge.
            String llmPlateNo = normalizePlate(rawField(json, "plateNo", "vehicleNo"));
            String llmVin = normalizeVin(rawField(json, "vin"));
            String llmModelName = cleanModelName(rawField(json, "modelName"));
            Integer llmModelYear = validModelYear(parseIntField(json, "modelYear"));
            String llmManufactureYm = normalizeYearMonth(rawField(json, "manufactureYearMonth"));
            String llmCarType = normalize(rawField(json, "carType"));
            String llmVehicleUse = normalizeVehicleUse(rawField(json, "vehicleUse"));
            String llmFuelType = normalize(rawField(json, "fuelType"));

            // Inclusive bounds per measurement; a model displacement of 300 or a width of 4500
            // becomes null here.
            Integer llmDisplacement = validRange(parseIntField(json, "displacement"), 500, 20000);
            Integer llmWeightKg = validRange(parseIntField(json, "weightKg", "weight"), 500, 50000);
            Integer llmLengthMm = validRange(parseIntField(json, "lengthMm", "lengthVal"), 1000, 20000);
            Integer llmWidthMm = validRange(parseIntField(json, "widthMm", "widthVal"), 1000, 4000);
            Integer llmHeightMm = validRange(parseIntField(json, "heightMm", "heightVal"), 500, 5000);
            Integer llmMaxLoadKg = validRange(parseIntField(json, "maxLoadKg", "maxLoad"), 0, 50000);

            String llmPower = normalize(rawField(json, "power"));
            String llmEngineType = normalizeCode(rawField(json, "engineType"));
            String llmFirstRegistratedAt = normalizeDate(rawField(json, "firstRegistratedAt"));
            Integer llmSeating = validRange(parseIntField(json, "seating"), 1, 99);

            String llmApprovalNo = normalizeCode(rawField(json, "approvalNo"));
            // When the reply has no modelCode, the approvalNo text is used as the model code.
            String llmModelCode = normalizeCode(firstNonBlank(
                    rawField(json, "modelCode"),
                    rawField(json, "approvalNo")
            ));
            String llmOwnerName = cleanOwnerName(rawField(json, "ownerName"));
            String llmOwnerIdFront = normalizeOwnerIdFront(rawField(json, "ownerIdFront", "ownerId"));
            String llmOwnerAddress = cleanOwnerAddress(rawField(json, "ownerAddress", "address"));

            String llmDocNo = normalizeDocNo(rawField(json, "docNo", "registrationNo"));
            Integer llmCylinders = validRange(parseIntField(json, "cylinders"), 1, 16);
            String llmIssuer = cleanIssuer(rawField(json, "issuer"));
            String llmIssuedAt = normalizeDate(rawField(json, "issuedAt", "issueDate"));

            // Rows that are not objects, or whose six cells are all empty, are dropped; the order
            // of the remaining rows is kept.
            List<VehicleRegOcrResponse.InspectionRow> llmInspections = parseInspections(json);

            // Car type is resolved before height, seating and max load, because those validators
            // use a different limit when the type is a passenger car. Car type is model-first,
            // while VIN and model year are parser-first.
            String finalVin = pickParserFirst(normalizeVin(base.vin()), llmVin);
            String finalCarType = pickLlmFirst(llmCarType, base.carType());
            Integer finalModelYear = pickIntegerParserFirst(
                    validModelYear(base.modelYear()),
                    llmModelYear
            );
            // Runs only when neither source has a year inside the valid range, so a valid parser
            // or model year always beats the VIN-derived one.
            if (finalModelYear == null) {
                finalModelYear = inferModelYearFromVin(finalVin);
            }
            // Both sources are checked against the final car type. For a passenger car any
            // positive load is rejected, and when both end up null the result defaults to 0.
            Integer finalMaxLoadKg = defaultPassengerMaxLoad(
                    pickIntegerParserFirst(
                            validMaxLoad(base.maxLoadKg(), finalCarType),
                            validMaxLoad(llmMaxLoadKg, finalCarType)
                    ),
                    finalCarType
            );

            // Arguments are positional, so their order must follow the VehicleRegParsed
            // constructor. Vehicle use tries the model value, then the parser value, then a
            // keyword search over the whole input text. The model's inspection list replaces the
            // parser's only when it has at least one row.
            VehicleRegParsed refined = new VehicleRegParsed(
                    pickParserFirst(normalizePlate(base.plateNo()), llmPlateNo),
                    finalVin,
                    pickModelName(llmModelName, cleanModelName(base.modelName())),
                    finalModelYear,
                    pickParserFirst(normalizeYearMonth(base.manufactureYearMonth()), llmManufactureYm),
                    finalCarType,
                    pickLlmFirst(llmVehicleUse, pickParserFirst(normalizeVehicleUse(base.vehicleUse()), normalizeVehicleUse(inputText))),
                    pickLlmFirst(llmFuelType, base.fuelType()),
                    pickIntegerParserFirst(validRange(base.displacement(), 500, 20000), llmDisplacement),
                    pickIntegerParserFirst(validRange(base.weightKg(), 500, 50000), llmWeightKg),
                    pickIntegerParserFirst(validRange(base.lengthMm(), 1000, 20000), llmLengthMm),
                    pickIntegerParserFirst(validRange(base.widthMm(), 1000, 4000), llmWidthMm),
                    pickIntegerParserFirst(
                            validHeight(base.heightMm(), finalCarType),
                            validHeight(llmHeightMm, finalCarType)
                    ),
                    finalMaxLoadKg,
                    pickParserFirst(base.power(), llmPower),
                    pickParserFirst(base.engineType(), llmEngineType),
                    pickParserFirst(base.firstRegistratedAt(), llmFirstRegistratedAt),
                    pickIntegerParserFirst(
                            validSeating(base.seating(), finalCarType),
                            validSeating(llmSeating, finalCarType)
                    ),
                    pickParserFirst(normalizeCode(base.approvalNo()), llmApprovalNo),
                    pickParserFirst(normalizeCode(base.modelCode()), llmModelCode),
                    pickLlmFirst(llmOwnerName, base.ownerName()),
                    pickParserFirst(base.ownerIdFront(), llmOwnerIdFront),
                    pickOwnerAddress(llmOwnerAddress, base.ownerAddress()),
                    pickLlmFirst(llmDocNo, normalizeDocNo(base.docNo())),
                    pickIntegerParserFirst(validRange(base.cylinders(), 1, 16), llmCylinders),
                    pickLlmFirst(llmIssuer, cleanIssuer(base.issuer())),
                    pickParserFirst(normalizeDate(base.issuedAt()), llmIssuedAt),
                    !llmInspections.isEmpty() ? llmInspections : base.inspections()
            );

            // Logs only whether plate and VIN are present, never their values.
            log.info("[VehicleReg LLM] applied provider={}, plateNo={}, vin={}",
                    appliedProvider,
                    refined.plateNo() != null ? "present" : "absent",
                    refined.vin() != null ? "present" : "absent");
            return refined;
        } catch (Exception e) {
            log.warn("[VehicleReg LLM] failed, returning parser result: {}", e.getMessage());
            return base;
        }
    }

    /**
     * Flattens the element list into text first; a null response or one with no text elements
     * produces null or empty text, which takes the empty-text skip.
     */
    public VehicleRegParsed refineIfNeeded(VehicleRegParsed base, UpstageResponse upstageRes) {
        return refineIfNeeded(base, collectRawText(upstageRes));
    }

    /**
     * Only the keys "haiku" and "gpt" are recognised; any other key, or a blank one, cannot be
     * used as a fallback.
     */
    private boolean canUseProvider(LlmFieldExtractor extractor, String provider) {
        if (!StringUtils.hasText(provider)) {
            return false;
        }
        if ("haiku".equals(provider)) {
            return extractor.hasClaude();
        }
        if ("gpt".equals(provider)) {
            return extractor.hasGpt();
        }
        return false;
    }

    /**
     * Case-insensitive substring test on the message. "HTTP 429 Too Many Requests" qualifies,
     * while a timeout message without any of these markers, or a null or blank message, does not.
     */
    private boolean isFallbackEligible(Exception e) {
        if (e == null) {
            return false;
        }
        String message = e.getMessage();
        if (!StringUtils.hasText(message)) {
            return false;
        }
        String lower = message.toLowerCase(Locale.ROOT);
        return lower.contains("not_found")
                || lower.contains("model:")
                || lower.contains("404")
                || lower.contains("401")
                || lower.contains("403")
                || lower.contains("429")
                || lower.contains("529");
    }

    /**
     * Any provider other than "haiku" goes to the GPT path. The field keys named in both prompts
     * are the same keys rawField and parseInspections read, so renaming a field means changing
     * both prompts and the reads together.
     */
    private String callLlm(LlmFieldExtractor extractor, String provider, String rawText) throws Exception {
        if ("haiku".equals(provider)) {
            return extractor.extractWithClaude(rawText, """
                    아래는 자동차등록증을 OCR로 읽은 텍스트입니다.
                    다음 필드를 JSON으로 반환해주세요.

                    필드:
                    - plateNo: 자동차등록번호. 예: "12가3456"
                    - vin: 차대번호. 17자리 영문/숫자
                    - modelName: 차명. 라벨(차종, 원동기형식, 차대번호 등)을 포함하지 말 것
                    - modelYear: 모델연도/연식. 숫자 연도
                    - manufactureYearMonth: 제작연월. YYYY-MM 형식. 월을 모르면 YYYY만, 없으면 null
                    - carType: 차종. 예: "대형 승용", "중형 특수"
                    - vehicleUse: 용도. 예: "자가용", "영업용", "사업용"
                    - fuelType: 연료. 예: "휘발유", "경유", "LPG", "하이브리드(휘발유+전기)"
                    - displacement: 배기량. 숫자만, cc 단위
                    - weightKg: 총중량. 숫자만, kg 단위
                    - lengthMm: 길이. 숫자만, mm 단위
                    - widthMm: 너비. 숫자만, mm 단위
                    - heightMm: 높이. 숫자만, mm 단위
                    - maxLoadKg: 최대적재량. 숫자만, kg 단위. 승용차 등 명시 값이 없으면 null
                    - power: 정격출력. 예: "160/6500", "110/6000kw"
                    - engineType: 원동기형식. 예: "G4NM", "D4CB"
                    - firstRegistratedAt: 최초등록일. YYYY.MM.DD 형식
                    - seating: 승차정원. 숫자만
                    - approvalNo: 형식승인번호가 있으면 추출, 없으면 null
                    - modelCode: 형식/제원관리번호/형식코드. 예: "DL3ABA-G7", "463276"
                    - ownerName: 소유자 성명/명칭. "(상품용)", "*상품용*", 공동소유자/지분율 표기가 보이면 제거하지 말고 원문 표기를 유지
                    - ownerIdFront: 소유자 주민등록번호 또는 법인등록번호 전체(형식 XXXXXX-XXXXXXX, 13자리). 뒷자리까지 보이면 전체를, 뒷자리가 안 보이거나 마스킹(******)이면 앞 6자리만
                    - ownerAddress: ⑧ 사용본거지 값을 우선 추출. ⑪ 소유자 주소와 ⑧ 사용본거지가 둘 다 있으면 반드시 ⑧ 사용본거지를 반환. 괄호 안 동명/건물명/단지명까지 원문에 있으면 포함. 주의사항 문구나 변경신고 안내문은 제외
                    - docNo: 등록증번호. 보통 상단 "No." 또는 "제 호" 옆 숫자(또는 숫자-숫자). 예: "012345". 차대번호/등록번호(번호판)와 혼동 금지
                    - cylinders: 기통수. "N 기통" 또는 "cylinders" 옆 숫자. 숫자만. 배기량(cc)·승차정원과 혼동 금지
                    - issuer: 발급기관. 하단 발급 직인 옆 기관명. 예: "서울특별시 강남구청장", "부산광역시장", "○○군수". 시장/구청장/군수/도지사 류
                    - issuedAt: 발급일. 하단 발급기관명 위/옆 날짜. YYYY.MM.DD 형식. 최초등록일·제작연월과 혼동 금지
                    - inspections: 하단 "검사유효기간"(VALIDITY OF INSPECTION) 표의 행 배열(JSON array). 값이 하나라도 있는 행만 객체로 담고, 전부 빈 행은 제외. 행이 없으면 빈 배열 []. 각 행 객체 필드:
                        - from: 기간 시작(㉙). YYYY.MM.DD 또는 원문 날짜 표기
                        - until: 기간 끝(㉚). YYYY.MM.DD 또는 원문 날짜 표기
                        - place: 검사장소(㉛)
                        - odometer: 주행거리(㉜). 숫자/단위 원문 그대로(예: "85,000km")
                        - verifiedBy: 검사시행자(㉝)
                        - type: 검사구분(㉞). 예: "정기", "종합"
                      개별 셀 값이 없으면 해당 필드는 null. 표 자체가 없으면 inspections는 [].

                    주의:
                    - OCR 텍스트에 없는 값을 추측하지 마세요.
                    - 차명에 VIN, 원동기형식, 라벨 번호(①, ② 등)를 섞지 마세요.
                    - 소유자명은 주소/기관명/라벨이 아니라 실제 소유자명이어야 합니다.
                    - inspections는 반드시 JSON 배열로, 표의 행 순서대로 담으세요.
                    - 반드시 순수 JSON만 반환하세요.

                    OCR text:
                    """);
        }
        // Same instructions as the "haiku" prompt above; an edit to one prompt must be mirrored in
        // the other.
        return extractor.extractWithGpt(rawText, """
                        아래는 자동차등록증을 OCR로 읽은 텍스트입니다.
                        다음 필드를 JSON으로 반환해주세요.
                        
                        필드:
                        - plateNo: 자동차등록번호. 예: "12가3456"
                        - vin: 차대번호. 17자리 영문/숫자
                        - modelName: 차명. 라벨(차종, 원동기형식, 차대번호 등)을 포함하지 말 것
                        - modelYear: 모델연도/연식. 숫자 연도
                        - manufactureYearMonth: 제작연월. YYYY-MM 형식. 월을 모르면 YYYY만, 없으면 null
                        - carType: 차종. 예: "대형 승용", "중형 특수"
                        - vehicleUse: 용도. 예: "자가용", "영업용", "사업용"
                        - fuelType: 연료. 예: "휘발유", "경유", "LPG", "하이브리드(휘발유+전기)"
                        - displacement: 배기량. 숫자만, cc 단위
                        - weightKg: 총중량. 숫자만, kg 단위
                        - lengthMm: 길이. 숫자만, mm 단위
                        - widthMm: 너비. 숫자만, mm 단위
                        - heightMm: 높이. 숫자만, mm 단위
                        - maxLoadKg: 최대적재량. 숫자만, kg 단위. 승용차 등 명시 값이 없으면 null
                        - power: 정격출력. 예: "160/6500", "110/6000kw"
                        - engineType: 원동기형식. 예: "G4NM", "D4CB"
                        - firstRegistratedAt: 최초등록일. YYYY.MM.DD 형식
                        - seating: 승차정원. 숫자만
                        - approvalNo: 형식승인번호가 있으면 추출, 없으면 null
                        - modelCode: 형식/제원관리번호/형식코드. 예: "DL3ABA-G7", "463276"
                        - ownerName: 소유자 성명/명칭. "(상품용)", "*상품용*", 공동소유자/지분율 표기가 보이면 제거하지 말고 원문 표기를 유지
                        - ownerIdFront: 소유자 주민등록번호 또는 법인등록번호 전체(형식 XXXXXX-XXXXXXX, 13자리). 뒷자리까지 보이면 전체를, 뒷자리가 안 보이거나 마스킹(******)이면 앞 6자리만
                        - ownerAddress: ⑧ 사용본거지 값을 우선 추출. ⑪ 소유자 주소와 ⑧ 사용본거지가 둘 다 있으면 반드시 ⑧ 사용본거지를 반환. 괄호 안 동명/건물명/단지명까지 원문에 있으면 포함. 주의사항 문구나 변경신고 안내문은 제외
                        - docNo: 등록증번호. 보통 상단 "No." 또는 "제 호" 옆 숫자(또는 숫자-숫자). 예: "012345". 차대번호/등록번호(번호판)와 혼동 금지
                        - cylinders: 기통수. "N 기통" 또는 "cylinders" 옆 숫자. 숫자만. 배기량(cc)·승차정원과 혼동 금지
                        - issuer: 발급기관. 하단 발급 직인 옆 기관명. 예: "서울특별시 강남구청장", "부산광역시장", "○○군수". 시장/구청장/군수/도지사 류
                        - issuedAt: 발급일. 하단 발급기관명 위/옆 날짜. YYYY.MM.DD 형식. 최초등록일·제작연월과 혼동 금지
                        - inspections: 하단 "검사유효기간"(VALIDITY OF INSPECTION) 표의 행 배열(JSON array). 값이 하나라도 있는 행만 객체로 담고, 전부 빈 행은 제외. 행이 없으면 빈 배열 []. 각 행 객체 필드:
                            - from: 기간 시작(㉙). YYYY.MM.DD 또는 원문 날짜 표기
                            - until: 기간 끝(㉚). YYYY.MM.DD 또는 원문 날짜 표기
                            - place: 검사장소(㉛)
                            - odometer: 주행거리(㉜). 숫자/단위 원문 그대로(예: "85,000km")
                            - verifiedBy: 검사시행자(㉝)
                            - type: 검사구분(㉞). 예: "정기", "종합"
                          개별 셀 값이 없으면 해당 필드는 null. 표 자체가 없으면 inspections는 [].
                        
                        주의:
                        - OCR 텍스트에 없는 값을 추측하지 마세요.
                        - 차명에 VIN, 원동기형식, 라벨 번호(①, ② 등)를 섞지 마세요.
                        - 소유자명은 주소/기관명/라벨이 아니라 실제 소유자명이어야 합니다.
                        - inspections는 반드시 JSON 배열로, 표의 행 순서대로 담으세요.
                        - 반드시 순수 JSON만 반환하세요.
                        
                        OCR text:
                        """);
    }

    /**
     * For each element with content, takes the first non-blank of text, then markdown, then HTML
     * reduced to plain text by Jsoup. Elements with none of these are dropped, and the rest are
     * joined with newlines in element order.
     */
    private String collectRawText(UpstageResponse response) {
        if (response == null || response.elements() == null) {
            return null;
        }
        return response.elements().stream()
                .map(UpstageElement::content)
                .filter(Objects::nonNull)
                .map((UpstageContent content) -> {
                    if (StringUtils.hasText(content.text())) {
                        return content.text();
                    }
                    if (StringUtils.hasText(content.markdown())) {
                        return content.markdown();
                    }
                    if (StringUtils.hasText(content.html())) {
                        return Jsoup.parse(content.html()).text();
                    }
                    return "";
                })
                .filter(StringUtils::hasText)
                .collect(Collectors.joining("\n"));
    }

    /**
     * Returns the trimmed text of the first alias whose value is present, non-blank and not the
     * literal string "null". Jackson's asText gives an empty string for objects and arrays, so
     * container values are skipped too.
     */
    private String rawField(JsonNode node, String... fields) {
        if (node == null || fields == null) {
            return null;
        }
        for (String field : fields) {
            if (!StringUtils.hasText(field)) {
                continue;
            }
            JsonNode value = node.get(field);
            if (value == null || value.isNull()) {
                continue;
            }
            String text = value.asText();
            if (!StringUtils.hasText(text)) {
                continue;
            }
            String trimmed = text.trim();
            if ("null".equalsIgnoreCase(trimmed)) {
                continue;
            }
            return trimmed;
        }
        return null;
    }

    /**
     * JSON integers are returned directly. Any other node is parsed from its text, so "1,998 cc"
     * gives 1998 and "2.5" gives 2. A value with no digits moves on to the next alias.
     */
    private Integer parseIntField(JsonNode node, String... fields) {
        if (node == null || fields == null) {
            return null;
        }
        for (String field : fields) {
            if (!StringUtils.hasText(field)) {
                continue;
            }
            JsonNode value = node.get(field);
            if (value == null || value.isNull()) {
                continue;
            }
            if (value.isInt() || value.isLong()) {
                return value.intValue();
            }
            Integer parsed = parseFirstInt(value.asText());
            if (parsed != null) {
                return parsed;
            }
        }
        return null;
    }

    /**
     * Commas are removed before matching so thousands separators do not split the number. A digit
     * run too large for int throws NumberFormatException and yields null.
     */
    private Integer parseFirstInt(String value) {
        if (!StringUtils.hasText(value)) {
            return null;
        }
        Matcher matcher = INTEGER_PATTERN.matcher(value.replace(",", ""));
        if (!matcher.find()) {
            return null;
        }
        try {
            return Integer.parseInt(matcher.group());
        } catch (NumberFormatException e) {
            return null;
        }
    }

    private List<VehicleRegOcrResponse.InspectionRow> parseInspections(JsonNode node) {
        List<VehicleRegOcrResponse.InspectionRow> rows = new ArrayList<>();
        if (node == null) {
            return rows;
        }
        JsonNode array = node.get("inspections");
        if (array == null || !array.isArray()) {
            return rows;
        }
        for (JsonNode row : array) {
            if (row == null || !row.isObject()) {
                continue;
            }
            String from = normalize(rawField(row, "from"));
            String until = normalize(rawField(row, "until"));
            String place = normalize(rawField(row, "place"));
            String odometer = normalize(rawField(row, "odometer"));
            String verifiedBy = normalize(rawField(row, "verifiedBy"));
            String type = normalize(rawField(row, "type"));
            if (from == null && until == null && place == null
                    && odometer == null && verifiedBy == null && type == null) {
                continue;
            }
            rows.add(new VehicleRegOcrResponse.InspectionRow(
                    from, until, place, odometer, verifiedBy, type));
        }
        return rows;
    }

    /**
     * Trims and turns blank input into null; the pick and clean helpers rely on this so that empty
     * strings never win a merge.
     */
    private String normalize(String value) {
        if (!StringUtils.hasText(value)) {
            return null;
        }
        String trimmed = value.trim();
        return trimmed.isEmpty() ? null : trimmed;
    }

    /**
     * Removes circled label numbers and label words, then rejects anything left that is only
     * punctuation. "⑱ 형식승인번호 -" reduces to "-" and returns null.
     */
    private String normalizeCode(String value) {
        String normalized = normalize(value);
        if (normalized == null) {
            return null;
        }
        String cleaned = normalized
                .replaceAll("[①-⑳㉑-㉟]", " ")
                .replaceAll("(형식승인번호|형식코드|제원관리번호)", " ")
                .replaceAll("\\s+", " ")
                .trim();
        if (!StringUtils.hasText(cleaned)) {
            return null;
        }
        if (cleaned.matches("[\\p{Punct}\\s]+")) {
            return null;
        }
        return cleaned;
    }

    /**
     * Both values are normalized, so a blank model value falls through to the parser value.
     */
    private String pickLlmFirst(String llmValue, String parserValue) {
        String llm = normalize(llmValue);
        return llm != null ? llm : normalize(parserValue);
    }

    private Integer pickIntegerLlmFirst(Integer llmValue, Integer parserValue) {
        return llmValue != null ? llmValue : parserValue;
    }

    private String pickParserFirst(String parserValue, String llmValue) {
        String parser = normalize(parserValue);
        return parser != null ? parser : normalize(llmValue);
    }

    /**
     * Each side is cleaned first, and if only one survives it is used. If exactly one looks like
     * an address it wins, and if neither does the model value is used. When both look like
     * addresses, they are compared with spaces, commas, dots and parentheses removed, and the one
     * containing the other is kept. Equal strings keep the parser's, and so do unrelated ones. A
     * model address that adds a parenthesised building name to the parser's text therefore wins.
     */
    private String pickOwnerAddress(String llmValue, String parserValue) {
        String parser = cleanOwnerAddress(parserValue);
        String llm = cleanOwnerAddress(llmValue);
        if (parser == null) {
            return llm;
        }
        if (llm == null) {
            return parser;
        }

        boolean parserAddress = isLikelyAddress(parser);
        boolean llmAddress = isLikelyAddress(llm);

        if (parserAddress && !llmAddress) {
            return parser;
        }
        if (!parserAddress && llmAddress) {
            return llm;
        }
        if (!parserAddress) {
            return llm;
        }

        String parserComparable = comparableAddress(parser);
        String llmComparable = comparableAddress(llm);
        if (parserComparable.contains(llmComparable)) {
            return parser;
        }
        if (llmComparable.contains(parserComparable)) {
            return llm;
        }
        return parser;
    }

    private Integer pickIntegerParserFirst(Integer parserValue, Integer llmValue) {
        return parserValue != null ? parserValue : llmValue;
    }

    /**
     * Inclusive at both ends: with 1000..4000, a width of 4000 is kept and 4001 becomes null.
     */
    private Integer validRange(Integer value, int min, int max) {
        if (value == null) {
            return null;
        }
        return value >= min && value <= max ? value : null;
    }

    /**
     * Accepts 1980 up to next year by the system clock, so the upper bound moves each calendar
     * year.
     */
    private Integer validModelYear(Integer value) {
        if (value == null) {
            return null;
        }
        int currentYear = java.time.LocalDate.now().getYear();
        return value >= 1980 && value <= currentYear + 1 ? value : null;
    }

    /**
     * A passenger car caps height at 2500 mm; anything else allows up to 5000 mm.
     */
    private Integer validHeight(Integer value, String carType) {
        if (value == null) {
            return null;
        }
        int max = isPassengerCar(carType) ? 2500 : 5000;
        return validRange(value, 500, max);
    }

    /**
     * A passenger car allows 1 to 9 seats; other types allow up to 99.
     */
    private Integer validSeating(Integer value, String carType) {
        if (value == null) {
            return null;
        }
        int max = isPassengerCar(carType) ? 9 : 99;
        return validRange(value, 1, max);
    }

    /**
     * A load of 0 is the only value accepted for a passenger car; other types accept 0 to 50000
     * kg.
     */
    private Integer validMaxLoad(Integer value, String carType) {
        if (value == null) {
            return null;
        }
        if (isPassengerCar(carType) && value > 0) {
            return null;
        }
        return validRange(value, 0, 50000);
    }

    private Integer defaultPassengerMaxLoad(Integer value, String carType) {
        if (value != null) {
            return value;
        }
        return isPassengerCar(carType) ? 0 : null;
    }

    private boolean isPassengerCar(String carType) {
        return StringUtils.hasText(carType) && carType.contains("승용");
    }

    /**
     * Returns null for a VIN shorter than 10 after normalization, and for any code character
     * missing from the switch, such as '0'.
     */
    private Integer inferModelYearFromVin(String vin) {
        if (!StringUtils.hasText(vin) || vin.length() < 10) {
            return null;
        }
        String normalized = normalizeVin(vin);
        if (normalized == null || normalized.length() < 10) {
            return null;
        }
        // The 10th VIN character encodes the model year, repeating every 30 years
        Integer baseYear = switch (normalized.charAt(9)) {
            case 'A' -> 1980;
            case 'B' -> 1981;
            case 'C' -> 1982;
            case 'D' -> 1983;
            case 'E' -> 1984;
            case 'F' -> 1985;
            case 'G' -> 1986;
            case 'H' -> 1987;
            case 'J' -> 1988;
            case 'K' -> 1989;
            case 'L' -> 1990;
            case 'M' -> 1991;
            case 'N' -> 1992;
            case 'P' -> 1993;
            case 'R' -> 1994;
            case 'S' -> 1995;
            case 'T' -> 1996;
            case 'V' -> 1997;
            case 'W' -> 1998;
            case 'X' -> 1999;
            case 'Y' -> 2000;
            case '1' -> 2001;
            case '2' -> 2002;
            case '3' -> 2003;
            case '4' -> 2004;
            case '5' -> 2005;
            case '6' -> 2006;
            case '7' -> 2007;
            case '8' -> 2008;
            case '9' -> 2009;
            default -> null;
        };
        if (baseYear == null) {
            return null;
        }
        // Moves the base year forward in 30-year steps while it stays at or below next year. If
        // next year were 2026, 'A' goes 1980 to 2010 and stops because 2040 is too late, while 'Y'
        // stays 2000 because 2030 is too late.
        int inferred = baseYear;
        int maxAllowed = java.time.LocalDate.now().getYear() + 1;
        while (inferred + 30 <= maxAllowed) {
            inferred += 30;
        }
        return validModelYear(inferred);
    }

    /**
     * Flattens provider error text to a single line for the warning log.
     */
    private String oneLine(String value) {
        if (!StringUtils.hasText(value)) {
            return "";
        }
        return value.replace('\n', ' ').replace('\r', ' ').trim();
    }

    /**
     * Uppercases and strips spaces and symbols before matching, so "12 가-3456" becomes "12가3456".
     * Because spaces are already gone, the pattern's optional space after the region never comes
     * into play.
     */
    private String normalizePlate(String raw) {
        if (!StringUtils.hasText(raw)) {
            return null;
        }
        String compact = raw.toUpperCase(Locale.ROOT)
                .replaceAll("\\s+", "")
                .replaceAll("[^0-9A-Z가-힣]", "");
        Matcher m = PLATE_PATTERN.matcher(compact);
        if (m.find()) {
            return m.group();
        }
        return null;
    }

    private String normalizeVin(String raw) {
        if (!StringUtils.hasText(raw)) {
            return null;
        }
        String compact = raw.toUpperCase(Locale.ROOT)
                .replaceAll("[^A-Z0-9]", "")
                .replace('I', '1')
                .replace('O', '0')
                .replace('Q', '0');
        Matcher m = VIN_PATTERN.matcher(compact);
        return m.find() ? m.group() : null;
    }

    /**
     * Rejects impossible dates such as month 13 or day 30 of February through LocalDate's
     * exception, and dates before 1980 or after tomorrow. Otherwise pads the result, so "2021-3-5"
     * becomes "2021.03.05".
     */
    private String normalizeDate(String raw) {
        if (!StringUtils.hasText(raw)) {
            return null;
        }
        Matcher m = DATE_PATTERN.matcher(raw);
        if (!m.find()) {
            return null;
        }
        try {
            int year = Integer.parseInt(m.group(1));
            int month = Integer.parseInt(m.group(2));
            int day = Integer.parseInt(m.group(3));
            java.time.LocalDate date = java.time.LocalDate.of(year, month, day);
            java.time.LocalDate max = java.time.LocalDate.now().plusDays(1);
            if (date.isBefore(java.time.LocalDate.of(1980, 1, 1)) || date.isAfter(max)) {
                return null;
            }
            return String.format(Locale.ROOT, "%04d.%02d.%02d", year, month, day);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Rewrites dots, slashes and 년 as hyphens and drops 월 and spaces, so "2019년 7월" becomes
     * "2019-7" and then "2019-07". An out-of-range year-month returns null at once without trying
     * the year-only branch. Text with no month falls back to a bare year that passes the
     * model-year range.
     */
    private String normalizeYearMonth(String raw) {
        if (!StringUtils.hasText(raw)) {
            return null;
        }

        String normalized = raw.trim()
                .replace('.', '-')
                .replace('/', '-')
                .replace('년', '-')
                .replace("월", "")
                .replaceAll("\\s+", "");

        Matcher ym = YEAR_MONTH_PATTERN.matcher(normalized);
        if (ym.find()) {
            try {
                int year = Integer.parseInt(ym.group(1));
                int month = Integer.parseInt(ym.group(2));
                String value = String.format(Locale.ROOT, "%04d-%02d", year, month);
                java.time.YearMonth parsed = java.time.YearMonth.parse(value, YEAR_MONTH_FORMATTER);
                java.time.YearMonth max = java.time.YearMonth.now().plusMonths(1);
                if (parsed.isBefore(java.time.YearMonth.of(1980, 1)) || parsed.isAfter(max)) {
                    return null;
                }
                return value;
            } catch (java.time.format.DateTimeParseException | NumberFormatException e) {
                return null;
            }
        }

        Matcher y = YEAR_PATTERN.matcher(normalized);
        if (y.find()) {
            Integer year = validModelYear(parseFirstInt(y.group(1)));
            return year == null ? null : String.valueOf(year);
        }

        return null;
    }

    /**
     * Returns the full "six-hyphen-seven" form when 13 digits are present, with or without a
     * hyphen. Six digits followed by a masked tail return just those six digits.
     */
    private String normalizeOwnerIdFront(String raw) {
        if (!StringUtils.hasText(raw)) {
            return null;
        }

        String compact = raw.replaceAll("\\s+", "");
        Matcher full = OWNER_ID_FULL_PATTERN.matcher(compact);
        if (full.find()) {
            return full.group(1) + "-" + full.group(2);
        }

        Matcher front = OWNER_ID_FRONT_PATTERN.matcher(compact);
        return front.find() ? front.group(1) : null;
    }

    /**
     * Checks keywords in a fixed order, so text containing both 자가용 and 영업용 yields 자가용. This
     * matters because the method is also run over the whole OCR text.
     */
    private String normalizeVehicleUse(String raw) {
        if (!StringUtils.hasText(raw)) {
            return null;
        }
        String compact = raw.replaceAll("\\s+", "");
        if (compact.contains("자가용")) {
            return "자가용";
        }
        if (compact.contains("영업용")) {
            return "영업용";
        }
        if (compact.contains("사업용")) {
            return "사업용";
        }
        return null;
    }

    /**
     * When one name contains the other, ignoring spaces and case, and is at most 20 characters
     * longer, the longer one is kept, with the parser checked first. In every other case the model
     * name wins, so a model "X" against a parser "X Y" returns the parser's "X Y".
     */
    private String pickModelName(String llmValue, String parserValue) {
        String llm = cleanModelName(llmValue);
        String parser = cleanModelName(parserValue);

        if (llm == null) {
            return parser;
        }
        if (parser == null) {
            return llm;
        }

        String llmCompact = llm.replaceAll("\\s+", "").toLowerCase(java.util.Locale.ROOT);
        String parserCompact = parser.replaceAll("\\s+", "").toLowerCase(java.util.Locale.ROOT);

        if (parserCompact.contains(llmCompact) && parser.length() <= llm.length() + 20) {
            return parser;
        }
        if (llmCompact.contains(parserCompact) && llm.length() <= parser.length() + 20) {
            return llm;
        }

        return llm;
    }

    /**
     * Cuts everything from a 원동기형식, 차대번호 or 차종 label to the end of the string, allowing spaces
     * between the label's syllables. It then removes circled numbers, the token VIN, remaining
     * label words and a trailing one- or two-digit label number. Boilerplate phrases and values
     * that are wholly a VIN are rejected.
     */
    private String cleanModelName(String raw) {
        String value = normalize(raw);
        if (value == null) {
            return null;
        }

        String cleaned = value
                .replace("Mersondsta", "Mercedes")
                .replaceAll("\\s*원\\s*동\\s*기\\s*형\\s*식.*$", "")
                .replaceAll("\\s*차\\s*대\\s*번\\s*호.*$", "")
                .replaceAll("\\s*차\\s*종.*$", "")
                .replaceAll("[①-⑳㉑-㉟]", " ")
                .replaceAll("(?i)\\bVIN\\b", " ")
                .replaceAll("(자동차등록번호|차대번호|원동기형식|차종|용도|연료|형식|제원관리번호)", " ")
                .replaceAll("\\s+", " ")
                .replaceAll("\\s+\\d{1,2}\\s*$", "")
                .trim();

        if (!StringUtils.hasText(cleaned)) {
            return null;
        }
        String compact = cleaned.replaceAll("\\s+", "");
        if (compact.contains("자동차등록규칙") || compact.contains("복사방지") || compact.equals("차종")) {
            return null;
        }
        if (VIN_PATTERN.matcher(cleaned.toUpperCase(Locale.ROOT).replaceAll("[^A-Z0-9]", "")).matches()) {
            return null;
        }
        return cleaned;
    }

    /**
     * Rejects text containing address or issuer words, so a misplaced address or authority line
     * cannot become the owner name.
     */
    private String cleanOwnerName(String raw) {
        String value = normalize(raw);
        if (value == null) {
            return null;
        }

        String cleaned = value
                .replaceAll("[①-⑳㉑-㉟]", " ")
                .replaceAll("\\s+", " ")
                .trim();

        if (!StringUtils.hasText(cleaned)) {
            return null;
        }
        if (cleaned.contains("주소") || cleaned.contains("본거지") || cleaned.contains("구청장")) {
            return null;
        }
        return cleaned;
    }

    /**
     * Keeps only text with a region name that contains none of the notice phrases about change
     * reports, late transfers, inspection validity, fines, inheritance or the vehicle management
     * act.
     */
    private String cleanOwnerAddress(String raw) {
        String value = normalize(raw);
        if (value == null) {
            return null;
        }

        String cleaned = value
                .replaceAll("[①-⑳㉑-㉟]", " ")
                .replaceAll("\\s+", " ")
                .trim();
        if (!StringUtils.hasText(cleaned)) {
            return null;
        }

        String compact = cleaned.replaceAll("\\s+", "");
        if (compact.contains("변경신고") || compact.contains("이전등록지연") || compact.contains("검사유효기간")) {
            return null;
        }
        if (!ADDRESS_PREFIX_PATTERN.matcher(cleaned).find()) {
            return null;
        }
        if (compact.contains("과태료") || compact.contains("상속이전") || compact.contains("자동차관리법")) {
            return null;
        }
        return cleaned;
    }

    /**
     * Stricter than cleanOwnerAddress: any 신고, or a length over 180 characters, also counts as not
     * an address.
     */
    private boolean isLikelyAddress(String value) {
        if (!StringUtils.hasText(value)) {
            return false;
        }
        String compact = value.replaceAll("\\s+", "");
        if (!ADDRESS_PREFIX_PATTERN.matcher(value).find()) {
            return false;
        }
        if (compact.contains("과태료") || compact.contains("신고") || compact.contains("상속이전")) {
            return false;
        }
        return value.length() <= 180;
    }

    /**
     * Produces the key used for containment checks, so differences only in spacing or punctuation
     * do not separate two addresses.
     */
    private String comparableAddress(String value) {
        if (!StringUtils.hasText(value)) {
            return "";
        }
        return value.replaceAll("[\\s,\\.()]", "");
    }

    /**
     * Removes "No." markers, the characters 제 and 호, everything except digits and hyphens, and
     * hyphens at either end, so "No. 012-345" becomes "012-345". The value stays a string, so
     * leading zeros are kept.
     */
    private String normalizeDocNo(String raw) {
        String value = normalize(raw);
        if (value == null) {
            return null;
        }
        String cleaned = value
                .replaceAll("(?i)\\bNo\\.?\\b", " ")
                .replaceAll("[제호]", " ")
                .replaceAll("[^0-9\\-]", "")
                .replaceAll("^-+|-+$", "")
                .trim();
        if (!StringUtils.hasText(cleaned)) {
            return null;
        }
        // If removing digits leaves the length unchanged, there were no digits, for example only
        // inner hyphens remained.
        if (cleaned.replaceAll("[0-9]", "").length() == cleaned.length()) {
            return null;
        }
        return cleaned;
    }

    /**
     * Accepts only text carrying an authority title; 청장 alone is enough, so it also covers 구청장.
     */
    private String cleanIssuer(String raw) {
        String value = normalize(raw);
        if (value == null) {
            return null;
        }

        String cleaned = value
                .replaceAll("[①-⑳㉑-㉟]", " ")
                .replaceAll("\\s+", " ")
                .trim();
        if (!StringUtils.hasText(cleaned)) {
            return null;
        }

        String compact = cleaned.replaceAll("\\s+", "");
        boolean isIssuer = compact.contains("시장")
                || compact.contains("구청장")
                || compact.contains("군수")
                || compact.contains("도지사")
                || compact.contains("청장");
        if (!isIssuer) {
            return null;
        }
        return cleaned;
    }

    /**
     * Returns the first non-blank value untrimmed; the caller's normalizeCode does the trimming.
     */
    private String firstNonBlank(String... values) {
        if (values == null) {
            return null;
        }
        for (String value : values) {
            if (StringUtils.hasText(value)) {
                return value;
            }
        }
        return null;
    }
}
